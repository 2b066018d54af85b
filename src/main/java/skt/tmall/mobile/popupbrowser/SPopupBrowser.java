package skt.tmall.mobile.popupbrowser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvadex.easylogin.EasyLoginWebClient;
import com.global.photoreviewlibrary.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.openmenu.OpenMenuManager;
import com.skplanet.renvadex.global.subfragment.product.tour.PhotoReviewView;
import com.skplanet.renvadex.global.subfragment.product.tour.TourRoomView;
import com.skplanet.renvadex.global.subfragment.product.tour.TourStepView;
import com.skplanet.renvadex.global.toucheffect.TouchEffectImageView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.UrlCheckUtil;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.browser.WebViewSettingManager;
import skt.tmall.mobile.hardware.MotionManagerV2;
import skt.tmall.mobile.hybrid.components.impl.HBBrowserJSBridge;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.RecycleUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLUtil;
import skt.tmall.mobile.view.ControlWebView;

/**
 * Serves as its own click listener for the close, previous, next and top buttons. The refresh
 * button gets a separate listener.
 */
public class SPopupBrowser extends LinearLayout implements View.OnClickListener {

    private View mViewRoot;
    private ControlWebView mWebView;
    private View mNativeView;
    private LinearLayout mLayoutTop;
    private RelativeLayout mLayoutContents;
    private TextView mTextViewTitle;
    private TouchEffectImageView mBtnTitleClose;
    private ProgressBar mProgressBar;
    private Button mBtnTopClose;
    private Button mBtnRefresh;
    private Button mBtnPrev;
    private Button mBtnNext;
    private ImageView mBtnTop;

    /**
     * In dialog mode these hold alpha fade animations despite the names. Only the out animation's
     * end listener does any work.
     */
    private Animation mInFromRightAnimation;
    private Animation mOutToRightAnimation;

    private Context mContext;

    /**
     * Holds this default until parseJSON or postUrl replaces it. setLoadUrl stores it with hybrid
     * parameters added, and showPopupBrowser loads it only when the WebView has no page yet.
     */
    private String mUrl = "http://m.shop.example";		// popup에서 보여줄 url
    /**
     * Non-null after postUrl. This stops showPopupBrowser from loading mUrl again with a GET on
     * top of the posted page.
     */
    private String mPostParam = null;						// popup에서 post param

    private String mParentUrl = "";							// 부모 페이지의 url

    /**
     * Guards showPopupBrowser and hidePopupBrowser, so each runs its animations and parent action
     * once per open and close cycle.
     */
    private boolean mIsShowing = false;						// 현재 browser가 보여지고 있는지 여부

    /* Browser popup정상 close나 error시 JS로 수행해야 할 명령어 */
    private String mParentAction = "";
    /**
     * Set from whether pType contains "url". True sends mParentAction to
     * HBComponentManager.loadUrl on close, false sends it to loadScript.
     */
    private boolean mIsParentActionUrl = true;

    private String mTitle = "";
    /**
     * Holds the raw controls string. The flags below are set by substring match, so
     * "close,history" turns on close and history and turns off option, refresh and pc.
     */
    private String mControlType = "";
    private boolean mIsShowTitle = true;		// 타이틀 표시 여부
    /**
     * Set from showOption, then overwritten by whether controls contains "option" whenever
     * controls is non-empty.
     */
    private boolean mIsShowOption = false;
    private boolean mIsShowControl = false;
    private boolean mIsShowClose = false;
    private boolean mIsShowHistory = false;
    private boolean mIsShowRefresh = false;
    /**
     * When true, initUI gives the button layout a 50dp bottom padding.
     */
    private boolean mIsPC = false;

    private Activity mActivity;
    private ViewGroup mViewGroupParent;

    /**
     * Set by setDepth. When the exit animation ends, 0 calls the manager's bringToFront and any
     * other value calls bringToBack.
     */
    int depth = 0;

    /**
     * Added to the parent view group rather than to this layout, so it covers the parent's content
     * behind the popup and fades in and out on its own.
     */
    private ImageView mIvBG;

    private RelativeLayout mBtnLayout;

    /**
     * Resolved to layout_contents again on every showIndicator call; the loading overlay is
     * attached here.
     */
    protected ViewGroup root;

    /**
     * Comes from cancelUrl. It is loaded only when the title close button is tapped, just before
     * the popup hides.
     */
    private String mCloseUrl = "";			// 팝업 닫을 때 사용 할 url
    private boolean mBlockBackKey = false;	// 디바이스 backkey 사용 여부

    /**
     * When non-null, initWebView adopts this WebView instead of building and configuring a new
     * one, and the exit animation skips destroying it.
     */
    ControlWebView cachedWebView = null;
    /**
     * Script run once on the next page. A cached WebView runs it at once; otherwise it runs one
     * second after onPageFinished. The field is cleared as soon as the script is scheduled.
     */
    String postScript = null;
    /**
     * Loading overlay inflated on first use and kept across hide and show, so its frame animation
     * is built only once.
     */
    View connectingView = null;
    protected boolean showingIndicator = false;


