/*
 * Checks the top bar: no Cancel at home, a tap on the search box starts search input mode, and
 * after a product URL opens, the back button returns to home with neither a native screen nor a
 * web view left current. Each step runs the main looper for a set time so the screens can change.
 */
package com.skplanet.renvadex.global.gnb;

import android.os.Looper;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.search.SearchManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GnbTopTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Idles the main looper in 100 ms steps alongside 100 ms real sleeps, so work from other
     * threads is handled.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void theSearchBoxStartsASearchAndBackReturnsHome() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        run(5000);
        GnbTop gnb = (GnbTop) HBComponentManager.getInstance().getGnbTop();
        assertFalse("Cancel shows at home", gnb.findViewById(R.id.gnb_new_bottom_cancel).isShown());

        gnb.findViewById(R.id.gnb_new_bottom_searchinput_text).performClick();
        run(500);
        assertTrue("no search was started", SearchManager.getInstance().isSearchInputMode());
        // Leaves search mode before loading the product, so the back press below closes the
        // product and not the search.
        SearchManager.getInstance().finishSearchMode();
        run(500);

        HBComponentManager.getInstance().loadUrl("http://m.shop.example/MW/Product/productBasicInfo.tmall?prdNo=1000001");
        run(2000);
        // The product may open either as a native screen or in a web view; either one counts.
        assertTrue("the product did not open", HBComponentManager.getInstance().getCurrentNativeViewItem() != null
                || HBComponentManager.getInstance().getCurrentWebView() != null);
        gnb.findViewById(R.id.gnb_new_top_back).performClick();
        run(2000);
        // Back should clear both the native screen and the web view.
        assertNull("back did not return home", HBComponentManager.getInstance().getCurrentNativeViewItem());
        assertNull("back did not return home", HBComponentManager.getInstance().getCurrentWebView());
    }
}
