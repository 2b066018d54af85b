package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.skplanet.ec2sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The chat's web view, opened as the room opens it for a bot's web_url. */
@RunWith(RobolectricTestRunner.class)
public class TalkPlusWebViewActivityTest {
    /**
     * This is the page the activity opens on, and the product and order URLs below share its host.
     */
    private static final String PAGE = "http://m.shop.example/sale";

    /**
     * Builds the activity with all four extras as strings, runs it through setup() to the resumed
     * state, and returns the WebView with id main.
     */
    private WebView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkPlusWebViewActivity.class)
                .putExtra("url", PAGE).putExtra("margin", "0%;0%;0%;0%").putExtra("transparent", "false").putExtra("roomId", "room");
        TalkPlusWebViewActivity activity = Robolectric.buildActivity(TalkPlusWebViewActivity.class, intent).setup().get();
        return (WebView) activity.findViewById(R.id.main);
    }

    /** A link to another shop page opens in the view; a link to another site opens in the browser. */
    @Test
    public void aLinkOutOfTheShopOpensInTheBrowser() {
        String outside = "https://www.example/news";
        // A hand-made ResolveInfo lets the shadow package manager resolve the VIEW plus BROWSABLE
        // intent for the outside URL; without it, nothing could handle that intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(outside)).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        WebView view = open();

        String product = "http://m.shop.example/MW/Product/productBasicInfo.tmall?prdNo=1";
        // Calls the client's shouldOverrideUrlLoading directly, as the WebView would on a
        // navigation.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, product);
        assertEquals(product, shadowOf(view).getLastLoadedUrl());

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, outside);
        // The last loaded URL is still the product page, so the outside link was not loaded in the
        // view.
        assertEquals(product, shadowOf(view).getLastLoadedUrl());
        // Instead, the next started activity carries the outside URI as its data.
        assertEquals(Uri.parse(outside), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    /** A page's popup link with a url action loads a shop page in the view, and no other site. */
    @Test
    public void aPopupLinksUrlActionLoadsOnlyAShopPage() throws Exception {
        WebView view = open();
        String orders = "http://m.shop.example/MW/MyPage/orderList.tmall";
        // The popup link's payload is a URL-encoded JSON object whose pType is "url" and whose
        // pAction is the page to load.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "app://popupBrowser/close/"
                + URLEncoder.encode("{\"pType\":\"url\",\"pAction\":\"" + orders + "\"}", "utf-8"));
        assertEquals(orders, shadowOf(view).getLastLoadedUrl());

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "app://popupBrowser/close/"
                + URLEncoder.encode("{\"pType\":\"url\",\"pAction\":\"https://www.example/news\"}", "utf-8"));
        // The same link with a URL on another host leaves the view on the orders page.
        assertEquals(orders, shadowOf(view).getLastLoadedUrl());
    }
}
