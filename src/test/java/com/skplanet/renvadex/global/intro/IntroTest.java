package com.skplanet.renvadex.global.intro;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.JsonArray;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.ShopServer;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IntroTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** Runs the main looper until the pager has its adapter (the preload came) or 20 s pass. */
    private static void waitForTabs(Intro intro) throws InterruptedException {
        // At most 200 steps of 100 ms idle plus 100 ms real sleep; stops as soon as both the pager
        // and its adapter exist.
        for (int i = 0; i < 200 && (intro.getViewPager() == null || intro.getViewPager().getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // One final idle runs tasks that were already due, such as posts made while the adapter
        // was set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithTheShopsTabsAndATapSwitchesThePager() throws Exception {
        Intro intro = SubScreens.startApp();
        waitForTabs(intro);
        assertNotNull("the pager was never set up", intro.getViewPager().getAdapter());

        JsonArray tabs = ShopServer.data("shop/app.json").getAsJsonObject().getAsJsonArray("tabs");
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) intro.findViewById(R.id.main_tabs);
        ViewGroup tabViews = (ViewGroup) strip.getChildAt(0);
        // One tab view per entry in app.json.
        assertEquals(tabs.size(), tabViews.getChildCount());
        for (int i = 0; i < tabs.size(); i++) {
            assertEquals(tabs.get(i).getAsJsonObject().get("tabNm").getAsString(),
                    ((TextView) tabViews.getChildAt(i)).getText().toString());
        }

        tabViews.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, intro.getViewPager().getCurrentItem());
    }
}
