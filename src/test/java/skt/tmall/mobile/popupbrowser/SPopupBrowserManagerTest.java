package skt.tmall.mobile.popupbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class SPopupBrowserManagerTest {

    /**
     * A ClassRule: one rule instance wraps all three tests.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Each step runs main-looper tasks due within the next 100 ms, then sleeps 100 ms so other
     * threads can finish and post back. settle(30), for example, covers about 3 s of both clocks.
     */
    private static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** app://popupBrowser/open lays the popup over the screen with its page; close takes it away. */
    @Test
    public void thePopupOpensOverTheScreenAndCloses() throws Exception {
        // The 30 steps give Intro's start-up loading time to finish before any command is sent.
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        settle(30);
        String page = "https://global.m.mall.example/MW/Customer/customerMain.tmall";
        // The JSON {"url":...,"title":"Help"} is URL-encoded and appended after open/.
        HBComponentManager.getInstance().loadUrl("app://popupBrowser/open/"
                + URLEncoder.encode("{\"url\":\"" + page + "\",\"title\":\"Help\"}", "utf-8"));
        settle(10);

        SPopupBrowser popup = SPopupBrowserManager.getInstance().getBrowser();
        assertTrue(SPopupBrowserManager.getInstance().isShowing());
        // The popup must be a direct child of popup_root_container in the Intro layout.
        assertEquals(intro.findViewById(R.id.popup_root_container), popup.getParent());
        assertEquals("Help", ((TextView) popup.findViewById(R.id.title_view_title)).getText().toString());
        // startsWith, so query parameters appended to the page still match.
        assertTrue(shadowOf(popup.getWebView()).getLastLoadedUrl().startsWith(page));

        HBComponentManager.getInstance().loadUrl("app://popupBrowser/close");
        settle(10);
        assertFalse(SPopupBrowserManager.getInstance().isShowing());
        // indexOfChild gives -1, so the popup view was removed from the container, not just
        // hidden.
        assertEquals(-1, ((ViewGroup) intro.findViewById(R.id.popup_root_container)).indexOfChild(popup));

        // a stacked popup closes to the base: the base goes in front of the popups
        SPopupBrowserManager.getInstance().bringToBack();
        ViewGroup layers = (ViewGroup) intro.findViewById(R.id.popup_root_container).getParent();
        assertEquals(intro.findViewById(R.id.base_container), layers.getChildAt(layers.getChildCount() - 1));
    }

    /** A link from the popup's shop page stays in the popup; a link to another site opens in the browser. */
    @Test
    public void aLinkFromTheShopToAnotherSiteOpensInTheBrowser() throws Exception {
        Robolectric.buildActivity(Intro.class).setup();
        settle(30);
        HBComponentManager.getInstance().loadUrl("app://popupBrowser/open/"
                + URLEncoder.encode("{\"url\":\"https://global.m.mall.example/MW/Customer/customerMain.tmall\",\"title\":\"Help\"}", "utf-8"));
        settle(10);
        WebView view = SPopupBrowserManager.getInstance().getBrowser().getWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        // false means the WebView loads the shop link itself; true means the client took over,
        // here by starting an ACTION_VIEW activity.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://global.m.mall.example/MW/Customer/faqList.tmall"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.example/news"));
        // getNextStartedActivity takes the oldest intent started since the last call, so it is the
        // one from the link above.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example/news", browser.getDataString());
    }

    /** A shop page in the popup sets what its closing loads in the browser below; a page of another site does not. */
    @Test
    public void onlyAShopPageSetsWhatThePopupsClosingLoads() throws Exception {
        Robolectric.buildActivity(Intro.class).setup();
        settle(30);
        // Loads a page into the main WebView so there is a page below the popups whose next load
        // can be checked.
        HBComponentManager.getInstance().loadUrl("https://global.m.mall.example/MW/MyPage/interestList.tmall");
        settle(5);
        WebView below = HBComponentManager.getInstance().getCurrentWebView();
        // Index 0 is a shop page, index 1 another site; only round 0 should change what the page
        // below loads.
        String[] pages = {"https://global.m.mall.example/MW/App/set.tmall", "https://www.example/share"};
        for (int i = 0; i < pages.length; i++) {
            String page = pages[i];
            // popup=i makes each round's target distinct, so a load left from round 0 cannot pass
            // round 1's check.
            String next = "https://global.m.mall.example/MW/MyPage/todayProductList.tmall?popup=" + i;
            HBComponentManager.getInstance().loadUrl("app://popupBrowser/open/"
                    + URLEncoder.encode("{\"url\":\"" + page + "\",\"title\":\"Settings\"}", "utf-8"));
            settle(10);
            SPopupBrowser popup = SPopupBrowserManager.getInstance().getBrowser();
            WebView view = popup.getWebView();
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "app://iotSetting/" + URLEncoder.encode(
                    "{\"url\":\"" + page + "\",\"title\":\"Settings\",\"pType\":\"url\",\"pAction\":\"" + next + "\"}", "utf-8"));
            // Closing with the title bar's button is what triggers the load below.
            popup.findViewById(R.id.btn_title_close).performClick();
            settle(10);
            // Expects the page below to load next only in round 0.
            assertEquals(i == 0, shadowOf(below).getLastLoadedUrl().startsWith(next));
        }
    }
}
