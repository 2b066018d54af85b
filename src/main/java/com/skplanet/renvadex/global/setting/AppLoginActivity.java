package com.skplanet.renvadex.global.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvadex.easylogin.EasyLoginWebClient;
import com.renvadex.easylogin.EasyLoginWebView;
import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.fragment.HBBrowserRefreshingView;
import com.skplanet.renvadex.global.global.util.CookieReader;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.snslogin.SNSLogin;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.util.UrlCheckUtil;

import skt.tmall.mobile.browser.WebViewSettingManager;
import skt.tmall.mobile.hybrid.activity.HBBaseActivity;
import skt.tmall.mobile.hybrid.components.impl.HBBrowserJSBridge;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.network.NetworkUtil;
import skt.tmall.mobile.network.RequestUtil;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.push.PushCommonUtil;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.RecycleUtil;
import skt.tmall.mobile.util.Trace;

public class AppLoginActivity extends HBBaseActivity {
    private final String TAG = "11st-AppLoginActivity";

    private ViewGroup mProgressLayout;
    private ProgressBar mProgressBar;
    private EasyLoginWebView mWebView;
    private HBBrowserRefreshingView          swipeRefreshLayout;

    // 로그인 화면이 표시 중인지 체크를 위한 변수
    private static boolean mIsOnScreen = false;
    /**
     * The flag is static and shared by all instances, so it reports the most recent lifecycle
     * change of any of them.
     */
    public static boolean isOnScreen() { return mIsOnScreen; }

    /**
     * 액티비티 생성
     * @param savedInstanceState
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

        // Set before the layout and URL checks, so isOnScreen() is already true even when onCreate
        // finishes early for a missing URL; onDestroy clears it again.
        mIsOnScreen = true;

			// Status bar colouring needs API 21; any failure is only logged so the login screen
			// still opens.
			try {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						Window window = getWindow();
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.setStatusBarColor(Color.parseColor("#26000000"));
				}
			} catch (Exception e) {
				Trace.e(e);
			}


        setContentView(R.layout.app_login_activity);
        // Slide-in from the bottom on open, paired with the slide-out played in finish().
        overridePendingTransition(R.anim.slide_in_bottom, android.R.anim.fade_out);

        // initLayout must run before the URL branch below because it assigns mWebView, which
        // loadUrl dereferences.
        initLayout();

        String url = getIntent().getStringExtra("URL");
        // A null or empty URL extra closes the screen with a toast; that finish() still calls
        // Auth.loginStatusChanged().
        if (url == null || url.length() == 0) {
            Defines.getURL("appLogin");
            Toast.makeText(this, R.string.login_msg_no_url, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // App parameters are added first and the test-mode rewrite is applied to the result.
            url = addAppParameters(url);
            if (Defines.TEST_MODE) {
                url = Defines.getTestModeURL(url);
            }
            mWebView.loadUrl(url);
        }
	}

    /**
     * Adds the parameters unless both appId and deviceId already appear in the URL text; for
     * example "login?appId=11" lacks deviceId, so defaults are added. The check is a plain
     * substring test, so either name anywhere in the URL counts. If RequestUtil throws, the two
     * are appended by hand, joined with & when the URL already has a ? and with ? otherwise, so
     * "a/login" becomes "a/login?appId=11&deviceId=" plus the device id.
     */
    protected String addAppParameters(String url) {
        if (!url.contains("appId") || !url.contains("deviceId")) {
            try {
                url = RequestUtil.getUrlwithDefaultParams(this, url);
            } catch (Exception e) {
                Trace.e(TAG, "Fail to generate app login url." + e.toString(), e);
                url += (url.contains("?") ? "&" : "?") + "appId=" + "11" + "&deviceId=" + PushCommonUtil.getDeviceId(this);
            }
        }
        return url;
    }

	@Override
	protected void onResume() {
		super.onResume();

        mIsOnScreen = true;
        // Cookie syncing runs only while the activity is in the foreground; onPause stops it.
        CookieSyncManager.getInstance().startSync();
    }

