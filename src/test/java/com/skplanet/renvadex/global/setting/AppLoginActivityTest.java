/*
 * Drives the web login that opens from the top bar's My button. The test plays the WebView's
 * network side: it fetches the loaded login page over HttpURLConnection, posts its form, and
 * stores each response's cookies in CookieManager. It passes each 302 Location to the activity's
 * WebViewClient until the activity finishes with result 200 and Auth reports a login. A second
 * test feeds the client off-site addresses directly. It checks that they start an outside activity
 * while the WebView keeps its login page. signIn is public and static, so other test classes can
 * call it.
 */
package com.skplanet.renvadex.global.setting;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLoginActivityTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** The test plays the web engine: fetches the page the view loaded, posts its form, keeps the cookies. */
    @Test
    public void loggingInOnTheLoginPageMakesTheUserLoggedIn() throws Exception {
        Intro intro = SubScreens.startApp();
        // The user starts logged out, so the final check shows that this flow made the login.
        assertFalse(Auth.getInstance().isLogin());
        HBComponentManager.getInstance().getGnbTop().findViewById(R.id.gnb_new_top_my).performClick();
        // The My tap only records the intent for AppLoginActivity; Robolectric does not launch it,
        // so the test builds the activity from that intent.
        Intent started = shadowOf(intro).getNextStartedActivity();
        ActivityController<AppLoginActivity> controller = Robolectric.buildActivity(AppLoginActivity.class, started).setup();
        AppLoginActivity login = controller.get();

        signIn(login, "buyer");

        assertTrue(login.isFinishing());
        // 200 is the result code the activity is expected to set after a successful login.
        assertEquals(200, shadowOf(login).getResultCode());
        assertTrue(Auth.getInstance().isLogin());
        controller.pause().stop().destroy();
    }

    /** The login view, which gives its page the hybrid bridge, sends a link or redirect to another site to the browser. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        Intro intro = SubScreens.startApp();
        HBComponentManager.getInstance().getGnbTop().findViewById(R.id.gnb_new_top_my).performClick();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        WebView page = (WebView) login.findViewById(R.id.webView);
        String loginPage = shadowOf(page).getLastLoadedUrl();

        // The client is called directly because the shadow WebView does not fetch pages; an
        // outside https link must start an activity whose data is that address.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example/news");
        assertEquals("https://www.example/news", shadowOf(login).getNextStartedActivity().getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://redirect/https://www.example/promo");
        assertTrue(shadowOf(login).getNextStartedActivity().getDataString().startsWith("https://www.example/promo"));
        // Neither call changed what the view loaded, so its last URL is still the login page.
        assertEquals(loginPage, shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Signs in as name on the login page that the activity loaded, as the web engine would: posts its form, keeps
     * each answer's cookies for its address and hands each redirect to the page's client, until the page is done.
     */
    public static void signIn(AppLoginActivity login, String name) throws Exception {
        WebView page = (WebView) login.findViewById(R.id.webView);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        // The form's target is taken from the first action attribute in the raw HTML, found by a
        // regular expression.
        String form = new String(read(open(pageUrl)), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        assertTrue(form, action.find());

        // Resolving against the page's address turns a relative action such as "/login" into an
        // absolute one on the same host.
        URL at = new URL(new URL(pageUrl), action.group(1));
        HttpURLConnection connection = open(at.toString());
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body is form-encoded: the name goes through URLEncoder, and the fixed password
            // is sent as written.
            out.write(("loginName=" + URLEncoder.encode(name, "UTF-8") + "&passWord=secret").getBytes(StandardCharsets.UTF_8));
        }
        // Up to five hops, each of which must answer 302; the loop stops early once the client has
        // finished the activity, and otherwise the caller's checks fail after the fifth hop.
        for (int hop = 0; !login.isFinishing() && hop < 5; hop++) {
            // After the first hop, the next request goes to whatever the client loaded from the
            // previous Location, and at moves with it so cookies are stored under that address.
            if (hop > 0) connection = open((at = new URL(shadowOf(page).getLastLoadedUrl())).toString());
            assertEquals(302, connection.getResponseCode());
            // Cookies are stored under the address that sent them, as the web engine would do
            // before following the redirect.
            for (String cookie : connection.getHeaderFields().get("Set-Cookie")) {
                CookieManager.getInstance().setCookie(at.toString(), cookie);
            }
            // The client decides each redirect; finishing the activity on the final one is what
            // ends the loop.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, connection.getHeaderField("Location"));
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so each 302 and its cookies reach the test, which hands the
        // Location to the client itself.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
