package com.skplanet.renvadex.global.deals.moviepopup;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braterex.video11st.lite.view.TextureMovieView;
import com.skplanet.payment.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;

import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.util.CustomDialog;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoviePopupTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** A page's app://moviepopup/show plays the movie (after the data-charge notice off Wi-Fi) and lists its products. */
    @Test
    public void theMoviePopupPlaysItsMovieAndListsItsProducts() throws Exception {
        String movie = "https://video.shop.example/deal/501.m3u8";
        // The media-player shadow only plays sources it knows: this gives the URL a 95000 ms
        // duration and a preparation delay of 0, so preparing completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(95000, 0));
        Intro intro = SubScreens.startApp();
        // All three quality keys name the same URL, so whichever one the player picks is the
        // source registered above.
        String urls = "{\"C1\":\"" + movie + "\",\"HQ\":\"" + movie + "\",\"MQ\":\"" + movie + "\"}";
        String json = "{\"prdNo\":\"1000017\",\"movieTitle\":\"Running shorts\",\"movie\":{\"movieNo\":\"501\",\"movieImgUrl\":\"/movie/1000017.png\","
                + "\"moviePlayCnt\":1200,\"movieRunningTime\":\"95\",\"aMovies\":" + urls + ",\"iMovies\":" + urls + "},"
                + "\"moviePrdItems\":[{\"prdNo\":\"1000017\",\"prdNm\":\"Running shorts\",\"finalDscPrc\":\"19000\",\"selPrc\":\"25000\"},"
                + "{\"prdNo\":\"1000018\",\"prdNm\":\"Running socks\",\"finalDscPrc\":\"5000\",\"selPrc\":\"5000\"}]}";
        // The JSON is URL-encoded because it becomes the last path segment of the scheme URL; its
        // two moviePrdItems are the rows counted below.
        HBSchemeManager.getInstance().openHybridScheme(null, "app://moviepopup/show/" + URLEncoder.encode(json, "utf-8"), intro);

        // Off Wi-Fi, outside the carrier's network, the data-charge notice comes first (once a run).
        SubScreens.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                || intro.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // The notice does not always appear, so it is confirmed only if it is the latest dialog;
        // otherwise the popup is already there.
        if (ShadowDialog.getLatestDialog() instanceof CustomDialog) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        }
        SubScreens.await(() -> intro.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        MoviePopup popup = (MoviePopup) intro.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(popup);
        View root = popup.getView();
        assertEquals("Running shorts", ((TextView) root.findViewById(R.id.title)).getText().toString());
        // Two rows, one for each entry of moviePrdItems in the JSON above.
        assertEquals(2, ((ListView) root.findViewById(R.id.list)).getAdapter().getCount());

        TextureMovieView player = (TextureMovieView) root.findViewById(R.id.movieView);
        // Status 5 is the value this test expects from the player; the assertion after it fails
        // the test if the wait ended without it.
        SubScreens.await(() -> player.getStatus() == 5);
        assertEquals(5, player.getStatus());
    }
}