    /**
     * Stores the parent before init runs so that init can add the backdrop into it. A failure is
     * only logged and leaves a partly built view.
     */
    public SPopupBrowser(Activity activity, ViewGroup parent) {
        super(activity);

        try {
            mActivity = activity;
            mViewGroupParent = parent;
            init(activity);
        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * Same as the two-argument constructor, but also hands over a WebView and a script.
     * initWebView then reuses that WebView and runs the script in it.
     */
    public SPopupBrowser(Activity activity, ViewGroup parent, ControlWebView cachedWebView, String postScript) {
        super(activity);

        try {
            mActivity = activity;
            mViewGroupParent = parent;
            this.cachedWebView = cachedWebView;
            this.postScript = postScript;
            init(activity);
        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * Constructor used for layout inflation. No parent group is set here, so init adds no
     * backdrop.
     */
    public SPopupBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 인터페이스
     */
    public void setNativeData(JSONObject json, JSONObject jsonInner) {
        // Passes data to whichever native view initNativeView created; the tour room and photo
        // review views also get the outer JSON's url field. Does nothing when there is no native
        // view or it is of another type.
        try {
            if (mNativeView instanceof TourStepView) {
                ((TourStepView) mNativeView).setData(jsonInner);
            } else if (mNativeView instanceof TourRoomView) {
                ((TourRoomView) mNativeView).setData(jsonInner, json.optString("url"));
            } else if (mNativeView instanceof PhotoReviewView) {
                ((PhotoReviewView) mNativeView).setData(jsonInner, json.optString("url"));
            }
        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * Builds the popup shell: adds the backdrop, inflates the layout for the manager's mode, picks
     * matching animations, wires the buttons and resets the flags. The WebView itself is created
     * later, in initWebView.
     */
    private void init(Context context) {
        try {
            mContext = context;

            mIvBG = new ImageView(context);
            mIvBG.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (mViewGroupParent != null) {
                mViewGroupParent.addView(mIvBG);
            }

            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Any mode other than 0 or 1 leaves mViewRoot null. addView then throws, and the catch
            // skips all the setup after it.
            if (SPopupBrowserManager.getInstance().getMode() == 0) {		// full browser
                mViewRoot = vi.inflate(R.layout.popup_browser, this, false);
            } else if (SPopupBrowserManager.getInstance().getMode() == 1) {	// dialog
                mViewRoot = vi.inflate(R.layout.popup_browser_dialog, this, false);
            }

            // The layout is inflated with attachToRoot false and added here, so its root becomes
            // the single child of this view.
            addView(mViewRoot);

            // 애니메이션 설정
            if (SPopupBrowserManager.getInstance().getMode() == 0) {		// full browser
                mInFromRightAnimation = SPopupBrowserAnimation.inFromRightAnimation();
                mOutToRightAnimation = SPopupBrowserAnimation.outToRightAnimation();
            } else if (SPopupBrowserManager.getInstance().getMode() == 1) {	// dialog
                mInFromRightAnimation = SPopupBrowserAnimation.showDialogAlphaAnimation();
                mOutToRightAnimation = SPopupBrowserAnimation.hideDialogAlphaAnimation();
            }


            mTextViewTitle = (TextView) this.findViewById(R.id.title_view_title);
            mBtnTitleClose = (TouchEffectImageView) this.findViewById(R.id.btn_title_close);
            mBtnTitleClose.setOnClickListener(this);

            mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);

            mBtnTopClose = (Button) this.findViewById(R.id.btn_close);
            mBtnTopClose.setOnClickListener(this);

            mBtnRefresh = (Button) this.findViewById(R.id.btn_refresh);
            mBtnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reports the click, then reloads the current page if a WebView exists.
                        GAOnClickListener.onClick(v);
                        if (mWebView != null) {
                            mWebView.reload();
                        }
                    } catch (Exception ex) {
                        Trace.e("Shop-SPopupBrowser", ex);
                    }
                }
            });

            mBtnPrev = (Button) this.findViewById(R.id.btn_prev);
            mBtnPrev.setOnClickListener(this);

            mBtnNext = (Button) this.findViewById(R.id.btn_next);
            mBtnNext.setOnClickListener(this);
            // Forward starts disabled. onPageFinished enables it only when the WebView has forward
            // history.
            mBtnNext.setEnabled(false);

            mBtnTop = (ImageView) this.findViewById(R.id.btn_top);
            mBtnTop.setOnClickListener(this);
            // Stays hidden until the page is scrolled past 10 pixels.
            mBtnTop.setVisibility(View.GONE);

            mLayoutTop = (LinearLayout) this.findViewById(R.id.layout_top);
            mLayoutContents = (RelativeLayout) this.findViewById(R.id.layout_contents);

            mBtnLayout = (RelativeLayout) this.findViewById(R.id.btn_layout);

            // Resets the display flags to their defaults before any JSON is applied.
            initData();

            mInFromRightAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });

            mOutToRightAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Detaching and destroying wait for the exit animation to end, so the slide or
                    // fade stays visible. A cached WebView is kept alive here so it can be reused
                    // later.
                    try {
                        if (depth == 0) {
                            SPopupBrowserManager.getInstance().bringToFront();
                        } else {
                            SPopupBrowserManager.getInstance().bringToBack();
                        }
                        removeFromParent(SPopupBrowser.this);
                        if (cachedWebView == null) {
                            destroyWebView();
                        }
                    } catch (Exception ex) {
                        Trace.e("Shop-SPopupBrowser", ex);
                    }
                }
            });

        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * Marks the current WebView as cached. The exit animation then leaves it alive, and the next
     * initWebView call in this instance adopts it.
     */
    public void cacheWebView() {
        cachedWebView = mWebView;
    }

    /**
     * parseJSON and postUrl call this first, so flags from a previous configuration do not carry
     * over.
     */
    private void initData() {
        mIsShowTitle = true;
        mIsShowOption = false;
        mIsShowControl = false;
        mIsShowClose = false;
        mIsShowHistory = false;
        mIsShowRefresh = false;
        mIsPC = false;
    }

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    protected void removeFromParent(View v) {
        try {
            ViewParent parent = v.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(v);
            }
        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * WebView를 초기화 한다.
     *
     * @param context
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(14)
    private void initWebView(final Context context) {
        // Replaces the content WebView. It detaches the old one, then builds a fully configured
        // ControlWebView or adopts cachedWebView, and finally inserts the result into
        // layout_contents. Does nothing when layout_contents was not inflated.
        try {
            if (mLayoutContents != null) {
                // 이전 webView의 parent view에서 remove해 준다.
                if (mWebView != null) {
                    // Detaching the old WebView first keeps two WebViews from stacking in
                    // layout_contents when parseJSON runs again.
                    removeFromParent(mWebView);
                }

                if (mBtnTop != null) {
                    // The new page starts at the top, so the scroll-to-top button is hidden again.
                    mBtnTop.setVisibility(View.GONE);
                }

                if (cachedWebView == null) {
                    mWebView = new ControlWebView(context);

                    WebSettings settings = mWebView.getSettings();
                    UserAgentManager.getInstance().setUserAgentForApp(mWebView);
                    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                    settings.setUseWideViewPort(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setSupportZoom(true);
                    settings.setBuiltInZoomControls(true);
                    WebViewSettingManager.getInstance().removeZoomControls(mWebView);
                    settings.setPluginState(WebSettings.PluginState.ON);
                    settings.setAllowFileAccess(true);
                    settings.setDomStorageEnabled(true);
                    settings.setDatabaseEnabled(true);
                    // The database path is built from the package name under the app's data
                    // directory.
                    settings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/database");
                    settings.setAppCacheEnabled(false);
                    // Caching is off, so every load is fetched fresh from the network.
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                    // Fixing text zoom at 100 percent keeps page text from following the system
                    // font scale.
                    if (Build.VERSION.SDK_INT > 14) {
                        settings.setTextZoom(100);
                    }

                    // From Lollipop on, third-party cookies must be enabled per WebView and mixed
                    // content is blocked by default, so both are opened here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptThirdPartyCookies(mWebView, true);
                        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }

                    HBBrowserJSBridge jsBridge = new HBBrowserJSBridge();
                    // Pages reach HBBrowserJSBridge as the JavaScript object named hybrid.
                    mWebView.addJavascriptInterface(jsBridge, "hybrid");

                    mWebView.getSettings().setJavaScriptEnabled(true);

                    mWebView.setHorizontalScrollBarEnabled(true);
                    mWebView.setVerticalScrollBarEnabled(true);
                    mWebView.setHorizontalScrollbarOverlay(true);
                    mWebView.setVerticalScrollbarOverlay(true);

                    // On API 10 and below the WebView takes focus on touch down and up. Returning
                    // false still leaves the event to the WebView's normal handling.
                    if (Build.VERSION.SDK_INT <= 10) {
                        mWebView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                try {
                                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
                                        if (!v.hasFocus()) {
                                            v.requestFocus();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Trace.e("Shop-SPopupBrowser", ex);
                                }
                                return false;
                            }
                        });
                    }

                    mWebView.setOnScrollChangedListener(new ControlWebView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(int l, int t, int oldl, int oldt) {
                            try {
                                if (mWebView != null) {
                                    // The top button shows once the page is scrolled more than 10
                                    // pixels and hides at 10 or less. The isShown checks avoid
                                    // redundant visibility changes.
                                    if (mWebView.getScrollY() <= 10) {
                                        if (mBtnTop.isShown()) {
                                            mBtnTop.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (!mBtnTop.isShown()) {
                                            mBtnTop.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                Trace.e("Shop-SPopupBrowser", ex);
                            }
                        }
                    });

                    mWebView.setWebChromeClient(new WebChromeClient() {
                        public void onProgressChanged(WebView view, int progress) {
                            // Progress runs from 0 to 100 and drives the bar that onPageStarted
                            // shows and onPageFinished hides.
                            mProgressBar.setProgress(progress);
                        }

                        // Shows the page's alert as an app dialog on Intro.instance. Returning
                        // true stops the WebView from showing its own dialog, and the OK and
                        // cancel paths both end the JsResult so page script resumes.
                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                            try {
                                AlertUtil mAlert = new AlertUtil(view.getContext(), message);
                                mAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        try {
                                            result.cancel();
                                        } catch (Exception ex) {
                                            Trace.e(ex);
                                        }
                                    }
                                });
                                mAlert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                });
                                mAlert.setCancelable(true);
                                mAlert.show(Intro.instance);
                            } catch (Exception ex) {
                                Trace.e("Shop-SPopupBrowser", ex);
                            }
                            return true;
                        }

                        // Works like the alert, but OK confirms while both the cancel button and
                        // dismissing the dialog cancel. The page sees these as true and false from
                        // confirm().
                        @Override
                        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                            AlertUtil alert = new AlertUtil(view.getContext(), message);
                            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    try {
                                        result.cancel();
                                    } catch (Exception ex) {
                                        Trace.e(ex);
                                    }
                                }
                            });
                            alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            });
                            alert.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });
                            alert.setCancelable(true);
                            alert.show(Intro.instance);
                            return true;
                        }
                    });

                    mWebView.setWebViewClient(new EasyLoginWebClient() {
                        // Any load error replaces the page with the bundled fail.html asset.
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            super.onReceivedError(view, errorCode, description, failingUrl);
                            Trace.e("Shop-SPopupBrowser", "[PopupBrowser] onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
                            loadFailedPage();
                        }

                        // Returning false lets the WebView load the URL; returning true means the
                        // app handled or dropped it. A null URL returns false, and an exception
                        // after the early checks still ends in true, so that URL is not loaded.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            if (url != null) {

                                try {
                                    // This close URL hides the popup through the manager, but the
                                    // checks below still run for it.
                                    if (url.startsWith("https://www.facebook.com/dialog/return/close")) {
                                        SPopupBrowserManager.getInstance().hideBrowser("");
                                    }
                                } catch (Exception ex) {
                                    Trace.e(ex);
                                }

                                try {
                                    // On API 10 and below, about:blank is loaded as usual.
                                    if (Build.VERSION.SDK_INT <= 10) {
                                        if (url.equals("about:blank")) {
                                            return false;
                                        }
                                    }

                                    try {
                                        if (url.startsWith("app://loading/show")) {
                                            showIndicator();
                                            return true;
                                        } else if (url.startsWith("app://loading/hide")) {
                                            hideIndicator();
                                            return true;
                                        } else if (url.startsWith("app://iotSetting/")) {
                                            String jsonStr = url.replace("app://iotSetting/", "");
                                            String decode = URLDecoder.decode(jsonStr, "utf-8");
                                            if (UrlCheckUtil.isServiceAccessDomain(view.getUrl())) {
                                                parseJSON(decode);
                                            }
                                            return true;
                                        }
                                    } catch (Exception e) {
                                        Trace.e(e);
                                    }

                                    try {
                                        if (url.startsWith("app://loading/show")) {
                                            showIndicator();
                                            return true;
                                        } else if (url.startsWith("app://loading/hide")) {
                                            hideIndicator();
                                            return true;
                                        }
                                    } catch (Exception e) {
                                        Trace.e(e);
                                    }

                                    // The path is lower-cased with Locale.US so the extension
                                    // checks ignore case; for example, /v/Clip.MP4 becomes
                                    // /v/clip.mp4 and goes to a video player. String.valueOf turns
                                    // a missing path into the text "null", which matches no
                                    // extension.
                                    String path = String.valueOf(Uri.parse(url).getPath()).toLowerCase(Locale.US);
                                    if (path.endsWith(".mp4") || path.endsWith(".m3u8") || path.endsWith(".3gp") || path.endsWith(".ts") || path.endsWith(".webm") || path.endsWith(".mkv")) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.parse(url), "video/*");
                                            // A video link opens in an external player and is
                                            // never loaded in the WebView. If no player is found,
                                            // that is only logged.
                                            mActivity.startActivity(intent);
                                        } catch (Exception e) {
                                            Trace.e("Shop-SPopupBrowser", "Fail to play video." + e.toString(), e);
                                        }
                                    } else if (url.startsWith("http")) {
                                        // A review detail link opens a further popup through
                                        // moreBrowser, with the URL and a fixed title spliced into
                                        // a JSON string.
                                        String postScriptUrl = "productAblePostScriptDetail.tmall";

                                        if (url.contains(postScriptUrl)) {
                                            SPopupBrowserManager.getInstance().moreBrowser(mContext, "{\"url\":\"" + url + "&fromAndroid=1\",\"title\":\"리뷰 상세\",\"showTitle\":true,\"controls\":\"\"}");
                                        } else if (UrlCheckUtil.isServiceAccessDomain(view.getUrl()) && !UrlCheckUtil.isServiceAccessDomain(url)) {
                                            // A service-access page linking to another domain
                                            // opens that link in the external browser.
                                            HBSchemeManager.getInstance().browserExternal(mActivity, url);
                                        } else {
                                            // Other http links, such as service pages linking
                                            // within the service, stop MotionManagerV2 and go to
                                            // the base client's handling.
                                            MotionManagerV2.getInstance(mActivity).stop();
                                            return super.shouldOverrideUrlLoading(view, url);
                                        }
                                    } else if (url.startsWith("javascript")) {
                                        return super.shouldOverrideUrlLoading(view, url);
                                    } else if (url.contains("ads") && url.contains("searchKeywords")) {
                                        // URLs containing both ads and searchKeywords also go to
                                        // the base client's handling.
                                        return super.shouldOverrideUrlLoading(view, url);
                                    } else if (!HBSchemeManager.getInstance().openHybridScheme(view, url, mActivity)) {

                                        // 기타 스킴 처리
                                /*
                                 * Intent 로 열기 시작한다.
								 * - URI 규격이 맞지 않으면 에러가 발생한다.
								 */

                                        Intent intent = null;

                                        // Schemes the hybrid manager does not recognise are tried
                                        // as Android intents.
                                        try {
                                            // Intent 를 얻어본다.
                                            intent = Intent.parseUri(url, 0);
                                            // Adding CATEGORY_BROWSABLE and clearing the component
                                            // and selector limits the intent to activities that
                                            // accept browsable links, rather than one named in the
                                            // URL.
                                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                            intent.setComponent(null);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                                intent.setSelector(null);
                                            }

                                            mActivity.startActivity(intent);

                                        } catch (URISyntaxException ex) {
                                            // URI 처리 중 오류가 발생함
                                            Trace.e("Shop-SPopupBrowser", ex);
                                            // An unparsable URI returns false, so the WebView
                                            // tries to load it itself.
                                            return false;
                                        } catch (android.content.ActivityNotFoundException ex) {
                                            Trace.e("Shop-SPopupBrowser", ex);
                                            if (intent == null) {
                                                return false;
                                            }

                                            // Market 실행한다.
                                            if (url.startsWith("intent://")) {
                                                String pkgName = intent.getPackage();

                                                try {
                                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                                                    return true;
                                                } catch (ActivityNotFoundException anfe) {
                                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
                                                    Trace.e("Shop-SPopupBrowser", anfe);
                                                    return true;
                                                }
                                            } else {
                                                return false;
                                            }
                                        } finally {
                                            // Runs on every exit from the intent attempt, so the
                                            // progress bar shown by onPageStarted does not linger.
                                            mProgressBar.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Trace.e("Shop-SPopupBrowser", ex);
                                }

                                // Reached by the branches that don't return, such as video, review
                                // detail and external links, so the WebView does not load them
                                // itself.
                                return true;
                            }

                            return false;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            try {
                                if (mProgressBar != null) {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                                if (mBtnNext != null && mWebView != null) {
                                    // Forward availability is refreshed on every page finish,
                                    // because loading a page or going back changes it.
                                    mBtnNext.setEnabled(mWebView.canGoForward());
                                }

                                // The script is copied to a final local and the field is cleared
                                // at once, so it runs on this page only, one second after the page
                                // finishes.
                                if (postScript != null) {
                                    final String fpostScript = postScript;
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                loadScript(fpostScript);
                                            } catch (Exception e) {
                                                Trace.e(e);
                                            }
                                        }
                                    }, 1000);

                                    postScript = null;
                                }
                            } catch (Exception ex) {
                                Trace.e("Shop-SPopupBrowser", ex);
                            }
                        }

                        @Override
                        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                            // Form resubmission is always accepted, so reloading a POST result
                            // sends the form again without asking.
                            resend.sendToTarget();
                        }

                        // SSL 오류가 있는 페이지는 접속을 막음
                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            handler.cancel();
                        }
                    });
                } else {
                    // A cached WebView keeps the settings and clients from its first build. The
                    // pending script runs right away against whatever page it holds.
                    mWebView = cachedWebView;
                    loadScript(postScript);
                    postScript = null;
                }

                // 새로운 webView를 parent view에 add
                if (mWebView.getParent() != null) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }

                // Inserting at index 0 places the WebView beneath later children of
                // layout_contents, such as the loading overlay. Full mode fills the area, while
                // dialog mode lets the height follow the content.
                if (SPopupBrowserManager.getInstance().getMode() == 0) {
                    mLayoutContents.addView(mWebView, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                } else if (SPopupBrowserManager.getInstance().getMode() == 1) {	// dialog
                    mLayoutContents.addView(mWebView, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * 로딩 바를 표시 한다.
     */
    public void showIndicator() {
        // Builds the overlay once, with six frames of 300 ms each that loop every 1.8 seconds
        // until removed. It is attached only while it has no parent, so repeated show commands
        // never add it twice, which addView would reject.
        try {
            root = (ViewGroup) mViewRoot.findViewById(R.id.layout_contents);

            showingIndicator = true;

            if (connectingView == null) {
                connectingView = LayoutInflater.from(Intro.instance).inflate(R.layout.loading_indicator, null);

                ImageView ivFront = (ImageView) connectingView.findViewById(R.id.iv_back_loading);
                AnimationDrawable appear_logo_anim = new AnimationDrawable();
                appear_logo_anim.addFrame(getResources().getDrawable(R.drawable.loading_frame_1), 300);
                appear_logo_anim.addFrame(getResources().getDrawable(R.drawable.loading_frame_2), 300);
                appear_logo_anim.addFrame(getResources().getDrawable(R.drawable.loading_frame_3), 300);
                appear_logo_anim.addFrame(getResources().getDrawable(R.drawable.loading_frame_4), 300);
                appear_logo_anim.addFrame(getResources().getDrawable(R.drawable.loading_frame_5), 300);
                appear_logo_anim.addFrame(getResources().getDrawable(R.drawable.loading_frame_6), 300);
                appear_logo_anim.setOneShot(false);
                ivFront.setImageDrawable(appear_logo_anim);

                appear_logo_anim.start();
            }

            if (connectingView.getParent() == null) {
                root.addView(connectingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * 로딩 바를 숨긴다.
     */
    public void hideIndicator() {
        // Detaches the overlay but keeps it for the next show. Does nothing if the overlay was
        // never built.
        try {
            showingIndicator = false;
            if (connectingView != null) {
                if (connectingView.getParent() != null) {
                    ((ViewGroup) connectingView.getParent()).removeView(connectingView);
                }
            }
        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * url load fail시 표시할 page Load
     */
    public void loadFailedPage() {
        // The failure page is a bundled asset, so it loads without a network connection.
        loadUrl("file:///android_asset/html/fail.html");
    }

    /**
     * popup browser를 표시 한다.
     *
     * @param context context
     */
    public void showPopupBrowser(final Context context) {
        // Does nothing while already showing. Otherwise it applies the flags through initUI, fades
        // the backdrop from 0.2 to full opacity over 600 ms and starts the entry animation.
        try {
            if (mIsShowing) {
                return;
            }

            initUI();

            if (mIvBG != null) {
                mIvBG.setBackgroundColor(Color.parseColor("#99000000"));
                mIvBG.setVisibility(View.VISIBLE);

                AlphaAnimation aniBG = new AlphaAnimation(0.2f, 1.0f);
                aniBG.setDuration(600);
                mIvBG.setAnimation(aniBG);
                mIvBG.startAnimation(aniBG);
            }

            setVisibility(View.VISIBLE);

            startAnimation(mInFromRightAnimation);

            // The URL is loaded only on first show: the WebView must have no URL yet, mUrl must be
            // non-empty, and postUrl must not have already posted a page.
            if (mWebView != null && mWebView.getUrl() == null && !"".equals(mUrl) && mPostParam == null) {
                mWebView.loadUrl(mUrl);
            }

            mIsShowing = true;

            // The product left menu is hidden while the popup is up, and hidePopupBrowser shows it
            // again.
            if (OpenMenuManager.getInstance().getLeftMenuMode() == OpenMenuManager.LEFT_MENU_PRODUCT) {
                OpenMenuManager.getInstance().hideLeftMenuProduct(Intro.instance);
            }

        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * popup browser를 감춘다.
     */
    public void hidePopupBrowser() {
        // Runs once per open: it fades the backdrop out and starts the exit animation, whose end
        // handler detaches the view. It then passes mParentAction to HBComponentManager as a URL
        // or a script. The keyboard is dismissed and the product left menu restored even when the
        // popup was not showing.
        try {
            if (mIsShowing) {
                if (mIvBG != null) {
                    AlphaAnimation aniBG = new AlphaAnimation(1.0f, 0.2f);
                    aniBG.setDuration(600);
                    mIvBG.setAnimation(aniBG);
                    mIvBG.startAnimation(aniBG);

                    mIvBG.setVisibility(View.GONE);
                }

                startAnimation(mOutToRightAnimation);
                setVisibility(View.GONE);

                if (mParentAction != null && mParentAction.length() > 0) {
                    if (mIsParentActionUrl) {
                        // 상황에 따라 닫을때 animation이 동작한 후에 상위 브라우저를 load 한다.
                        if (mParentAction.contains("app://popupBrowser/open")) {
                            // Opening another popup is delayed 300 ms so this popup's exit
                            // animation gets under way first.
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HBComponentManager.getInstance().loadUrl(mParentAction);
                                }
                            }, 300);
                        } else {
                            HBComponentManager.getInstance().loadUrl(mParentAction);
                        }
                    } else {
                        HBComponentManager.getInstance().loadScript(mParentAction);
                    }
                }
                mIsShowing = false;
            }

            // The keyboard is hidden through the WebView's window token, or through the native
            // view's when no WebView exists.
            if (getWebView() != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWebView().getWindowToken(), 0);
            } else if (mNativeView != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mNativeView.getWindowToken(), 0);
            }

            if (OpenMenuManager.getInstance().getLeftMenuMode() == OpenMenuManager.LEFT_MENU_PRODUCT) {
                OpenMenuManager.getInstance().showLeftMenuProduct(Intro.instance);
            }
        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    public boolean isShowingBrowser() {
        return mIsShowing;
    }

    /**
     * Title text를 지정한다.
     *
     * @param titleText title string
     */
    public void setTitleText(String titleText) {
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(titleText);
        }
    }

    /**
     * 팝업에서 보여줄 URL을 설정한다.
     *
     * @param url 팝업에서 웹 영역에 보여줄 URL
     */
    public void setLoadUrl(String url) {
        // Stores url with the app's hybrid parameters added. The page is loaded later, in
        // showPopupBrowser.
        mUrl = URLUtil.addHybridParameters(mContext, url);
    }

    /**
     * 부모 페이지의 URL을 설정한다.
     *
     * @param url 부모 페이지의 URL
     */
    public void setParentUrl(String url) {
        mParentUrl = url;
    }

    /**
     * 부모 페이지의 URL
     */
    public String getParentUrl() {
        return mParentUrl;
    }

    /**
     * 현재 페이지의 URL을 리턴한다.
     *
     * @return 현재 페이지의 URL
     */
    public String getCurrentUrl() {
        // Null when no WebView exists, or while the WebView has no page.
        return mWebView != null ? mWebView.getUrl() : null;
    }

    /**
     * 팝업 화면의 history 컨트롤 버튼 초기화
     *
     * @param isShowHistory
     */
    public void initHistoryControls(boolean isShowHistory) {
        // Back is always enabled when shown, because with no history it closes the popup. Forward
        // starts disabled until onPageFinished finds forward history.
        if (isShowHistory) {
            if (mBtnPrev != null) {
                mBtnPrev.setVisibility(View.VISIBLE);
                mBtnPrev.setEnabled(true);
            }
            if (mBtnNext != null) {
                mBtnNext.setVisibility(View.VISIBLE);
                mBtnNext.setEnabled(false);
            }
        } else {
            if (mBtnPrev != null) {
                mBtnPrev.setVisibility(View.GONE);
            }
            if (mBtnNext != null) {
                mBtnNext.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 네이티브 화면을 초기화 한다.
     *
     * @param json 화면 구분 parameter
     */
    public void initNativeView(JSONObject json) {
        // The type field picks the view: NATIVE_TYPE_STEP1, NATIVE_TYPE_STEP2 or
        // NATIVE_TYPE_PHOTOREVIEW. The view is placed at index 0 of layout_contents and the
        // progress bar is hidden, since no page loads; setNativeData supplies the view's data
        // later.
        try {
            if ("NATIVE_TYPE_STEP1".equals(json.optString("type"))) {
                mNativeView = new TourStepView(mContext);
            } else {
                if ("NATIVE_TYPE_STEP2".equals(json.optString("type"))) {
                    mNativeView = new TourRoomView(mContext);
                } else if ("NATIVE_TYPE_PHOTOREVIEW".equals(json.optString("type"))) {
                    mNativeView = new PhotoReviewView(mContext);
                }
            }
            mLayoutContents.addView(mNativeView, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mProgressBar.setVisibility(GONE);
        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * JSON 데이터를 파싱 한다.
     *
     * @param json JSON 데이터
     */
    public void parseJSON(String json) {

        // Fills in the popup configuration from JSON, and a later showPopupBrowser applies it.
        // Null or empty input changes nothing.
        try {
            if (json == null || json.length() == 0) {
                return;
            }
            JSONObject obj = null;

            try {
                obj = new JSONObject(json);
            } catch (JSONException ex) {
                Trace.e(ex);
                obj = new JSONObject();
                obj.put("pType", "url");
                obj.put("pAction", json);

                if (!json.startsWith("http") && !json.startsWith("app")) {
                    return;
                }
            }

            initData();

            String type = obj.optString("pType");
            mParentAction = obj.optString("pAction");
            // Any pType containing url marks the action as a URL. Anything else, including a
            // missing pType, marks it as a script.
            if (type.contains("url")) {
                mIsParentActionUrl = true;
            } else {
                mIsParentActionUrl = false;
            }

            mTitle = obj.optString("title");
            // Without a type key the popup is a WebView page for the url field; with one,
            // initNativeView picks a native view.
            if(!obj.has("type")){
                mUrl = obj.optString("url");
                initWebView(getContext());
                setLoadUrl(mUrl);
            }else{
                initNativeView(obj);
            }


            /*
             *  title이 존재하고 showTitle 설정값이 존재하지 않을 경우, 기본값 true 설정
             */
            if (obj.has("title") && !"".equals(obj.optString("title")) && !obj.has("showTitle")) {
                // With {"title":"A"} the title bar shows. With {"title":""}, or with no title and
                // no showTitle, it is hidden, because optBoolean returns false for a missing key.
                mIsShowTitle = true;
            } else {
                mIsShowTitle = obj.optBoolean("showTitle");
            }

            mIsShowOption = obj.optBoolean("showOption");

            mControlType = obj.optString("controls");
            // An empty controls string turns off the control row. It leaves the close, history,
            // refresh and pc flags as initData set them and keeps the showOption value.
            if (mControlType != null && mControlType.length() != 0) {
                mIsShowControl = true;

                if (mControlType.contains("close")) {
                    mIsShowClose = true;
                } else {
                    mIsShowClose = false;
                }

                if (mControlType.contains("history")) {
                    mIsShowHistory = true;
                } else {
                    mIsShowHistory = false;
                }

                if (mControlType.contains("option")) {
                    mIsShowOption = true;
                } else {
                    mIsShowOption = false;
                }

                if (mControlType.contains("refresh")) {
                    mIsShowRefresh = true;
                } else {
                    mIsShowRefresh = false;
                }

                if (mControlType.contains("pc")) {
                    mIsPC = true;
                } else {
                    mIsPC = false;
                }
            } else {
                mIsShowControl = false;
            }

            // mCloseUrl is replaced only when cancelUrl is present; otherwise the earlier value
            // stays.
            if (obj.has("cancelUrl")) {
                mCloseUrl = obj.optString("cancelUrl", "");
            }

        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * JSON 데이터를 파싱하고 url에 para를 post 한다.
     *
     * @param json JSON 데이터
     */
    public void postUrl(String json, String para) {

        // Works like parseJSON, but POSTs para as UTF-8 bytes to url at once and records it in
        // mPostParam, so showPopupBrowser does not load the page again. It always builds a
        // WebView, takes showTitle with no default from title and does not read cancelUrl. A JSON
        // error is logged and leaves the earlier configuration in place.
        try {
            if (json == null || json.length() == 0) {
                return;
            }

            JSONObject obj = new JSONObject(json);

            initData();

            String type = obj.optString("pType");
            mParentAction = obj.optString("pAction");
            if (type.contains("url")) {
                mIsParentActionUrl = true;
            } else {
                mIsParentActionUrl = false;
            }

            mTitle = obj.optString("title");
            mUrl = obj.optString("url");
            mPostParam = para;

            initWebView(getContext());

            mWebView.postUrl(mUrl, para.getBytes("utf-8"));

            mIsShowTitle = obj.optBoolean("showTitle");
            mIsShowOption = obj.optBoolean("showOption");

            mControlType = obj.optString("controls");
            if (mControlType != null && mControlType.length() != 0) {
                mIsShowControl = true;

                if (mControlType.contains("close")) {
                    mIsShowClose = true;
                } else {
                    mIsShowClose = false;
                }

                if (mControlType.contains("history")) {
                    mIsShowHistory = true;
                } else {
                    mIsShowHistory = false;
                }

                if (mControlType.contains("option")) {
                    mIsShowOption = true;
                } else {
                    mIsShowOption = false;
                }

                if (mControlType.contains("refresh")) {
                    mIsShowRefresh = true;
                } else {
                    mIsShowRefresh = false;
                }

                if (mControlType.contains("pc")) {
                    mIsPC = true;
                } else {
                    mIsPC = false;
                }
            } else {
                mIsShowControl = false;
            }

        } catch (Exception ex) {
            Trace.e(ex);
        }
    }

    /**
     * UI 초기화
     */
    private void initUI() {
        // Applies the flags from parseJSON or postUrl to the title bar, the refresh, history and
        // close buttons and the button padding. Runs each time the popup is shown.
        try {
            // 타이틀 바를 화면에 표시한다.
            if (mIsShowTitle) {
                mLayoutTop.setVisibility(View.VISIBLE);
                // An empty title keeps whatever text the title view already holds.
                if (mTitle != null && mTitle.length() > 0) {
                    mTextViewTitle.setText(mTitle);
                }
            } else {
                mLayoutTop.setVisibility(View.GONE);
            }

            // refresh button 표시
            if (mIsShowRefresh) {
                mBtnRefresh.setVisibility(View.VISIBLE);
            } else {
                mBtnRefresh.setVisibility(View.GONE);
            }


            if (mIsShowControl) {
                initHistoryControls(mIsShowHistory);

                if (mIsShowClose) {
                    mBtnTopClose.setVisibility(View.VISIBLE);
                } else {
                    mBtnTopClose.setVisibility(View.GONE);
                }
            } else {
                initHistoryControls(false);
                mBtnTopClose.setVisibility(View.GONE);
            }


            if (mIsPC) {
                // Converts 50dp to pixels; for example, a screen density of 3 gives 150 px.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
                mBtnLayout.setPadding(0, 0, 0, height);
            } else {
                mBtnLayout.setPadding(0, 0, 0, 0);
            }

        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * 팝업의 버튼 클릭 처리
     *
     * @param view Control button view
     */
    @Override
    public void onClick(View view) {
        // Reports the click through GAOnClickListener, then acts on the id of the view that was
        // clicked.
        try {
            GAOnClickListener.onClick(view);
            if (view.getId() == mBtnTitleClose.getId()) {
                // The title close button loads the cancelUrl first and then hides the popup. The
                // top close button only hides it.
                if (!"".equals(mCloseUrl)) {
                    HBComponentManager.getInstance().loadUri(mCloseUrl);
                }
                SPopupBrowserManager.getInstance().hideBrowser(null);

            } else if (view.getId() == mBtnTopClose.getId()) {
                SPopupBrowserManager.getInstance().hideBrowser(null);

            } else if (view.getId() == mBtnPrev.getId()) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    // With no back history, the previous button closes the popup.
                    SPopupBrowserManager.getInstance().hideBrowser(null);
                }
            } else if (view.getId() == mBtnNext.getId()) {
                if (mWebView != null && mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            } else if (view.getId() == mBtnTop.getId()) {
                if (mWebView != null) {
                    mWebView.scrollTo(0, 0);
                }
            }

        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * android os에서 지정된 back key로 눌렀을 때 처리
     */
    public void processBackEvent() {
        // Back steps through WebView history first and closes the popup only when no history
        // remains.
        try {
            if (!mBlockBackKey) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    SPopupBrowserManager.getInstance().hideBrowser(null);
                }
            }
        } catch (Exception ex) {
            Trace.e("Shop-SPopupBrowser", ex);
        }
    }

    /**
     * Ignored until initWebView has created or adopted a WebView.
     */
    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Runs script as a javascript: URL. Text without that prefix gets it added plus a trailing
     * semicolon, so foo() becomes javascript:foo();. A null script or a missing WebView is
     * ignored.
     */
    public void loadScript(String script) {
        if (script == null) {
            return;
        }
        if (mWebView != null) {
            if (!script.startsWith("javascript:")) {
                mWebView.loadUrl("javascript:" + script + ";");
            } else {
                mWebView.loadUrl(script);
            }
        }
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void stop() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    public void scrollToTop() {
        if (mWebView != null) {
            mWebView.scrollTo(0, 0);
        }
    }

    /**
     * Returns true only when a WebView exists and had forward history to move to.
     */
    public boolean goForward() {
        boolean ret = false;

        if (mWebView != null && mWebView.canGoForward()) {
            mWebView.goForward();
            ret = true;
        }

        return ret;
    }

    public boolean goBack() {
        boolean ret = false;

        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        }

        return ret;
    }

    /**
     * Widens layout_popup by 50dp for each depth level, so depth 2 adds 100dp converted to pixels,
     * and stores depth for the exit handler. Each call adds to the width already set.
     */
    public void setDepth(int depth) {
        View view = findViewById(R.id.layout_popup);
        int offsetValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
        view.getLayoutParams().width += offsetValue * depth;
        this.depth = depth;
    }

    /**
     * Hands the current WebView to RecycleUtil. The exit animation calls this only for a WebView
     * that is not cached.
     */
    public void destroyWebView() {
        RecycleUtil.destroyWebView(mWebView);
    }

    /**
     * Returns the content WebView, or null before initWebView has run.
     */
    public WebView getWebView() {
        return mWebView;
    }

    public View getNativeView() {
        return mNativeView;
    }
}
