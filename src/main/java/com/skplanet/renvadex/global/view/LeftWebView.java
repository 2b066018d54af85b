/*
 * Side-menu web page that loads a preloaded URL and sends every navigation out to the app. The
 * first loadLeftUrl call installs the web client and settings, guarded by isInit. Each call syncs
 * cookies and loads the URL stored under sideMenuContents. The client keeps no link inside the
 * view: phone links start a view intent, mail links start a send intent, and any other URL goes to
 * HBComponentManager while the left menu is hidden. Page start and page finish both sync cookies
 * and report to the optional LoadingListener.
 */
package com.skplanet.renvadex.global.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvadex.easylogin.EasyLoginWebClient;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.openmenu.OpenMenuManager;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.view.ControlWebView;

public class LeftWebView extends ControlWebView {

    /**
     * Ensures the client and settings are applied once per instance, before the first load.
     */
    private boolean isInit = false;
    private LoadingListener listener;

    public LeftWebView(Context context) {
        super(context);
    }

    public LeftWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LeftWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void setWebViewSetting(final Context context) {
        this.setSaveEnabled(true);
        // The client's URL override decides every link load from this page.
        this.setWebViewClient(new EasyLoginWebClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Trace.d("LeftWebView", "shouldOverrideUrlLoading url : " + url);
                if (url.startsWith("tel:")) {
                    Intent menuCall = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Intents are started from Intro.instance; a missing handler is only logged.
                    try {
                        Intro.instance.startActivity(menuCall);
                    } catch (ActivityNotFoundException e) {
                        Trace.e("LeftWebView", e);
                    }
                } else if (url.startsWith("mailto:")) {
                    // The "mailto:" prefix and any query part are removed; the rest becomes the
                    // single recipient of the send intent.
                    String mailto = url.replace("mailto:", "").split("\\?", 2)[0];
                    Intent menuEmail = new Intent(Intent.ACTION_SEND);
                    menuEmail.setType("text/plain");
                    menuEmail.putExtra(Intent.EXTRA_EMAIL, new String[] {mailto});
                    try {
                        Intro.instance.startActivity(menuEmail);
                    } catch (ActivityNotFoundException e) {
                        Trace.e("LeftWebView", e);
                    }
                } else {
                    HBComponentManager.getInstance().loadUrl(url);
                    OpenMenuManager.getInstance().hideLeftMenu();
                }
                // Returning true for every URL means links never navigate inside this view. Loads
                // started by calling loadUrl directly do not pass through this method.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Cookies are synced at page start and finish, as well as before each load in
                // loadLeftUrl.
                CookieSyncManager.getInstance().sync();
                super.onPageFinished(view, url);

                if (listener != null) {
                    listener.onStopLoading();
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CookieSyncManager.getInstance().sync();
                super.onPageStarted(view, url, favicon);

                if (listener != null) {
                    listener.onStartLoading();
                }

            }
        });
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setNeedInitialFocus(false);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(false);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setSupportZoom(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setSaveFormData(false);
        webSetting.setSavePassword(false);

        // Database storage goes under the app's private data directory, built from its package
        // name.
        String databasePath = "/data/data/" + this.getContext().getPackageName() + "/database";
        webSetting.setDatabasePath(databasePath);

        this.setHorizontalScrollBarEnabled(true);
        this.setVerticalScrollBarEnabled(true);
        this.setHorizontalScrollbarOverlay(true);
        this.setVerticalScrollbarOverlay(true);

        // With the app cache disabled and LOAD_NO_CACHE set, each load fetches from the network
        // instead of the cache.
        webSetting.setAppCacheEnabled(false);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Third-party cookies and mixed-content compatibility are set only on API 21 and later,
        // where these calls exist.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        UserAgentManager.getInstance().setUserAgentForApp(this);
    }

    public void loadLeftUrl() {
        // Any exception during setup or loading is logged rather than passed to the caller.
        try {
            if (!isInit) {
                isInit = true;
                setWebViewSetting(Intro.instance);
            }

            String url = PreloadData.getInstance().getUrl("sideMenuContents");

            CookieSyncManager.getInstance().sync();
            loadUrl(url);
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * The listener may be null; both page callbacks check for null before calling it.
     */
    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public interface LoadingListener {
        void onStartLoading();
        void onStopLoading();
    }

}
