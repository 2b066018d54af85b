/*
 * Starts the app with SubScreens.startApp, lets the main looper run for 500 ms, and then calls
 * loadPreloadJsonHtml. The test expects PreloadData to hold a preload JSON with a non-empty
 * mainTabData array as soon as that call returns, with no waiting in between.
 */
package skt.tmall.mobile.hybrid.preload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class SPreloadManagerTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** The preload is fetched and kept in PreloadData, where the app's tabs come from. */
    @Test
    public void thePreloadIsFetchedAndKeptForTheApp() throws Exception {
        Intro intro = SubScreens.startApp();
        // Only looper time advances here; there is no real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SPreloadManager.getInstance().loadPreloadJsonHtml(intro.getApplicationContext());
        assertTrue(PreloadData.getInstance().getPreloadJson().getJSONArray("mainTabData").length() > 0);
    }
}
