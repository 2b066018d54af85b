package skt.tmall.mobile.hybrid.preload;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.skplanet.renvadex.global.data.PreloadData;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPreloadManagerTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    @Test
    public void thePreloadIsFetchedAndKeptForTheApp() throws Exception {
        SPreloadManager.getInstance().loadPreloadJsonHtml(RuntimeEnvironment.getApplication());
        assertTrue(PreloadData.getInstance().getPreloadJson().getJSONArray("mainTabData").length() > 0);
    }
}
