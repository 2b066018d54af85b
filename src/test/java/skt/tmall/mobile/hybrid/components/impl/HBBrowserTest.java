/*
 * Boots the app through Intro, loads a page through HBComponentManager, and inspects the current
 * HBBrowser's WebView: its last loaded URL, the agent marker and JavaScript. It then walks the
 * card-payment path. An intercepted payment request and a form body show the card-auth layer, and
 * a result through HBBrowserJSBridge hides it and hands the values to the page as a javascript:
 * URL. A second test feeds a finished search page and checks the stored recent keyword.
 */
package skt.tmall.mobile.hybrid.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.search.SearchManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class HBBrowserTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * tenths counts 100 ms steps of both looper and real time, so settle(30) gives about three
     * seconds.
     */
    static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** A page opens in the browser with the app's agent; the card-auth bridge answers to it. */
    @Test
    public void aPageOpensWithTheAppsAgentAndTheBridgeAnswersIt() throws Exception {
        Robolectric.buildActivity(Intro.class).setup();
        settle(30);
        String page = "https://global.m.mall.example/MW/MyPage/interestList.tmall";
        HBComponentManager.getInstance().loadUrl(page);
        settle(5);

        HBBrowser browser = HBComponentManager.getInstance().getCurrentBrowser();
        WebView webView = browser.getWebView();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(page));
        assertTrue(webView.getSettings().getUserAgentString().contains("SKP_G_RENVADEX"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // A card payment page: the browser hands its views to the bridge, which shows the
        // card company's page in its layer and gives the result back to the page.
        Mobile11stApplication.webViewVersion = 100;
        String payUrl = Defines.PAY_URL_LIST[0];
        // The client's shouldInterceptRequest is called directly with the first PAY_URL_LIST
        // address plus a query, so the browser sees a payment request without any network load.
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, payUrl + "?a=1");
        settle(2);
        // The layer is looked up once, and its visibility is checked after each bridge call.
        View layer = browser.getView().findViewById(R.id.layer_card_auth);
        // A fresh bridge is created for each call, yet its effect shows on this browser's layer,
        // so the bridge reaches the current browser through shared state.
        new HBBrowserJSBridge().iframeFormBody("&cardNo=1234");
        settle(2);
        assertEquals(View.VISIBLE, layer.getVisibility());

        // The arguments come back in order in the javascript: call, starting with '0000' and 'ok'.
        new HBBrowserJSBridge().setValueEnc("0000", "ok", "cavv", "xid", "eci", "1234", "enc", "N");
        settle(2);
        assertEquals(View.GONE, layer.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:setValueEnc('0000','ok'"));
    }

    /** A search page the browser finishes keeps its keyword, as typed, among the recent searches. */
    @Test
    public void aFinishedSearchPageKeepsItsKeywordAsTyped() throws Exception {
        Robolectric.buildActivity(Intro.class).setup();
        settle(30);
        HBComponentManager.getInstance().loadUrl("https://global.m.mall.example/MW/MyPage/interestList.tmall");
        settle(5);

        WebView webView = HBComponentManager.getInstance().getCurrentBrowser().getWebView();
        // Decoding decSearchKeyword once, or searchKeyword twice, gives "50% off". Decoding
        // searchKeyword only once would leave "50%25 off".
        String search = "https://global.m.mall.example/MW/Search/searchProduct.tmall?searchKeyword=50%2525+off&decSearchKeyword=50%25+off";
        // onPageFinished is called directly, so no page loads and only the URL reaches the
        // browser's handling.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, search);
        settle(2);
        assertEquals("50% off", SearchManager.getInstance().getArrRecentSearchVO().get(0).getKeyword());
    }
}
