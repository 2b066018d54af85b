/*
 * Boots Intro, then uses the SubToolBarManager singleton to show the sub toolbar on it with two
 * empty strings. The test opens the More popover by clicking tab_more_image, closes it by clicking
 * popover_content, and finally hides the toolbar. Each state is checked through isShown or
 * isPopoverOpen right after the step that changes it.
 */
package skt.tmall.mobile.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class SubToolBarManagerTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    private static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The toolbar shows under a web page; More opens its menu over the screen and a tap outside closes it. */
    @Test
    public void theToolbarShowsAndItsMoreMenuOpensAndCloses() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // About three seconds of looper and real time let Intro finish starting before the toolbar
        // is attached to it.
        settle(30);
        SubToolBarManager toolbar = SubToolBarManager.getInstance();
        toolbar.showSubToolBar(intro, "", "");
        assertTrue(toolbar.isShown(intro));

        // performClick runs the click listener at once, so the popover state can be checked with
        // no settling.
        intro.findViewById(R.id.tab_more_image).performClick();
        assertTrue(toolbar.isPopoverOpen());
        // popover_content covers the screen around the menu, so a click on it stands for the tap
        // outside that closes the menu.
        intro.findViewById(R.id.popover_content).performClick();
        assertFalse(toolbar.isPopoverOpen());

        toolbar.hideSubToolBar(intro);
        assertFalse(toolbar.isShown(intro));
    }
}