	@Override
	protected void onRestart() {
		super.onRestart();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SNSLogin sees each result first; only the results it reports as not handled reach the
		// base class.
		if(!SNSLogin.getInstance().onActivityResult(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

        mIsOnScreen = false;
        CookieSyncManager.getInstance().stopSync();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mIsOnScreen = false;

        // After the web view is destroyed the field is nulled, so loadScript and the close button,
        // which both check mWebView for null, do nothing afterwards.
        RecycleUtil.destroyWebView(mWebView);
        mWebView = null;
    }

    /**
     * 레이아웃 init
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(14)
    private void initLayout() {
        // A TITLE extra replaces the default login title.
        String title = getIntent().getStringExtra("TITLE") == null ? getString(R.string.lang_login) : getIntent().getStringExtra("TITLE");
        TextView textView = (TextView) findViewById(R.id.txtTitle);
        textView.setText(title);

        View btnRightNaviBar = findViewById(R.id.btnRightNaviBar);
        btnRightNaviBar.setVisibility(View.VISIBLE);

        btnRightNaviBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAOnClickListener.onClick(view);

                try {
                    String tmallAuthCookie = CookieReader.getCookieValue(Defines.getDomain(), "TMALL_AUTH");
                    if (mWebView != null && tmallAuthCookie != null && tmallAuthCookie.length() > 0) {
                        HBSchemeManager.getInstance().openHybridScheme(mWebView, "app://user/appLogin", AppLoginActivity.this);
                    }
                } catch (Exception e) {
                    Trace.e(TAG, e);
                }
                finish();
            }
        });


        // pull to refresh setup
        swipeRefreshLayout = (HBBrowserRefreshingView) findViewById(R.id.hybrid_swipe_refresh_layout);
        // Pull-to-refresh is turned off for this screen.
        swipeRefreshLayout.setRefreshEnable(false);


        mProgressLayout = (ViewGroup) findViewById(R.id.layoutProgress);

        mProgressBar = (ProgressBar) findViewById(R.id.hybridProgressbar);
        // The bar stays hidden, although onProgressChanged keeps updating its value.
        mProgressBar.setVisibility(View.GONE);

        mWebView = (EasyLoginWebView)findViewById(R.id.webView);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so form fields stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mWebView.setWebViewClient(new CallWebViewClient());
        // Exposes HBBrowserJSBridge to page scripts as the JavaScript object named hybrid.
        mWebView.addJavascriptInterface(new HBBrowserJSBridge(),"hybrid");

        mWebView.setFocusable(true);

        WebSettings webSettings = mWebView.getSettings();

        UserAgentManager.getInstance().setUserAgentForApp(mWebView);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");



        webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/database");
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21, mixed HTTP and HTTPS content is allowed in compatibility mode.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.setVerticalScrollBarEnabled(true);

        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setVerticalScrollbarOverlay(true);
        
        WebViewSettingManager.getInstance().removeZoomControls(mWebView);
        // Caching is off, so each page load comes from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // From API 15 on, text zoom is fixed at 100 percent so the system font size does not
            // rescale the page.
            webSettings.setTextZoom(100);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }

            /* WebConsole */
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Page console output goes to the log; returning true marks the message as
                // handled.
                Trace.v(TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }

            // JavaScript 의 alert() 함수를 처리
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true means this code owns the dialog, so the JsResult must be
                // completed on each path while the page script waits: OK confirms, and back or
                // touching outside cancels.
                AlertUtil alert = new AlertUtil(view.getContext(), message);
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            result.cancel();
                        } catch (Exception e) {
                            Trace.e(e);
                        }
                    }
                });
                alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        result.confirm();
                        return;
                    }
                });
                alert.setCancelable(true);
                alert.show(AppLoginActivity.this);

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                // confirm() in the page gets true from the yes button and false from the no button
                // or a cancel.
                AlertUtil alert = new AlertUtil(view.getContext(), message);
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            result.cancel();
                        } catch (Exception e) {
                            Trace.e(e);
                        }
                    }
                });
                alert.setPositiveButton(R.string.yes,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        result.confirm();
                        return;
                    }
                });
                alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        result.cancel();
                        return;
                    }
                });
                alert.setCancelable(true);
                alert.show(AppLoginActivity.this);

                return true;
            }
        });
    }

    /**
     * back key 처리
     */
    @Override
	public void onBackPressed() {
        // Back steps through the web view's history first and leaves the screen only when there is
        // none.
        if (mWebView.canGoBack()) {
        	mWebView.goBack();
        } else {
            super.onBackPressed();
        }
	}

    /**
     * finish
     */
    @Override
    public void finish() {
        // The closing animation mirrors the opening one, and Auth is notified on each finish,
        // whether or not a login happened.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_bottom);

        Auth.getInstance().loginStatusChanged();
    }
    /**
     * The string is passed to loadUrl, so a javascript: URL given here runs in the current page;
     * the call is ignored once the web view is destroyed, and failures are only logged.
     */
    public void loadScript(String script) {
        try {
            if (mWebView != null) {
                Trace.d(TAG, "loadScript: " + script);
                mWebView.loadUrl(script);
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }


    /**
     * Devices without telephony get a toast; others open the dialer prefilled from the tel: URL,
     * which does not place the call, and a missing dialer app gets the same toast.
     */
    public void telephone(Context context, String url) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        switch (tm.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_NONE:
                Toast.makeText(context, R.string.txt_no_support_tel, Toast.LENGTH_SHORT).show();
                break;
            default:
                try {
                    Intent intnetCall = new Intent(Intent.ACTION_DIAL);
                    intnetCall.setData(Uri.parse(url));
                    context.startActivity(intnetCall);

                } catch (ActivityNotFoundException e) {
                    Trace.e(e);
                    Toast.makeText(context, R.string.txt_no_support_tel, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 웹 뷰 클라이언트 정의
     *
     */
    private class CallWebViewClient extends EasyLoginWebClient {

        /**
         * Always returns true, so the WebView never follows a link itself; each page load happens
         * through an explicit mWebView.loadUrl here, and any exception is logged and the
         * navigation dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Trace.d(TAG, "shouldOverrideUrlLoading url: " + url);

            try {
                if (url.startsWith("app://")) {
                    if (url.startsWith("app://redirect/")) {
                        url = url.substring("app://redirect/".length());
                        url = addAppParameters(url);
                        if (Defines.TEST_MODE) {
                            url = Defines.getTestModeURL(url);
                        }
                        // The login view gives its page the hybrid bridge, so another site's page opens in the browser.
                        if (UrlCheckUtil.isServiceAccessDomain(url)) {
                            mWebView.loadUrl(url);
                        } else {
                            HBSchemeManager.getInstance().browserExternal(AppLoginActivity.this, url);
                        }
                    } else if (url.startsWith("app://move/")) {
                        setResult(200);
                        finish();
                    } else {
                        HBSchemeManager.getInstance().openHybridScheme(view, url, AppLoginActivity.this);
                    }
                } else if(url.startsWith("tel:")){
                    telephone(AppLoginActivity.this, url);
                } else if(url.startsWith("mailto:")){
                    // The mailto: URL is split into recipient, subject and body for an ACTION_SEND
                    // intent, which is started from Intro.instance; a missing mail app is only
                    // logged.
                    android.net.MailTo mailTo = android.net.MailTo.parse(url);
                    String mailToEmail = mailTo.getTo();

                    Intent email = new Intent(android.content.Intent.ACTION_SEND);
                    email.setType("text/plain");
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailToEmail });
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    email.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.getBody());
                    try {
                        Intro.instance.startActivity(email);
                    } catch (ActivityNotFoundException e) {
                        Trace.e(e);
                    }
                } else {
                    // The test-mode rewrite runs before the login-page check, so the check sees
                    // the rewritten URL.
                    if (Defines.TEST_MODE) {
                        url = Defines.getTestModeURL(url);
                    }
                    Uri loginUri = Uri.parse(url);
                    // The host and path exactly, so that the same text elsewhere in a URL (its query, say) does not count.
                    String loginPage = (loginUri.getHost() == null ? "" : loginUri.getHost().toLowerCase()) + loginUri.getPath();
                    // Only these three login pages get the app parameters; every other URL is
                    // loaded unchanged.
                    if (loginPage.equals("global.m.11st.co.kr/MW/Login/login.tmall") || loginPage.equals("global.m.11st.co.kr/MW/App/appLogin.tmall") || loginPage.equals("global.m.11st.co.kr/MW/Login/dealAuth.tmall")) {
                        // app 관련 페이지 호출 시에 파라미터를 추가해 줌.
                        url = addAppParameters(url);
                    }
                    // Same domain gate as the redirect branch: service domains stay in the view,
                    // and all others go to the external browser.
                    if (UrlCheckUtil.isServiceAccessDomain(url)) {
                        mWebView.loadUrl(url);
                    } else {
                        HBSchemeManager.getInstance().browserExternal(AppLoginActivity.this, url);
                    }
                }
            } catch (Exception e) {
                Trace.e(e);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Trace.d(TAG, "onPageStarted url: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Trace.d(TAG, "onPageFinished url: " + url);

            // Cookies are flushed after each page, so a login cookie set by the page is stored
            // where the close button's TMALL_AUTH check reads it.
            CookieSyncManager.getInstance().sync();

            GATracker.sendScreenView(url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The toast tells a missing network apart from a failed request; the page is not
            // retried.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Trace.e(TAG, "onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);

            Context ctx = view.getContext();
            if (!NetworkUtil.isNetworkAvailable(ctx)) {
                Toast.makeText(ctx, R.string.dialog_alert_error_possibleNetworkFailure, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, R.string.dialog_alert_error_requestWebPageFailed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg , Message continueMsg) {
            // Only logged.
            Trace.e(TAG, "onTooManyRedirects cancelMsg: " + cancelMsg + " continueMsg: " + continueMsg);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any SSL error cancels the load, with no prompt to continue.
            sslErrorHandler.cancel();
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Form resubmission is always accepted, so reloading a POST resends it without asking.
            resend.sendToTarget();
        }
    }
}
