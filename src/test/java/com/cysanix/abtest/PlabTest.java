/*
 * Drives Plab through asynchronous loading of its scheme, variation decisions, persistence of
 * those decisions, event tracking and its experiment list activity, with the ShopServerRule class
 * rule shared by all tests. waitFor both sleeps the test thread and advances the main looper, so
 * work on other threads and callbacks posted to the main thread can both make progress. Tracked
 * events are read back from ABTestHandlers.TRACKED, matched by their "e" field. A custom
 * TabActivity shadow lets the framework build the list activity's tab host.
 */
package com.cysanix.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Activity;
import android.app.TabActivity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.skplanet.renvadex.global.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ABTestHandlers;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class PlabTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Polls up to 100 times, about 10 s in all, and stops early once condition is true; the final
     * assertTrue calls condition once more and fails if it never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    /**
     * Returns the first tracked event whose "e" equals event, or null if none has arrived yet.
     */
    private static JsonObject tracked(String event) {
        for (JsonObject json : ABTestHandlers.TRACKED) {
            if (event.equals(json.get("e").getAsString())) {
                return json;
            }
        }
        return null;
    }

    @Test
    public void loadsDecidesKeepsAndTracks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Plab plab = Plab.getABTest();
        // onError adds 100, so a failure shows up as 100 or more instead of 1, and the
        // assertEquals(1) below tells success from error.
        final AtomicInteger finished = new AtomicInteger();
        Plab.OnInitComplete done = new Plab.OnInitComplete() {
            public void onFinish(Plab p) {
                finished.incrementAndGet();
            }

            public void onError() {
                finished.addAndGet(100);
            }
        };
        // The attribute map passed here is what later shows up as params.age in the purchase
        // event.
        plab.initAsync(app, Collections.<String, Object>singletonMap("age", 30), done);
        waitFor(() -> finished.get() > 0);
        assertEquals(1, finished.get());

        // Sampling 100 with one variation at traffic 100 puts everyone in A; sampling 0 puts
        // no one in; a winner is shown to all; an unknown test has no variation.
        assertEquals("A", plab.getVariationKey("home_tab_order", false));
        assertEquals("NONE", plab.getVariationKey("search_filter_layout", false));
        assertEquals("B", plab.getVariationKey("cart_button_color", false));
        assertEquals("NONE", plab.getVariationKey("no_such_test", false));

        // The decision is kept: loading the scheme again reads it back.
        plab.initAsync(app, null, done);
        // The counter is shared with the first load, so > 1 waits for the second callback.
        waitFor(() -> finished.get() > 1);
        assertTrue(plab.getScheme().getExperiment("home_tab_order").isVariationDecided());
        assertFalse(plab.getScheme().getExperiment("search_filter_layout").isVariationDecided());

        // Events reach the server with the test cases of the decided tests only.
        assertTrue(plab.track("purchase", Arrays.asList("home_tab_order", "search_filter_layout"), null));
        // flush is repeated on each poll until the server has recorded the purchase.
        waitFor(() -> {
            plab.flush();
            return tracked("purchase") != null;
        });
        JsonObject purchase = tracked("purchase");
        assertEquals("[\"home_tab_order|101|1|A\"]", purchase.get("tcs").toString());
        assertEquals(30, purchase.getAsJsonObject("params").get("age").getAsInt());
        // This test never calls track for an impression, yet one is expected with the same test
        // case.
        JsonObject impression = tracked("impression");
        assertEquals("[\"home_tab_order|101|1|A\"]", impression.get("tcs").toString());

    }

    /** Robolectric's TabActivity shadow hands out a TabHost outside the window; this lets the framework build it in the window. */
    @Implements(TabActivity.class)
    public static class ShadowWindowTabActivity extends ShadowActivityGroup {
        @RealObject
        private TabActivity realActivity;

        @Implementation
        protected TabHost getTabHost() {
            return reflector(TabActivityReflector.class, realActivity).getTabHost();
        }
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct
        TabHost getTabHost();
    }

    /** Loads the stand-in's A/B tests and waits until they are in. */
    public static void loadTheTests() throws Exception {
        // Both callbacks count as finished here, so callers get no signal whether loading
        // succeeded.
        final AtomicInteger finished = new AtomicInteger();
        Plab.getABTest().initAsync(RuntimeEnvironment.getApplication(), null, new Plab.OnInitComplete() {
            public void onFinish(Plab p) {
                finished.incrementAndGet();
            }

            public void onError() {
                finished.incrementAndGet();
            }
        });
        waitFor(() -> finished.get() > 0);
    }

    @Test
    @Config(shadows = ShadowWindowTabActivity.class)
    public void theTestListShowsEachExperiment() throws Exception {
        loadTheTests();
        Activity console = Robolectric.buildActivity(Activity.class).setup().get();
        // The started intent is only recorded on the console's shadow; the list activity is then
        // built from it.
        Plab.getABTest().getSetting().startTestListActivity(console);
        PlabListActivity list = Robolectric.buildActivity(PlabListActivity.class, shadowOf(console).getNextStartedActivity()).setup().get();
        ListView experiments = (ListView) list.findViewById(R.id.expListView);
        assertEquals(3, experiments.getAdapter().getCount());
        // Row 0 is built through the adapter with no view to reuse.
        View row = experiments.getAdapter().getView(0, null, experiments);
        assertEquals("cart_button_color", ((TextView) row.findViewById(R.id.plabKeyName)).getText().toString());
    }
}
