/*
 * Tests of the analytics tracker. The first starts the app, taps the third main tab and checks the
 * tracked screen name, built from a fixed prefix, ">" and that tab's name as read from the data
 * file the server serves; it then taps the order button and checks that the static last action
 * changed. The second test checks that two stamps differing only in keyword count as two in a set
 * and in a list. The run helper advances both fake and real time, so server replies on other
 * threads can arrive.
 */
package com.skplanet.renvadex.global.tracker;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.ShopServer;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GATrackerTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Each step idles the main looper for 100 ms of fake time and sleeps 100 ms of real time, so
     * millis rounds up to steps of 100: 250 gives three steps.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void aTabTapIsRecordedAsAClickAndAPageView() throws Exception {
        ActivityController<Intro> controller = Robolectric.buildActivity(Intro.class).setup();
        Intro intro = controller.get();
        // Five seconds give Intro time to load the home page and the tab strip.
        run(5000);
        // The expected tab name comes from the same data file the server serves, so the test
        // follows that file's content.
        JsonArray tabs = ShopServer.data("shop/app.json").getAsJsonObject().getAsJsonArray("tabs");
        String before = GATracker.lastAction;

        // The strip holding the tab views is the first child of main_tabs, and child 2 is the
        // third tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) intro.findViewById(R.id.main_tabs)).getChildAt(0);
        strip.getChildAt(2).performClick();
        run(1000);

        assertEquals("메인>" + tabs.get(2).getAsJsonObject().get("tabNm").getAsString(),
                GATracker.getInstance().getLastScreenName());
        intro.findViewById(R.id.tabs_order_button).performClick();
        run(500);
        // Only a change of the static last action is checked, so the action's exact value can
        // change freely.
        assertNotEquals(before, GATracker.lastAction);
        // The web tab's view is cached until Intro goes: close it, as leaving the app does, for the next test's Intro.
        controller.destroy();
    }

    /** Stamps of two products stay two: a set of them keeps both, and a list finds each where it stands. */
    @Test
    public void twoStampsStayApart() {
        // The two stamps differ only in keyword.
        GALastStamp first = new GALastStamp(), second = new GALastStamp();
        second.setKeyword("mug");
        // A set size of 2 means equals and hashCode tell the stamps apart; an indexOf of 1 means
        // second is not taken as equal to first.
        assertEquals(2, new java.util.HashSet<GALastStamp>(java.util.Arrays.asList(first, second)).size());
        assertEquals(1, java.util.Arrays.asList(first, second).indexOf(second));
    }
}
