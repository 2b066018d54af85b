package com.skplanet.renvadex.global.intro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.braterex.video11st.lite.view.TextureMovieView;
import com.braterex.video11st.lite.view.TextureRealTimeMovieView;
import com.google.android.gcm.GCMRegistrar;
import com.quavifen.api.Property;
import com.bralerex.Pokemon;
import com.cysanix.abtest.ABTest;
import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.activity.PaymentActivity;
import com.skplanet.renvadex.global.ads.AdsManager;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.baidu.BaiduRegister;
import com.skplanet.renvadex.global.baidu.Utils;
import com.skplanet.renvadex.global.contact.Contact;
import com.skplanet.renvadex.global.contact.ContactView;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.deals.moviepopup.VideoUtil;
import com.skplanet.renvadex.global.fragment.MainFragment;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.fragment.MainWebViewFragment;
import com.skplanet.renvadex.global.global.anim.MoveAnimationForTabOrder;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.gnb.GnbMode;
import com.skplanet.renvadex.global.gnb.GnbTop;
import com.skplanet.renvadex.global.jimun.Jimun;
import com.skplanet.renvadex.global.keypad.KeyPadManager;
import com.skplanet.renvadex.global.location.GpsManager;
import com.skplanet.renvadex.global.openmenu.OpenMenuManager;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.snslogin.SNSLogin;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellSnapshotSmartOption;
import com.skplanet.renvadex.global.subfragment.view.TabOrderView;
import com.skplanet.renvadex.global.test.DebugConsole;
import com.skplanet.renvadex.global.test.TestActivity;
import com.skplanet.renvadex.global.toc11.Toc11Manager;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.tracker.RakeTracker;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.util.LanguageConfigChanger;
import com.skplanet.renvadex.global.util.UrlCheckUtil;
import com.skplanet.renvadex.global.util.UserHabitUtil;
import com.skplanet.renvadex.global.view.MainViewPager;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.renvadex.global.walkthrough.WalkThroughActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.activity.HBBaseActivity;
import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.hybrid.preload.SPreloadManager;
import skt.tmall.mobile.hybrid.util.HBLayoutUtil;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBConfigManager;
import skt.tmall.mobile.manager.SplashManager;
import skt.tmall.mobile.manager.SubToolBarManager;
import skt.tmall.mobile.manager.UpdateManager;
import skt.tmall.mobile.network.NetworkUtil;
import skt.tmall.mobile.network.RequestUtil;
import skt.tmall.mobile.photo.PhotoSelector;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.push.PushAPIUtil;
import skt.tmall.mobile.push.PushCommonUtil;
import skt.tmall.mobile.push.PushManager;
import skt.tmall.mobile.push.domain.PushContentsData;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

/**
 * Activity that hosts the main pager, the splash overlay and the launch-intent routing; it
 * publishes itself through the static instance field so that code running in callbacks and other
 * classes can reach the live screen.
 */
public class Intro extends HBBaseActivity {

    /**
     * Set at the start of onCreate; finishIntro, initGCM, showRecentViewButton,
     * loginCheckAndCallback and onActivityResult go through this field rather than this, so they
     * act on the newest activity if several were created.
     */
    public static Intro instance = null;

    ViewGroup nativePart;

    /**
     * Created by the registration receiver when it sees a success code, cleared in the task's
     * onPostExecute, and cancelled in destroyGCM if still running when the activity is destroyed.
     */
    private PushRegisterTask mPushRegisterTask = null; // GCM 등록 AsyncTask
    private boolean mExitFlag = false; // 종료 2번 클릭 여부 체크하는 플래그.
    private Handler mExitHandler = new Handler(); // 종료 2번 클릭시 2초안에 클릭하도록 체크하는 핸들러.
    private String mPushAgreeUrl = null; // push 수신 동의 URL
    /**
     * Held so initGCMRegisterReceiver and destroyGCM can unregister it; at most one receiver from
     * this class is registered at a time because each registration first removes the previous one.
     */
    private BroadcastReceiver mGCMRegisterReceiver = null; // PushReceiver
    /**
     * Stays null until initLayout runs; release and afterBackgroundTask use it as the view that
     * owns the delayed lazyWork runnable.
     */
    private ViewGroup mRootLayout = null;
    /**
     * Reset to false when startBackgroundTask begins and set true at the end of
     * afterBackgroundTask; finishIntro, onResume, onBackPressed and sendDeapLinkTrackAfterKeyTmall
     * all branch on it, so it marks the point where the main layout and preload data are usable.
     */
    boolean afterBackgroundTaskFinished = false;
    /**
     * Kept as a field so release can remove the pending callback from mRootLayout before it fires
     * on a screen that is being torn down.
     */
    Runnable lazyJobRunnable = null;
    /**
     * Set by initGCM when the walkthrough has not been finished yet; onResume then shows the push
     * consent popup once and clears the flag.
     */
    private boolean shouldShowPushAgreePopup = false;
    /**
     * URL parked by sendDeapLinkTrackAfterKeyTmall while the background task is still running;
     * only the latest one is kept, and updateDeviceAndInitGCM replays and clears it after the
     * device update.
     */
    String deapLinkTrackUrlForAfterKeyTmall = null;
    /**
     * Accumulates failure descriptions separated by " / " during one run of the background task;
     * it is cleared at the start of each run and becomes the message passed to
     * alertFailtoInitializeBackgroundTask and on to GA.
     */
    String reason = "";

    /**
     * Splash overlay attached to the window decor view; it stays null when the launch is a
     * high-pass deep link and is set back to null once finishIntro removes it.
     */
    ViewGroup introView = null;

    public boolean paused = false;
    /**
     * Initialised to the creation time in onCreate and refreshed on every onPause; onResume
     * compares against it to decide whether five hours have passed since the last pause.
     */
    public long lastPauseTime = -1;

    /**
     * 푸시 딥링크 통계는 updateDevice 이후에 보내기 위해 저장해 둔다.
     */
    String lazyDealLinkPushMsgType = null;
    String lazyDealLinkPushMsgId = null;
    String lazyDealLinkPushAppXsiteCd = null;

    /**
     * Page to open after a successful login; onActivityResult reads it once and clears it on every
     * result it handles.
     */
    String nextUrl = null;
    /**
     * Callback stored by loginCheckAndCallback; onActivityResult takes and clears it on every
     * result and invokes it only for request 79 with result 200.
     */
    LoginCallback loginCallback = null;

    ValueCallback mUploadMessage = null;

    /**
     * Records where the launch came from before the URL is loaded: UTM parameters and product or
     * via-URL stamps go to the GA stamp manager, then one app-start event is chosen by UTM
     * presence or by the referrer's scheme; the inner try keeps stamp failures from stopping the
     * event.
     */
    public void sendDeapLinkTrackBefore(final String urlAll) {
        try {
            Uri uri = Uri.parse(urlAll);
            String url = urlAll;

            try {
                String utmSource = uri.getQueryParameter("utm_source");
                String utmMedium = uri.getQueryParameter("utm_medium");

                // For the app's own scheme the target page is the url query parameter, so that is
                // the value classified below, while urlAll still carries the UTM parameters of the
                // outer link.
                if (url.startsWith("gelevenst://")) {
                    url = uri.getQueryParameter("url");
                }

                // The content key joins source and medium with a slash, for example
                // utm_source=news and utm_medium=mail give "news/mail".
                if (utmSource != null) {
                    GALastStampManager.getInstance().getCurrentStamp().setContentKey(utmSource + "/" + utmMedium);
                }

                // Product pages are stamped with a fixed deep-link label and the stamp is stored
                // under the page's prdNo so later product tracking can find it; any other page has
                // its URL, stripped of automatic parameters, saved as the via URL instead.
                if (Defines.isProductUrl(url)) {
                    GALastStampManager.getInstance().getCurrentStamp().justFromContent("딥링크");
                    String prdNo = Uri.parse(url).getQueryParameter("prdNo");
                    GALastStampManager.getInstance().snapshot(prdNo, GALastStampManager.getInstance().getCurrentStamp().copy());
                } else {
                    GALastStampManager.getInstance().getCurrentStamp().setFromContent("딥링크");
                    String removeQueryUrl = GATracker.removeAutoParameter(url);
                    GALastStampManager.getInstance().getCurrentStamp().setVialUrl(removeQueryUrl);
                    GATracker.saveViaUrlHttp(removeQueryUrl, GALastStampManager.getInstance().getCurrentStamp());
                }
            } catch (Exception e) {
                Trace.e(e);
            }

            // The host of the referring page is passed along as the launch source when no UTM
            // parameters are present.
            Uri referrer = PaymentActivity.getReferrer(this);
            String host = null;
            if (referrer != null && referrer.getScheme() != null) {
                host = referrer.getHost();
            }

            // UTM parameters take priority: when utm_source exists the referrer is not inspected
            // for the event type.
            if (uri.getQueryParameter("utm_source") != null) {
                GATracker.sendAppStartFromEvent(urlAll, host);
            } else {
                // A web referrer means the link was opened from a browser page; a loadurl wrapper
                // reports its inner url with the deep-link label, any other URL is reported whole
                // as http_hooking, both with the referrer host.
                if (referrer != null && referrer.getScheme() != null && referrer.getScheme().startsWith("http")) {
                    if(urlAll.startsWith("gelevenst://loadurl")){
                        String subUrl = uri.getQueryParameter("url");
                        GATracker.sendAppStartFromEvent(subUrl, "unknown_web", "unknown", "딥링크", referrer.getHost(), "unknown",  null, "unknown");
                    }else{
                        GATracker.sendAppStartFromEvent(urlAll, "unknown_web", "unknown", "http_hooking", referrer.getHost(), "unknown",  null, "unknown");
                    }
                } else if (referrer != null && referrer.getScheme() != null && referrer.getScheme().startsWith("android-app")) {
                    // 앱에서 넘어온 경우는 보내지 않는다.
                } else {
                    // No referrer, or a referrer with no scheme or an unrecognised one, falls back
                    // to the two-argument event with whatever host was found.
                    GATracker.sendAppStartFromEvent(urlAll, host);
                }
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * 딥링크에 XSITE 가 있으면 XSITE_REF 및 addValues 를 서버에 전달한다.
     * 백그라운드 작업이 끝나기 전이면 나중에 보내도록 저장해 둔다.
     */
    public void sendDeapLinkTrackAfterKeyTmall(String url) {
        // Before the background task finishes the URL is only stored, overwriting any earlier one;
        // updateDeviceAndInitGCM calls this method again later with the stored value.
        if (!this.afterBackgroundTaskFinished) {
            this.deapLinkTrackUrlForAfterKeyTmall = url;
        } else {
            // Clearing the parked URL here keeps the deferred replay from sending the same XSITE
            // twice.
            this.deapLinkTrackUrlForAfterKeyTmall = null;
            try {
                final Uri uri = Uri.parse(url);
                // Only links carrying an XSITE parameter produce a request; other links are
                // ignored here.
                if (uri.getQueryParameter("XSITE") != null) {
                    final String XSITE = uri.getQueryParameter("XSITE");
                    // The request is issued from a new thread so the caller, which may be the UI
                    // thread, does not wait on it.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                String pixelUrl = "http://m.shop.example/MW/App/generateXsite.tmall?XSITE_REF=" + XSITE;

                                // In debug builds a toast is shown; it is posted to the main
                                // looper because this code runs on the worker thread.
                                if (Trace.isDebug) {
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "XSITE_REF", Toast.LENGTH_LONG).show();
                                        }

                                    });
                                }

                                if (uri.getQueryParameter("addValues") != null) {
                                    // addValues is URL-encoded in UTF-8 so it travels as one query
                                    // value, for example "a=b&c" becomes "a%3Db%26c" rather than
                                    // adding a stray parameter.
                                    pixelUrl = pixelUrl + "&addValues=" + URLEncoder.encode(uri.getQueryParameter("addValues"), "utf-8");
                                }
                                RequestUtil.request(Intro.this, pixelUrl, null, "utf-8", true);
                            } catch (Exception e2) {
                                Trace.e("Shop-MainActivity", e2);
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                Trace.e(e);
            }
        }
    }

    /**
     * Entry point of the startup chain; release runs before super.onCreate so singletons left by
     * an earlier instance are cleared before the base activity and component manager are set up,
     * and the high-pass decision is made before any layout is built because it controls whether
     * the splash is shown at all.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        GATracker.performanceTimeCheck();

        // instance must be set first because release, the component manager and later callbacks
        // reach the activity through it.
        instance = this;
        // Starting the pause clock at creation means the first onResume does not trigger the
        // five-hour device update.
        lastPauseTime = System.currentTimeMillis();
        ((Mobile11stApplication) this.getApplication()).initApplicationOnlyFor11st();
        Mobile11stApplication.printTimeStamp("MainActivity.release start");
        release();
        Mobile11stApplication.printTimeStamp("MainActivity.release end");

        Mobile11stApplication.printTimeStamp("MainActivity.onCreate start");
        super.onCreate(savedInstanceState);
        // The component manager needs the activity before any layout or browser is created.
        HBComponentManager.getInstance().setActivity(Intro.this);

        Mobile11stApplication.isTablet = HBLayoutUtil.isTablet(this);

        VideoUtil.init(this);
        FlexScreen.init(this);

        // WebView USB debugging is turned on only when the stored debug preference equals 1.
        TestActivity.isWebViewUsbDebugOn = (UtilSharedPreferences.getInt(Intro.this, "INT_DEBUG_WEBVIEW_USB", 0) == 1) ? true : false;

        // check high pass deep link
        try {
            // Decides whether this launch is a high-pass deep link, which skips the splash and
            // shows the target page directly.
            if (getIntent() != null && getIntent().getData() != null) {

                // Launches replayed from the recent-apps list carry the old intent data; they are
                // skipped so a previously opened link is not treated as a fresh deep link.
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                    String dataString = String.valueOf(getIntent().getData());

                    // A plain http link becomes the high-pass target as it stands.
                    if(dataString.startsWith("http")){
                        from11toc = false;
                        HBComponentManager.getInstance().activeHighPassDeepLink(dataString);
                    }else if(dataString.startsWith("gelevenst://loadurlFrom11Toc?url=")){
                        from11toc = true;
                        HBComponentManager.getInstance().inactiveHighPassDeepLink();
                    }
                    else if (dataString.startsWith("gelevenst://loadurl")) {
                        from11toc = false;
                        String appLink = Uri.parse(dataString).getQueryParameter("url");
                        if (appLink != null && !appLink.startsWith("app://gopage")
                                && !appLink.startsWith("app://habitscreenshot")
                                && isLoadableDeepLinkUrl(appLink)) {
                            HBComponentManager.getInstance().activeHighPassDeepLink(appLink);
                        }
                    } else {
                        HBComponentManager.getInstance().inactiveHighPassDeepLink();
                    }
                }
            }
        } catch (Exception e) {
            Trace.e(e);
        }

        // A push message activity still open from an earlier notification is finished so it does
        // not remain on top of the new main screen.
        if (PushManager.getInstance().getPushMessageActivity() != null) {

            if (PushManager.getInstance().getPushMessageActivity().isFinishing() == false) {
                PushManager.getInstance().getPushMessageActivity().finish();
            }
        }

        Mobile11stApplication.printTimeStamp("MainActivity.initIntroLayout start");
        // Adds the splash overlay unless this is a high-pass launch.
        initIntroLayout();
        Mobile11stApplication.printTimeStamp("MainActivity.initIntroLayout finished");

        // High-pass launches build the main layout right away instead of waiting for
        // afterBackgroundTask, which skips initLayout in that case.
        if (HBComponentManager.getInstance().isHighPassDeepLink()) {
            initLayout();
        }


        //baidu push
        {
            // Starts Baidu push with the api_key read from the app's metadata; its registration
            // result arrives through the receiver set up in initGCMRegisterReceiver.
            com.baidu.android.pushservice.PushManager.startWork(getApplicationContext(),
                    0,
                    Utils.getMetaValue(this, "api_key"));
        }

        // The background task is started before the intro thread; finishIntro needs both to finish
        // before the splash can be removed.
        startBackgroundTask();
        // Keeps the splash up for at least 1500 ms on normal launches and none for high-pass ones,
        // then clears introThread on the UI thread and calls finishIntro; if the background task
        // has not finished yet, that call leaves the splash in place and afterBackgroundTask
        // removes it later.
        introThread = new Thread(new Runnable() {
            public void run() {
                try {
                    if (HBComponentManager.getInstance().isHighPassDeepLink() == false) {
                        Thread.sleep(1500);
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {

                            introThread = null;
                            finishIntro();
                            Mobile11stApplication.printTimeStampWithout("finishIntro");
                        }
                    });
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
        introThread.setName("introThread");
        introThread.start();

        Mobile11stApplication.printTimeStamp("MainActivity.onCreate finished");

        try {
            // The Facebook SDK and deferred app-link lookup are used only from API 15 upward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                FacebookSdk.sdkInitialize(this.getApplicationContext());

                AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        //process applink data
                        if (appLinkData != null) {
                            try {
                                String url = appLinkData.getTargetUri().toString();
                                if (url != null) {

                                    // A deferred link in the app's own scheme is relayed as a new
                                    // VIEW intent so it goes through the normal deep-link path,
                                    // and the install is marked as fresh for GA.
                                    if (url.startsWith("gelevenst://")) {
                                        Intent intentScheme = new Intent(Intent.ACTION_VIEW);
                                        intentScheme.addCategory(Intent.CATEGORY_DEFAULT);
                                        intentScheme.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intentScheme.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intentScheme.setData(Uri.parse(url));
                                        startActivity(intentScheme);

                                        GATracker.setJustInstalled(true);
                                    }
                                }
                            } catch (Exception e) {
                                Trace.e(e);
                            }
                        }
                    }
                });
            }

            RakeTracker.init(Intro.this);

            // User-habit recording starts in debug builds, or on KitKat and later when
            // DeviceIdUtilRenvadex.getAB(this, 10) returns 1.
            if (Trace.isDebug || (1 == DeviceIdUtilRenvadex.getAB(this, 10) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                UserHabitUtil.getInstance().start(this);
            }

        } catch (Exception e) {
            Trace.e(e);
        }

        // Loads saved GA stamps; onStop flushes them back.
        GALastStampManager.getInstance().loadStamps();
    }

    /**
     * Fetches the preload configuration on a worker thread; on success it registers the push
     * receiver and posts afterBackgroundTask to the UI thread, on failure it asks the notice
     * endpoint whether the server is in maintenance and shows either the maintenance notice or the
     * network failure alert, both of which end the activity when confirmed.
     */
    public void startBackgroundTask() {


        // Reset before the thread starts so onResume and the back key treat the screen as still
        // loading until afterBackgroundTask sets it again.
        afterBackgroundTaskFinished = false;
        Thread backgroundTaskThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each run starts with an empty failure description.
                reason = "";
                Exception failure;
                // preload를 얻어온다.

                try {
                    try {
                        // The HTML preload source is tried first; data that loads but fails
                        // validation is treated the same as a load error.
                        SPreloadManager.getInstance().loadPreloadJsonHtml(getApplicationContext());
                        if (!PreloadData.getInstance().isDataValidate()) {
                            throw new Exception("Preload Data is not validate.");
                        }
                    } catch (Exception e) {

                        reason += e.toString() + " / ";

                        Trace.e(e);

                        // Release builds fail straight away; only debug builds try the JSP preload
                        // source as a second chance.
                        if (!Trace.isDebug) {
                            throw new Exception("Preload Data is not validate.");
                        }
                        SPreloadManager.getInstance().loadPreloadJsonJsp(getApplicationContext());
                        if (!PreloadData.getInstance().isDataValidate()) {
                            throw new Exception("Preload Data is not validate.");
                        }
                    }

                    // GCM 리시버 등록 후 화면 구성
                    initGCMRegisterReceiver();

                    // Layout work must run on the UI thread, so afterBackgroundTask is posted
                    // rather than called here.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            afterBackgroundTask();
                        }
                    });
                    // Returning skips the maintenance check, which is only for the failure path
                    // below.
                    return;
                } catch (Exception e) {
                    failure = e;
                }

                reason += failure.toString() + " / ";
                Trace.e("Shop-MainActivity", failure);

                // 서버 점검 체크를 한다.
                String urlNoticeInfo = Defines.getURL("URL_NOTICE");
                // The notice endpoint answers with serverStatus, a start and end time in
                // yyyyMMddHHmmss form, a notice URL and a message.
                StringRequest request = new StringRequest(urlNoticeInfo, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Maintenance is shown only when serverStatus is "N" and the current
                            // time lies strictly between startDt and endDt; a status of "N"
                            // outside that window, or a time string that fails to parse, leads to
                            // the failure alert instead.
                            boolean isMaintainance = "N".equals(jo.optString("serverStatus"));
                            String startDt = jo.optString("startDt");
                            String endDt = jo.optString("endDt");
                            final String notceUrl = jo.optString("noticeUrl");
                            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
                            Date startDate = sf.parse(startDt);
                            Date endDate = sf.parse(endDt);

                            long now = System.currentTimeMillis();

                            if (isMaintainance && startDate.getTime() < now && now < endDate.getTime()) {
                                String content = jo.optString("content");
                                AlertUtil alert = new AlertUtil(Intro.this, content);
                                alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Confirming the maintenance notice opens the notice URL
                                        // in a viewer when one was given, then closes this
                                        // activity either way.
                                        if (notceUrl != null && !"".equals(notceUrl)) {
                                            Uri uri = Uri.parse(notceUrl);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        }

                                        finish();
                                    }
                                });
                                // The dialog is not shown if the activity is already finishing,
                                // since showing it then would target a window that is going away.
                                if (!Intro.this.isFinishing()) {
                                    alert.show(Intro.this);
                                }
                            } else {
                                //서비스 점검도 아니다.
                                alertFailtoInitializeBackgroundTask(reason + "ShouldMaintainance");

                            }
                        } catch (Exception e) {
                            Trace.e(e);
                            // The failure message is tagged with the parsing exception so GA shows
                            // why the notice check failed.
                            alertFailtoInitializeBackgroundTask(reason + "Exception " + e.toString());


                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                        // A failed notice request also ends in the failure alert, tagged so GA can
                        // tell it apart from the other failure paths.
                        alertFailtoInitializeBackgroundTask(reason + "NoticeInfoVolleyFail");

                    }
                });
                // Volley delivers both listeners on the main thread, so the dialogs above are
                // created on the UI thread.
                VolleyInstance.getInstance().getRequestQueue().add(request);
            }

        });
        backgroundTaskThread.setName("startBackgroundTask");
        backgroundTaskThread.start();
    }

    /**
     * Runs on the UI thread once preload data is valid; it warms the first web page, builds the
     * layout and hybrid component, schedules lazyWork, and finally marks the background task
     * finished and tries to remove the splash.
     */
    public void afterBackgroundTask() {
        try {
            // Gnb 타입을 정한다.
            HBComponentManager.getInstance().setGnbType();


            Mobile11stApplication.printTimeStamp("MainActivity.afterBackgroundTask start");
            // Only pager position 0 is warmed: a web page there, or the first child of a multiple
            // page there; for example a pager of [multiple with children web then native, native]
            // caches only the first child's url.
            JSONArray pagerArray = PreloadData.getInstance().getPager();
            for (int i = 0; i < pagerArray.length(); i++) {
                JSONObject item = pagerArray.optJSONObject(i);
                String type = item.optString("type");


                //web로드를 미리해준다.
                if ("web".equals(type) && i == 0) {

                    Mobile11stApplication.printTimeStamp("MainActivity.afterBackgroundTask loadWebViewCache call");
                    MainWebViewFragment.loadWebViewCache(Intro.this, item.optString("url"));

                }
                //multiple 중 첫번째가 web일때

                else if ("multiple".equals(type) && i == 0) {
                    JSONArray childs = item.optJSONArray("child");
                    for (int j = 0; j < childs.length(); j++) {
                        JSONObject child = childs.optJSONObject(j);
                        String childtype = child.optString("type");
                        // The repeated i == 0 test and j == 0 limit this to the first child of the
                        // first page.
                        if ("web".equals(childtype) && i == 0 && j == 0) {

                            MainWebViewFragment.loadWebViewCache(Intro.this, child.optString("url"));

                        }
                    }
                }
            }

            //각 레이아웃을 셋팅한다.
            if (!HBComponentManager.getInstance().isHighPassDeepLink()) {
                // High-pass launches already built the layout in onCreate, so calling initLayout
                // again would replace the visible page.
                initLayout();
            }
            Mobile11stApplication.printTimeStamp("MainActivity.initLayout");
            Trace.i("Shop-MainActivity", "initLayout");

            // The hybrid component needs the views created by initLayout, so it comes after it.
            initHybridComponent();
            Mobile11stApplication.printTimeStamp("MainActivity.initHybridComponent");

            lazyJobRunnable = new Runnable() {
                @Override
                public void run() {
                    lazyWork();
                }
            };
            // lazyWork runs two seconds later on the root layout's queue; release removes it if
            // the screen is rebuilt first.
            mRootLayout.postDelayed(lazyJobRunnable, 2000);

            if (!HBComponentManager.getInstance().isHighPassDeepLink()) {
                SubToolBarManager.getInstance().hideSubToolBar(Intro.this);
            }

            // The flag must be set before finishIntro, which refuses to remove the splash without
            // it.
            afterBackgroundTaskFinished = true;
            finishIntro();
        } catch (Exception e) {
            Trace.e(e);
        }

    }

    /**
     * Checks the app version on a worker thread and then continues with lazyWorkPart2 in three
     * cases: checkUpdate returns false, the user chooses later in the update dialog, or any step
     * throws; when checkUpdate returns true and the user never chooses later, the rest of the
     * chain does not run from here.
     */
    public void lazyWork() {

        // app version 체크 및 upgrade. - 배경작업 으로 뺀다.
        Thread appVersionThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // A missing result makes versionInfo null, which throws inside the UI runnable
                    // and so still reaches lazyWorkPart2 through the catch.
                    final JSONObject versionInfo = UpdateManager.getInstance().loadAppVersion(Intro.this.getApplicationContext());

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                if (!UpdateManager.getInstance().checkUpdate(Intro.this, versionInfo.optJSONObject("versionInfo"),
                                        new UpdateManager.OnClickLaterCallback() {
                                            @Override
                                            public void onClickLater() {

                                                //나중에 한다고 하면 바로 실행.
                                                lazyWorkPart2();
                                            }
                                        }))
                                {
                                    //업데이트 진행 할 필요가 없다.
                                    lazyWorkPart2();
                                }
                            } catch (Exception e) {
                                Trace.e("TAG", e);

                                lazyWorkPart2();
                            }
                        }
                    });
                } catch (Exception e) {
                    Trace.e("TAG", e);
                    lazyWorkPart2();
                }
            }
        });
        appVersionThread.setName("lazyWork");
        appVersionThread.start();

    }

    /**
     * Posts to the UI thread because it can be called from the version-check worker thread as well
     * as from UI callbacks.
     */
    public void lazyWorkPart2() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sets the shared API property defaults to plain HTTP on port 80 with the host
                    // from resources before later requests use them.
                    Property property = Property.getDefaultInstance();
                    property.setProtocol("http");
                    property.setHost(getResources().getString(R.string.quavifen_api_host));
                    property.setPort(80);


                    // showPermissionAgreeBelowM returns false, so the device update and push setup
                    // run here.
                    if (!showPermissionAgreeBelowM()) {
                        updateDeviceAndInitGCM();
                    }


                    // Seasonal splash images are prepared from the preload JSON only above API 10,
                    // matching the check in initIntroLayout.
                    if (Build.VERSION.SDK_INT > 10) {
                        SplashManager.getInstance().initSplashImages(getApplicationContext(), PreloadData.getInstance().getPreloadJson());
                    }
                } catch (Exception e) {
                    Trace.e("TAG", e);
                }
            }
        });
    }

    /**
     * Non-null while the minimum splash time is running; finishIntro removes the splash only after
     * this has been set back to null.
     */
    Thread introThread;

    /**
     * Puts the splash on the window decor view so it stays above the content that initLayout sets
     * later; with a seasonal image it shows the seasonal slot and mark and starts the delayed
     * spinner, otherwise it shows the default slot.
     */
    private void initIntroLayout() {
        if (HBComponentManager.getInstance().isHighPassDeepLink() == false) {
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            introView = (ViewGroup) getLayoutInflater().inflate(R.layout.intro_splash, null);
            decor.addView(introView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView mIntroImageView = (ImageView) introView.findViewById(R.id.intro_image);
            introView.findViewById(R.id.intro_progress).setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT > 10 && SplashManager.getInstance().setSeasonalImageIfNeeded(Intro.this, mIntroImageView)) {
                introView.findViewById(R.id.image_slot_1).setVisibility(View.GONE);
                introView.findViewById(R.id.image_slot_5).setVisibility(View.VISIBLE);
                introView.findViewById(R.id.intro_season_mark).setVisibility(View.VISIBLE);

                startCircleProgress();

            } else {
                introView.findViewById(R.id.image_slot_1).setVisibility(View.VISIBLE);
                introView.findViewById(R.id.image_slot_5).setVisibility(View.GONE);
                introView.findViewById(R.id.intro_season_mark).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the spinner hidden for the first 2000 ms and shows it only if the splash lasts that
     * long; the delayed runnable still runs after the splash is removed, and any error from it is
     * only logged.
     */
    public void startCircleProgress() {
        final ProgressBar progress = (ProgressBar) introView.findViewById(R.id.intro_progress);
        progress.setVisibility(View.GONE);
        progress.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    progress.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        }, 2000);
    }

    /**
     * Called by both the intro thread and afterBackgroundTask; the splash is removed only when it
     * still exists, the background task finished and introThread is null, while the cart count
     * update and walkthrough check run on every call.
     */
    private void finishIntro() {
        try {
            if (introView != null && afterBackgroundTaskFinished && introThread == null) {
                ((ViewGroup) introView.getParent()).removeView(introView);
                introView = null;
                // From Lollipop on, the status bar is given a solid colour once the splash is
                // gone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.parseColor("#d02a38"));
                }
            }

            updateGnbCartCount();

            // The walkthrough is started only until its preference is set and only once preload
            // data exists; it uses request code 1000, whose result 1001 onActivityResult treats as
            // a locale change.
            if (!UtilSharedPreferences.getBoolean(instance, "BOOLEAN_WALK_THROUGH", false) &&
                    PreloadData.getInstance().getPreloadJson() != null) {
                Intent intent = new Intent(instance, WalkThroughActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                instance.startActivityForResult(intent, 1000);
            }
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }


    /**
     * Resets shared singletons and session state so a new activity does not inherit browsers,
     * caches, cookies or login flags from an earlier one; onCreate calls it before super.onCreate.
     */
    public void release() {

        // On a fresh activity mRootLayout is still null, so there is no pending lazyWork to
        // remove.
        if (mRootLayout != null) {
            mRootLayout.removeCallbacks(lazyJobRunnable);
        }

        HBComponentManager.getInstance().releaseBrowser();
        SPopupBrowserManager.getInstance().destroy();

        DebugConsole.getInstance(this).destroy();

        // Clearing the preload JSON forces this activity to use the data its own background task
        // loads.
        PreloadData.getInstance().setPreloadJson(null);

        MainWebViewFragment.clearWebViewCache();
        MainNativeFragment.clearCache();

        OpenMenuManager.getInstance().destory();

        try {
            // The cookie sync manager is created before session cookies are removed, so web pages
            // start a new session, and the auth state is reset with them.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeSessionCookie();
            ProductCellSnapshotSmartOption.getInstance().reset();
            Auth.getInstance().resetAuth19();
            Auth.getInstance().loginStatusChanged();
            KeyPadManager.release();
            RakeTracker.sessionId = null;
            GATracker.clearUserTypingKeyword();

            SubToolBarManager.getInstance().release();

            // 앱 쪽의 캐시된 XSITE 정보를 클리어한다.
            Auth.getInstance().resetCachedXSITE();

            HBComponentManager.getInstance().releaseComponents();
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, the pay plugin is notified, configuration is saved and push
        // resources are released through destroyGCM.
        super.onDestroy();
        try {
            Jimun.getInstance().getElevenPayPlugin().onDestroy();
            HBConfigManager.getInstance().saveConfigrations(getApplicationContext());
            destroyGCM();
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 권한을 확인하고, 없으면 요청한 뒤 callback 으로 결과를 알려준다.
     * Android 6.0 미만에서는 Preference 값으로 동의 여부를 관리한다.
     * (key : 실제 권한명, value : Preference key 값)
     *
     * @param strPermissions    부여 받을 사용자 권한
     * @param requestPermission 권한 획득 후처리 callback
     */
    public boolean requestPermissionsAndCallback(String[] strPermissions, final RequestPermissionCallback requestPermission) {
        // Returns false only when a runtime permission request is pending on API 23 and up; in
        // every other case it returns true, even on older systems where the consent dialog is
        // still open and the callback fires later.
        boolean returnVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //OS version이 6.0 marshmallow 인지 판단
            boolean isAllgranted = true;
            // Only the permissions not yet granted are requested.
            List<String> requestPermissionList = new ArrayList<String>();

            for (int i = 0; i < strPermissions.length; i++) {
                if (this.checkSelfPermission(strPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    isAllgranted = false;
                    requestPermissionList.add(strPermissions[i]);
                }
            }

            //권한 없을때 requestpermission
            if (isAllgranted == false) {
                String[] requestPermissionArr = new String[requestPermissionList.size()];
                requestPermissionList.toArray(requestPermissionArr); //list를 array로 바꾸기
                // The callback is stored in a field because the system reports the result later
                // through onRequestPermissionsResult with request code 200.
                requestPermissionCallback = requestPermission;
                //결과는 onRequestPermissionsResult 에서 처리된다.
                this.requestPermissions(requestPermissionArr, 200);
                //권한이 부여 되지 않은 경우
                returnVal = false;
            } else {
                // When everything is already granted the callback runs before this method returns.
                requestPermission.onRequestPermisstion(true);
            }
        } else {
            // Below API 23 consent is tracked in preferences; both storage permissions share one
            // key, so agreeing once covers reading and writing.
            final List<String> permissionType = new ArrayList<String>();
            boolean isAllgranted = true;
            Map<String, String> permissionMap = new HashMap<String, String>();
            permissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION, "SPF_BLOW_M_PERMISSION_ACCESS_FINE_LOCATION");
            permissionMap.put(Manifest.permission.CAMERA, "SPF_BLOW_M_PERMISSION_CAMERA");
            permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE");
            permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE");
            permissionMap.put(Manifest.permission.READ_CONTACTS, "SPF_BLOW_M_PERMISSION_READ_CONTACTS");

            String permissionAgreeText = "";
            String popupSubText = "";
            for (String strPermission : strPermissions) {
                String preferenceKey = permissionMap.get(strPermission);

                // Each permission without stored consent adds its label to the dialog text, joined
                // by commas, and its explanation line to the sub text; for example camera then
                // contacts give the camera label followed by ", " and the contacts label.
                if (UtilSharedPreferences.getBoolean(getApplicationContext(), permissionMap.get(strPermission), false) == false) {//권한 있는지 true/flase
                    isAllgranted = false;
                    permissionType.add(preferenceKey);
                    if (StringUtils.isNotEmpty(permissionAgreeText))
                        permissionAgreeText += ", ";
                    if (StringUtils.isNotEmpty(permissionAgreeText))
                        popupSubText += "\n";
                    switch (strPermission) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            permissionAgreeText += "위치정보";
                            popupSubText += "배달 및 생활 플러스 서비스 내위치 사용시 필요합니다.";
                            break;
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            permissionAgreeText += "저장공간";
                            popupSubText += "포토 상품 리뷰와 쇼핑톡에서 필요합니다.";
                            break;
                        case Manifest.permission.READ_CONTACTS:
                            permissionAgreeText += "주소록";
                            popupSubText += "선물하기 대상 선정시에 필요합니다.";
                            break;
                        case Manifest.permission.CAMERA:
                            permissionAgreeText += "카메라";
                            popupSubText += "쇼핑톡 사진 공유 및 포토 상품 리뷰 작성시 필요합니다.";
                            break;
                    }
                }
            }

            if (isAllgranted == true) {
                requestPermission.onRequestPermisstion(true);
            } else {
                if (StringUtils.isNotEmpty(popupSubText))
                    popupSubText += "\\n\\n쇼핑몰App > 설정 > 권한관리 메뉴에서 동의를 철회하실 수 있습니다.";

                AlertUtil alert = new AlertUtil(this
                        , "쇼핑몰에서는 다음 권한들을 사용하오니,\\n허용해 주시기 바랍니다"
                        , permissionAgreeText);
                alert.setSubMessage(popupSubText);
                alert.setMessageGravity(Gravity.LEFT);
                alert.setSubMessageGravity(Gravity.LEFT);

                // Dismissing the dialog reports the permissions as not granted.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        try {
                            requestPermission.onRequestPermisstion(false);
                        } catch (Exception e) {
                            Trace.e(e);
                        }
                    }
                });

                // Approving stores consent for every preference key gathered above before
                // reporting success, so the next call skips the dialog for them.
                alert.setPositiveButton("승인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        for (String sharedPermissionKey : permissionType) {
                            UtilSharedPreferences.putBoolean(Intro.this, sharedPermissionKey, true);
                        }

                        requestPermission.onRequestPermisstion(true);
                    }
                });

                alert.setNegativeButton("허용안함", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission.onRequestPermisstion(false);
                    }
                });

                // The dialog can be cancelled, which goes through the cancel listener above.
                alert.setCancelable(true);

                alert.show(this);
            }
        }

        return returnVal;
    }

    /**
     * 권한 요청 결과를 callback 으로 전달한다.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        /*
         * grantResults PERMISSION_GRANTED(0) PERMISSION_DENIED(-1)
         */
        if (requestPermissionCallback != null) {
            // 요청이 취소되면 결과 배열이 비어 있으므로 허용되지 않은 것으로 본다.
            boolean isAllgranted = grantResults.length > 0;
            // An empty result array means the request was cancelled; otherwise any entry not
            // granted turns the combined result into false.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllgranted = false;
                }
            }

            if (isAllgranted == true) {
                requestPermissionCallback.onRequestPermisstion(true);
            } else {
                requestPermissionCallback.onRequestPermisstion(false);

            }
        }
        // The callback is cleared after each result so a later result cannot reach it again.
        requestPermissionCallback = null;
    }

    /**
     * Resumes cookie sync and the debug console, handles pending intents once the main layout can
     * take them, refreshes the device registration after long pauses, logs app activation and
     * shows a deferred push consent popup.
     */
    @Override
    protected void onResume() {
        super.onResume();


        try {
            paused = false;

            // Cookie sync runs only while the activity is in the foreground; onPause stops it.
            CookieSyncManager.getInstance().startSync();

            DebugConsole.getInstance(this).resume();

            // High-pass screens process intents right away; normal screens wait until
            // afterBackgroundTask has run, because initHybridComponent handles the first intents
            // itself.
            if (HBComponentManager.getInstance().isHighPassDeepLink()) {
                // if needs GA send tracking info.

                if (getIntent().getData() != null && String.valueOf(getIntent().getData()).startsWith("http") == true) {
                    // The content marker exists only after initLayout, so the event is sent only
                    // once the main layout is in place.
                    if (findViewById(R.id.main_content_marker) != null) {

                        Uri referrer = PaymentActivity.getReferrer(this);
                        String host = null;
                        String urlAll = String.valueOf(getIntent().getData());
                        if (referrer != null && referrer.getScheme() != null && referrer.getScheme().startsWith("http")) {
                            host = referrer.getHost();
                            GATracker.sendAppStartFromEvent(urlAll, "unknown_web", "unknown", "http_hooking", host, "unknown", null, "unknown");
                        } else if (referrer != null && referrer.getScheme() != null && referrer.getScheme().startsWith("android-app")) {

                        }

                    }
                }


                // checkIntentAll clears the intent data it loads, so resuming again does not
                // reload the same link.
                checkIntentAll();
            } else if (afterBackgroundTaskFinished) {

                checkIntentAll();
            }
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }

        // Auth code reaches the current activity through this static field.
        Auth.activity = this;

        try {
            // 마지막 pause 이후 5시간이 지난 경우에만 device를 업데이트한다.
            if ((System.currentTimeMillis() - lastPauseTime) > (5 * 1000 * 60 * 60)) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Uses the push keys stored by updateDeviceAndInitGCM; the call runs
                            // on its own thread.
                            PushAPIUtil.updateDevice(getApplicationContext(), Mobile11stApplication.gcmPushKey, Mobile11stApplication.baiduPushKey);
                        } catch (Exception e) {
                            Trace.e("Shop-MainActivity", e);
                        }
                    }
                }).start();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                AppEventsLogger.activateApp(this);

                // For logged-in users a status event with login 1 and push 0 is logged each time
                // the screen resumes.
                if (Auth.getInstance().isLogin()) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    Bundle parameters = new Bundle();
                    parameters.putInt("login", 1);
                    parameters.putInt("push", 0);
                    logger.logEvent("status", parameters);
                }
            }


            if (Jimun.getInstance().getElevenPayPlugin() != null) {
                Jimun.getInstance().getElevenPayPlugin().onResume();
            }
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }

        try {

            // The flag is cleared after showing so the popup appears once.
            if (shouldShowPushAgreePopup == true) {
                showPushAgreePopup();
                shouldShowPushAgreePopup = false;
            }

        } catch (Exception e) {
            Trace.e(e);
        }
    }

    @Override
    protected void onStop() {
        // 플러시한다.
        super.onStop();
        try {
            // Stamps and tracking queues are flushed when the screen leaves view so queued data is
            // written while the process is still alive.
            GALastStampManager.getInstance().flushStamps();
            RakeTracker.getRake().flush();
            Log20Tracker.flush();
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Records the pause time used by the five-hour check in onResume, stops cookie sync, and
        // pauses any playing video views.
        lastPauseTime = System.currentTimeMillis();
        CookieSyncManager.getInstance().stopSync();
        DebugConsole.getInstance(this).pause();
        paused = true;
        TextureMovieView.pauseActiveView();
        TextureRealTimeMovieView.pauseActiveView();
        try {
            // Trims the Volley cache for this context while the screen is in the background.
            VolleyInstance.getInstance().trimToSize(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                AppEventsLogger.deactivateApp(this);
            }

            ABTest.flush();

            Log20Tracker.flush();


            if (Jimun.getInstance().getElevenPayPlugin() != null) {
                Jimun.getInstance().getElevenPayPlugin().onPause();
            }

        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }

    /**
     * Push 등록 결과 receiver 를 등록한다.
     */
    protected void initGCMRegisterReceiver() {
        // Any earlier receiver is removed first so results are not handled twice.
        unregisterBRPushRegister();
        mGCMRegisterReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Result codes 200 and 1200 mean GCM or Baidu registration succeeded and start a
                // PushRegisterTask to send the key to the server; -201 shows a failure toast, and
                // -202 and 1201 are only logged.
                int resultCode = intent.getExtras().getInt("resultCode", 0);
                Trace.e("Shop-MainActivity", "GCM 등록요청 결과 : " + intent.toString() + " resultCode: " + resultCode);

                // google push 등록 처리
                if (resultCode == 200) {
                    Trace.e("Shop-MainActivity", "GCM 등록 성공.");
                    mPushRegisterTask = new PushRegisterTask(Intro.this);
                    mPushRegisterTask.execute();
                } else if (resultCode == -201) {
                    Trace.e("Shop-MainActivity", "GCM 등록 실패.");
                    Toast.makeText(context, R.string.gcm_register_failed, Toast.LENGTH_LONG).show();
                } else if (resultCode == -202) {
                    Trace.e("Shop-MainActivity", "GCM 등록 해제.");
                } else if (resultCode == 1200) {
                    Trace.e("Shop-MainActivity", "바이두 등록 성공.");
                    mPushRegisterTask = new PushRegisterTask(Intro.this);
                    mPushRegisterTask.execute();
                } else if (resultCode == 1201) {
                    Trace.e("Shop-MainActivity", "바이두 등록 실패.");
                }
            }
        };

        // Listens for the broadcast that push registration sends when it finishes.
        registerReceiver(mGCMRegisterReceiver, new IntentFilter(PushCommonUtil.REGISTER_RESULT_ACTION));
    }

    /**
     * push 등록 AsyncTask
     */
    class PushRegisterTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * A weak reference so a pending task does not keep the activity alive; it is null when
         * constructed without a context.
         */
        private final WeakReference<Context> contextReference; // Context weak reference
        public PushRegisterTask(Context context) {
            if (context != null) {
                contextReference = new WeakReference<Context>(context);
            } else {
                contextReference = null;
            }
        }

        /**
         * Sends the GCM and Baidu keys, read once before the loop, up to three times; the first
         * try always runs, later ones stop if the activity is finishing, and success means an
         * errCode of "0" in the response.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // 푸시키 등록을 최대 3번까지 시도한다.
            if (contextReference != null) {
                Context context = contextReference.get();
                String gcmPushKey = GCMRegistrar.getRegistrationId(context);
                String baiduPushKey = BaiduRegister.getRegistrationId(context);

                for (int i = 0; i < 3; i++) {
                    Trace.d("Shop-MainActivity", "Attempt #" + i + " to register push key");

                    if (i > 0 && isFinishing()) {
                        // Activity finished before we complete - exit.
                        return false;
                    }

                    try {
                        JSONObject jo = PushAPIUtil.updatePushKey(context, gcmPushKey, baiduPushKey);
                        if (jo != null) {
                            String errCode = jo.optString("errCode");
                            if ("0".equals(errCode)) {
                                // Here we are sure that push registration is successful. :)
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        Trace.e("Shop-MainActivity", e.toString(), e);
                    }
                }
            }

            // Here we are in trouble!
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Clearing the field tells destroyGCM that no task needs cancelling.
            mPushRegisterTask = null;
        }

    }

    /**
     * Intent 로 들어온 명령과 딥링크를 처리한다.
     */
    public void checkIntentAll() {

        // A handled command intent ends processing here, so none of the other intent checks or
        // deep links run.
        if (checkIntentCommand()) {
            return;
        }

        // The remaining checks run in a fixed order, so push and ad URLs load before any deep link
        // below, which then loads on top of them.
        checkIntentArsCall();
        checkIntentSearch();
        checkIntentPush();
        checkIntentPayment();
        checkIntentAds();

        if (getIntent().getData() != null) { //intent를 통해 deeplink를 체크
            if (findViewById(R.id.main_content_marker) != null) {
                // Deep links are handled only after the main layout exists and only for launches
                // not replayed from recent apps.
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                    String urlString = String.valueOf(getIntent().getData());
                    if (urlString.startsWith("http")) {
                        // The data is cleared before loading, so even a rejected link is not
                        // retried on the next resume.
                        getIntent().setData(null); // 한번 처리했던 url을 한번 더 로딩하지 않도록 한다.
                        if (!isLoadableDeepLinkUrl(urlString)) {
                            return;
                        }

                        // The link becomes the high-pass target before loading, so back on that
                        // page exits the app as onBackPressed expects.
                        HBComponentManager.getInstance().activeHighPassDeepLink(urlString);

                        sendDeapLinkTrackBefore(urlString);
                        // Tracking gets the full link; the XSITE request is parked until the
                        // background task has finished.
                        sendDeapLinkTrackAfterKeyTmall(urlString);

                        HBComponentManager.getInstance().loadUrl(urlString);
                        return;

                    } else if (urlString.startsWith("gelevenst://settingNotification")) {
                        getIntent().setData(null);
                    } else if (urlString.startsWith("gelevenst://")) {
                        String subUrl = Uri.parse(urlString).getQueryParameter("url");
                        if (!isLoadableDeepLinkUrl(subUrl)) {
                            getIntent().setData(null);
                            return;
                        }
                        HBComponentManager.getInstance().activeHighPassDeepLink(subUrl);

                        getIntent().setData(null); // 위와 같음.

                        sendDeapLinkTrackBefore(urlString);
                        sendDeapLinkTrackAfterKeyTmall(urlString);

                        HBComponentManager.getInstance().loadUrl(subUrl);

                        return;
                    }
                }
            }
        }
    }

    /**
     * 딥링크로 전달된 url 이 앱 스킴이거나 서비스 도메인인지 확인한다.
     */
    private boolean isLoadableDeepLinkUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        if (url.startsWith("app://")) {
            return true;
        }
        return UrlCheckUtil.isServiceAccessDomain(url);
    }

    public void checkIntentAds() {
        Trace.d("Shop-MainActivity", "checkIntentAds");
        final Intent intent = getIntent();
        // The start_option extra is removed once seen, so the ad URL loads only on the first check
        // of this intent.
        if ("ads".equals(intent.getStringExtra("start_option"))) {
            intent.removeExtra("start_option");
            final String adsUrl = intent.getStringExtra("URL");
            // The ad URL is loaded only when it is non-empty and on a service domain.
            if (adsUrl != null && adsUrl.length() > 0 && UrlCheckUtil.isServiceAccessDomain(adsUrl)) {
                HBComponentManager.getInstance().loadUrl(adsUrl);
            }
        }
    }

    /**
     * 푸시를 통해 Intent를 받았을때에 대한 처리.
     */
    public void checkIntentPush() {
        // Handles a notification tap: chat messages go to the chat manager, others load their
        // detail URL and send push statistics; the start_option extra is removed so the same
        // intent is handled once.
        Trace.d("Shop-MainActivity", "checkIntentPush");
        Intent intent = getIntent();
        String msgId = intent.getStringExtra("msgID");
        String msgType = intent.getStringExtra("msgType");
        String testId = intent.getStringExtra("testId");
        String appXsiteCd = intent.getStringExtra("appXsiteCd");
        // A missing XSITE code is replaced by an empty string before it is stored for the deferred
        // statistics.
        if (appXsiteCd == null) {
            appXsiteCd = "";
        }

        if ("push".equals(intent.getStringExtra("start_option"))) {
            Trace.d("Shop-MainActivity", "Must load push detail url.");
            intent.removeExtra("start_option");
            PushContentsData pushContentData = intent.getParcelableExtra("pushContensData");

            // Message type 40 is a chat message; the room type comes from the push contents, or is
            // empty when they are missing.
            if (msgType != null && msgType.equals("40")) {
                Trace.d("Shop-MainActivity", "Push shoptalk msgId=" + msgId + ", roomType=" + (pushContentData != null ? pushContentData.getRootType() : null));
                if (pushContentData != null) {
                    Toc11Manager.getInstance().process11TocPushMsg(msgId, pushContentData.getRootType());
                } else {
                    Toc11Manager.getInstance().process11TocPushMsg(msgId, "");
                }
            } else {
                String detailUrl = null;
                String notiTitle = "";
                if (pushContentData != null) {
                    detailUrl = pushContentData.getDetailUrl();
                    notiTitle = pushContentData.getNotiTitle();
                }

                // Without a detail URL nothing is loaded and only a log line is written.
                if (detailUrl != null && detailUrl.length() != 0) {
                    Trace.d("Shop-MainActivity", "push detail url: " + detailUrl);

                    // Local alarms load their URL directly without any push tracking.
                    if ("localalarm".equals(msgType)) { //local 알람.
                        HBComponentManager.getInstance().loadUrl(detailUrl);
                    } else {
                        try {
                            // Types 00 and 50 set the via stamp, record any A/B test id with the
                            // delay hour as custom dimension 25 (0 when absent), and send a push
                            // click event; a failure here is logged and the page still loads.
                            if ("00".equals(msgType) || "50".equals(msgType)) {

                                GALastStampManager.getInstance().getCurrentStamp().setFromContent("앱푸시");
                                GALastStampManager.getInstance().getCurrentStamp().setContentKey(notiTitle);

                                if (testId != null && !"".equals(testId)) {
                                    GATracker.setABTestForCurrentScreen(testId);

                                    //ABTEST
                                    GALastStampManager.getInstance().getCurrentStamp().setAbTest(testId);

                                    GATracker.setCustomDimentionForCurrentScreenForEvent(25, String.valueOf(intent.getIntExtra("delayPushHour", 0)));
                                    ABTest.getVariation(testId, true);
                                }
                                GATracker.sendClickEvent("push_click", notiTitle);
                                String removeQueryUrl = GATracker.removeAutoParameter(detailUrl);
                                GALastStampManager.getInstance().getCurrentStamp().setVialUrl(removeQueryUrl);
                                GATracker.saveViaUrlHttp(removeQueryUrl, GALastStampManager.getInstance().getCurrentStamp());
                            }
                        } catch (Exception e) {
                            Trace.e(e);
                        }

                        HBComponentManager.getInstance().loadUrl(detailUrl);

                        try {
                            // The push referrer is recorded after the load; an error here does not
                            // affect the loaded page.
                            GATracker.setPushReferrer(detailUrl, msgType, notiTitle, msgId);
                        } catch (Exception e) {
                            Trace.e(e);
                        }

                        HBComponentManager.getInstance().getCurrentBrowser();
                    }

                    // app 스킴이면 통계 전송을 updateDevice 이후로 미룬다.
                    if (detailUrl.startsWith("app://")) {
                        lazyDealLinkPushMsgType = msgType;
                        lazyDealLinkPushMsgId = msgId;
                        lazyDealLinkPushAppXsiteCd = appXsiteCd;
                    }
                } else {
                    Trace.d("Shop-MainActivity", "push detail url null or empty");
                }
            }
        }
    }

    /**
     * HybridView 초기화
     */
    protected boolean initHybridComponent() {
        // Returns true only when the pager is built and the first intents are processed without an
        // exception; on failure the finally block shows the initialization error dialog.
        boolean isSucceed = false;

        try {

            HBComponentManager.getInstance().setActivity(
                    Intro.this);
            // Builds the pager and tabs from preload data; checkIntentAll comes after it so deep
            // links load on top of the main pages.
            loadInitialURLV6();
            checkIntentAll();

            isSucceed = true;

            // Normal launches report the splash screen and the title of the first pager page.
            if (!HBComponentManager.getInstance().isHighPassDeepLink()) {
                GATracker.sendScreenView("Splash");
                GATracker.sendScreenView("메인>" + PreloadData.getInstance().getPager().optJSONObject(0).optString("title"));
            }

            GATracker.sendPerformance("performance", "앱실행", NetworkUtil.getConnectedNetworkString(this));

            //adid 가 있으면 서버쪽 API 호출
            if (Mobile11stApplication.adid != null) {
                String url = "https://global.m.shop.example/MW/api/app/shop/home/setAppRunInfo.tmall?";

                String did = DeviceIdUtilRenvadex.getDeviceId(this);
                url += "did=" + did;
                url += "&adid=" + Mobile11stApplication.adid;
                url += "&xsiteCode=" + ((Mobile11stApplication.xsite == null) ? "" : Mobile11stApplication.xsite);
                url += "&appKdCd=01";
                AccessLogger.getInstance().sendUrlLog(this, url);
            }

            // The XSITE code is cleared so it is reported only with the first run-info request.
            Mobile11stApplication.xsite = null;

        } catch (Exception e) {
            Trace.e("Shop-MainActivity",
                    "Fail to initHybridComponent. " + e.toString(), e);
        } finally {
            if (!isSucceed) {
                alertFailtoInitialize();
            }
        }
        return isSucceed;
    }

    /**
     * Posts to the UI thread because it is called from Volley callbacks and worker threads;
     * confirming the dialog finishes the activity.
     */
    protected void alertFailtoInitializeBackgroundTask(final String myMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertUtil alert = new AlertUtil(Intro.this, R.string.init_failed_network);
                alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish
                        finish();
                    }
                });
                if (!Intro.this.isFinishing()) {
                    alert.show(Intro.this);
                    // GA is sent only when the dialog was actually shown.
                    sendGAIfGoogleOk(myMessage);
                }
            }
        });
    }


    /**
     * Probes a public search page first and sends the preload-failure GA event and the
     * crash-reporting custom event only when that page answers, so the events count failures that
     * happened while the internet was reachable; the event carries the hour of day and the network
     * class.
     */
    public void sendGAIfGoogleOk(final String myMessage) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    StringRequest stringRequest = new StringRequest("https://www.google.co.kr/?gws_rd=ssl", new Response.Listener<String>() {

                        @Override
                        public void onResponse(String arg0) {
                            try {

                                GATracker.sendEventNetwork("PRELOAD_NETWORK_FAIL", myMessage);
                                SimpleDateFormat sdNow = new SimpleDateFormat("HH");
                                String strNow = sdNow.format(new Date(System.currentTimeMillis()));

                                Answers.getInstance().logCustom(new CustomEvent("홈 진입 실패")
                                        .putCustomAttribute("시간", "" + strNow)
                                        .putCustomAttribute("네트워크", NetworkUtil.getNetworkClass(Intro.this))
                                );
                            } catch (Exception e) {
                                Trace.e(e);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            Trace.i("Shop-MainActivity", "ok");
                        }
                    });
                    VolleyInstance.getInstance().getRequestQueue().add(stringRequest);

                } catch (Exception e) {
                    Trace.e("Shop-MainActivity", e);
                }
            }
        }).start();
    }

    /**
     * 초기화 실패시 처리
     */
    protected void alertFailtoInitialize() {
        // Shown when the hybrid component fails to start; confirming shuts the activity down.
        AlertUtil alert = new AlertUtil(this, R.string.init_failed);
        alert.setPositiveButton(R.string.common_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // update config time timestamp to zero so that we can
                        // try again next time .
                        HBConfigManager.getInstance()
                                .setResourceUpdateTime(Intro.this, 0L);

                        shutdown();
                    }
                });
        if (!isFinishing()) {
            alert.show(this);
        }
    }

    /**
     * MainActivity Layout 초기화
     */
    private void initLayout() {

        // Replaces the activity content with the main layout; the splash, attached to the decor
        // view, stays above it until finishIntro removes it.
        setContentView(R.layout.intro_main);


        mRootLayout = (ViewGroup) findViewById(R.id.root_layout);

        // The component manager keeps the top bar view; setGnbY and updateGnb later move and
        // measure it.
        HBComponentManager.getInstance().setGnbTop(findViewById(R.id.gnb_top));

        OpenMenuManager.getInstance().initMotherViewIfNotYet(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Closes the tab order panel, recomputes screen sizes, refreshes the tabs and lays out the
        // root again so the screen fits the new configuration, then hides both side menus.
        Trace.i("Shop-MainActivity", "onConfigurationChanged: " + newConfig);
        super.onConfigurationChanged(newConfig);

        try {
            if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                // 키보드가 올라와있음
                Trace.i("Shop-MainActivity", "onConfigurationChanged: keyboard show");
            } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                // 키보드가 보이지 않음.
                Trace.i("Shop-MainActivity", "onConfigurationChanged: keyboard hidden");
            }

            if (isTabOrderViewOpen()) {
                closeTabOrderView();
            }

            FlexScreen.init(this);
            if (tabs != null) {
                tabs.notifyDataSetChanged();
            }

            if (mRootLayout != null) {
                mRootLayout.requestLayout();
            }

            OpenMenuManager.getInstance().hideLeftMenu();
            OpenMenuManager.getInstance().hideRightMenu();
            OpenMenuManager.getInstance().destoryForAndroidN();

        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Trace.i("Shop-MainActivity", "onSaveInstanceState: " + outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Trace.i("Shop-MainActivity", "onRestoreInstanceState: " + savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        try {
            // Back is handled in priority order: leaving a high-pass link page exits, then the pay
            // plugin is notified, then overlays close one per press (coach mark, search, side
            // menus, contacts, popover, chat return), then the popup browser, native item, tab
            // order panel and main fragment history, and finally the double-press exit check.
            Trace.v("Shop-MainActivity", "onBackPressed " + toString());

            //하이패스 상태 종료 처리.
            try {
                if (HBComponentManager.getInstance().isHighPassDeepLink()) {

                    // Only when the current page is the high-pass link itself does back close the
                    // activity; pages opened from it go back normally.
                    if (HBComponentManager.getInstance().isThisHighPassDeepLinkUrl(HBComponentManager.getInstance().getCurrentUrl())) {
                        HBComponentManager.getInstance().setCurrentNativeViewItem(null);
                        shutdown();
                        return;
                    }
                }
            } catch (Exception e) {
                Trace.e(e);
            }

            try {
                Jimun.getInstance().getElevenPayPlugin().onBackPressed();
            } catch (Exception e) {
                Trace.e(e);
            }

            if (coachView != null) { //코치마크
                hideCoachMark();
                return;
            } else if (SearchManager.getInstance().isSearchFragmentOpen()) { // 검색 중인 경우
                SearchManager.getInstance().finishSearchMode();
                GATracker.sendCurrentScreenView();
                return;
            } else if (OpenMenuManager.getInstance().isOpenLeft()) { // 00. 좌측 전시 메뉴가 열려 있는 경우
                OpenMenuManager.getInstance().hideLeftMenu();
                return;
            } else if (OpenMenuManager.getInstance().isOpenRight()) { // 01. 우측 검색 메뉴가 열려 있는 경우
                // Inside the right menu a brand-all list closes first; a second press hides the
                // menu.
                if (OpenMenuManager.getInstance().closeRightSearchMenuBrandAll()) {
                    return;
                }

                OpenMenuManager.getInstance().hideRightMenu();

                return;
            } else if (isContactOpened()) {//선물하기 연락처 콘텍트 열려있음.

                closeContact();
                return;
            } else if (SubToolBarManager.getInstance().isPopoverOpen()) { // 02. 하단 검색어 키워드 popover
                SubToolBarManager.getInstance().closePopover(this);
                return;
            } else if (this.from11toc) { //톡에서 넘어온 경우
                Toc11Manager.getInstance().backToToc11Activity(this);
                from11toc = false;
                return;
            } else {
                this.from11toc = false;
            }

            if (SPopupBrowserManager.getInstance().isShowing()) { // 03. 팝업 브라우저가 display 되는 경우
                SPopupBrowserManager.getInstance().processBackKeyEvent();
                return;
            } else if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null && HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.consumeBackPress()) {
                return;
            } else if (isTabOrderViewOpen()) {
                closeTabOrderView();
                return;
            } else if (afterBackgroundTaskFinished) { // 05. 그 외 page back 처리
                MainFragment mainFragmentAvailable = null;

                if (pager != null) {
                    mainFragmentAvailable = MainFragment.getMainFragment(pager.getCurrentItem());
                    if (mainFragmentAvailable != null && mainFragmentAvailable.consumeBackKeyIfHas()) {
                        // MainFragment에서 consume한 경우
                        return;
                    }
                }

                if (HBComponentManager.getInstance().consumeBackPressed()) {
                    return;

                }


                checkFinish();

                return;
            } else {
                checkFinish();
                return;
            }
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }

    /**
     * 2초 이내로 연속해서 Back키를 눌렀을경우 종료한다.
     */
    public void checkFinish() {
        // The first press shows a toast, asks the page to go back, and opens a 2000 ms window; a
        // second press inside that window shuts down, for example presses at 0 and 1.5 s exit
        // while presses at 0 and 2.5 s show the toast again.
        if (mExitFlag == false) {
            mExitFlag = true;
            Toast.makeText(this, R.string.exit_press_again, Toast.LENGTH_SHORT).show();
            HBComponentManager.getInstance().loadScript("javascript:deviceHistoryBack('main')");
            mExitHandler.postDelayed(new Runnable() {
                public void run() {
                    mExitFlag = false;
                }
            }, 2000);
        } else {
            shutdown();
        }
    }

    /**
     * Synchronized so concurrent calls from UI and callbacks do not run finish at the same time.
     */
    public synchronized void shutdown() {
        finish();
    }


    /**
     * 푸시 수신 동의 여부를 서버에 보낸다.
     */
    private void sendPushAgreeOrNot(final boolean agree) {
        // Sends Y or N for both the overall option and the agreement flag, then shows the server's
        // result popup with the matching agree or disagree text; request errors are only logged.
        String YN = "N";
        if (agree) {
            YN = "Y";
        }


        String url = Defines.getURLWithCommonParameter("set", getApplicationContext());
        url += "&changeAllOption=" + YN + "&isAgree=" + YN + "&osTypCd=02";
        // The common parameter name deviceID is renamed to deviceId across the whole URL before
        // sending.
        url = url.replaceAll("deviceID", "deviceId");

        Trace.i("Shop-MainActivity", "request get " + url);

        StringRequestWithCookie request = new StringRequestWithCookie(getApplicationContext(), url, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                Trace.i("Shop-MainActivity", "response " + arg0);

                try {
                    JSONObject jo = new JSONObject(arg0);
                    PushAPIUtil.showResultPopup(Intro.this, jo.getJSONObject("pushAgreeInfo"), agree ? Intro.this.getString(R.string.push_result_agree) : Intro.this.getString(R.string.push_result_disagree));
                } catch (JSONException e) {
                    Trace.e("Shop-MainActivity", e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Trace.i("Shop-MainActivity", "response " + arg0);

            }
        });
        VolleyInstance.getInstance().getRequestQueue().add(request);
    }

    /**
     * GCM 초기화
     */
    private void initGCM() {

        // The first time after install the consent popup is shown, or deferred to onResume while
        // the walkthrough is still pending; once consent has been recorded, GCM registration
        // starts if there is no key yet and in-app popup ads are checked except on high-pass
        // screens.
        PushCommonUtil.checkValidation(this);// 정합성 체크.
        if (!PushCommonUtil.isContainsInitialUse(Intro.this)) {

            // 설치 후 처음 푸시 동의 창 띄우고
            if (UtilSharedPreferences.getBoolean(instance, "BOOLEAN_WALK_THROUGH", false) == false) {
                // 워크 쓰루 아직이면 onResume 에서 띄운다.
                shouldShowPushAgreePopup = true;
            } else {
                showPushAgreePopup();
            }
        } else {

            String pushKey = GCMRegistrar.getRegistrationId(this);
            if ("".equals(pushKey)) {
                //push 키가 없으면 GCM 등록
                Trace.e("Shop-MainActivity", "푸시키 미 존재 : GCM 등록 시작.");
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            }

            if (!HBComponentManager.getInstance().isHighPassDeepLink()) {

                AdsManager.getInstance().checkInAppPopupAds(this);
            }
        }
    }

    /**
     * push 수신 동의 팝업 출력
     */
    private void showPushAgreePopup() {
        // Agreeing records first use as true, starts GCM registration and sends Y; declining
        // records false and sends N; either choice means initGCM takes the second branch next
        // time.
        final String yesButton = getString(R.string.push_agree_yes);
        String noButton = getString(R.string.push_agree_no);
        AlertUtil alert = new AlertUtil(this
                , R.string.push_agree_message
                , false);

        alert.setTitle("");
        alert.setSubMessage(R.string.push_agree_sub_message);
        alert.setButtonWeight(5, 11);
        alert.setOkButtonBold(true);

        alert.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {

                    Context context = Intro.this;

                    PushCommonUtil.setInitialUse(context, true);

                    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");

                    sendPushAgreeOrNot(true);
                } catch (Exception e) {
                    Trace.e(e);

                }
            }
        });
        alert.setNegativeButton(noButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    PushCommonUtil.setInitialUse(Intro.this, false);
                    sendPushAgreeOrNot(false);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
        alert.show(Intro.this);
    }

    /**
     * update device
     */
    protected void updateDeviceAndInitGCM() {
        // Stores both push keys in static fields so onResume can repeat the device update later,
        // then updates the device on a worker thread when both keys are non-null.
        final String gcmPushKey = GCMRegistrar.getRegistrationId(this);
        final String baiduPushKey = BaiduRegister.getRegistrationId(Intro.this);

        Mobile11stApplication.gcmPushKey = gcmPushKey;
        Mobile11stApplication.baiduPushKey = baiduPushKey;

        if (Mobile11stApplication.gcmPushKey != null && Mobile11stApplication.baiduPushKey != null) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        JSONObject jo = PushAPIUtil.updateDevice(Intro.this, gcmPushKey, baiduPushKey);
                        if (jo != null) {
                            // The consent URL from the server is kept in mPushAgreeUrl.
                            mPushAgreeUrl = jo.optString("pushAgreeUrl");
                        }
                    } catch (Exception e) {
                        Trace.e("Shop-MainActivity", "Fail to updateDevice. " + e.toString(), e);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Push setup continues only while the activity is alive.
                    if (!isFinishing()) {
                        initGCM();
                    }

                    try // 미뤄둔 딥링크/푸시 통계 전송.
                    {
                        if (deapLinkTrackUrlForAfterKeyTmall != null) {
                            // This runs after afterBackgroundTask has set its flag, so the call
                            // now sends the parked XSITE request instead of parking it again.
                            sendDeapLinkTrackAfterKeyTmall(deapLinkTrackUrlForAfterKeyTmall);
                            deapLinkTrackUrlForAfterKeyTmall = null;
                        }

                        if (lazyDealLinkPushMsgType != null) {
                            PushAPIUtil.sendPushDeepLinkStatsUrl(getApplicationContext(), lazyDealLinkPushMsgType, lazyDealLinkPushMsgId, lazyDealLinkPushAppXsiteCd);
                        }
                        // Deferred push statistics are cleared whether or not they were sent.
                        lazyDealLinkPushMsgType = null;
                        lazyDealLinkPushMsgId = null;
                        lazyDealLinkPushAppXsiteCd = null;

                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }

                @Override
                protected void onCancelled() {
                    Trace.e("Shop-MainActivity", "Cancelled updateDevice.");
                }

            }.execute();
        }
    }

    /**
     * Unregistering a receiver that is no longer registered throws a RuntimeException, which is
     * logged; the field is cleared either way.
     */
    private void unregisterBRPushRegister() {
        if (mGCMRegisterReceiver != null) {

            try {
                unregisterReceiver(mGCMRegisterReceiver);
            } catch (RuntimeException re) {
                Trace.e("Shop-MainActivity", "Fail to unregister GCM resgister Receiver." + mGCMRegisterReceiver, re);
            }

            mGCMRegisterReceiver = null;
        }
    }

    /**
     * 푸시 관련 자원 정리
     */
    private void destroyGCM() {
        // Cancels an unfinished registration task, removes the receiver and lets GCMRegistrar
        // release its own resources.
        try {
            if (mPushRegisterTask != null && mPushRegisterTask.getStatus() != AsyncTask.Status.FINISHED) {
                mPushRegisterTask.cancel(true);
            }
            mPushRegisterTask = null;
            unregisterBRPushRegister();
            GCMRegistrar.onDestroy(getApplicationContext());
        } catch (Exception e) {
            Trace.e(e);
        }

    }

    /**
     * 로그인 후 이동할 화면
     * @param url
     */
    public void setNextUrl(String url) {
        nextUrl = url;
    }

    /**
     * Uses request code 79, the code onActivityResult treats as a login result.
     */
    public void loginCheckAndCallback(final LoginCallback loginCallback) {
        loginCheckAndCallback(loginCallback, 79);
    }

    /**
     * Logged-in users get the callback at once; otherwise the login screen opens with the preload
     * login URL, and the callback waits on instance until onActivityResult sees result 200 for
     * request 79.
     */
    public void loginCheckAndCallback(final LoginCallback loginCallback, int requestCode) {
        if (Auth.getInstance().isLogin()) {
            loginCallback.onLogin(true);
        } else {
            String url = PreloadData.getInstance().getUrl("login");
            Intent intent = new Intent(instance, AppLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("URL", url);
            instance.setLoginCallback(loginCallback);
            instance.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Callback used by login flows; onLogin receives true after a successful login.
     */
    public interface LoginCallback {
        void onLogin(boolean bloggin);
    }


    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Results go first to the pay plugin and SNS login, which may consume them; after that the
        // stored next URL and login callback are taken and cleared, so they are used at most once
        // whatever the result.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            try {
                if (Jimun.getInstance().getElevenPayPlugin().onActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            } catch (Exception e) {
                Trace.e(e);
            }

            if (SNSLogin.getInstance().onActivityResult(requestCode, resultCode, data)) {
                return;
            }

            String reservedNextUrl = this.nextUrl;
            LoginCallback reservedLoginCallback = this.loginCallback;
            this.nextUrl = null;
            this.loginCallback = null;


            // Request 997 starts GPS and passes longitude, latitude and status code to setLocation
            // in the popup browser if one is showing, otherwise in the current browser.
            if (requestCode == 997) { // GPS 확인
                GpsManager.getInstance().start(new GpsManager.GpsCallback() {
                    @Override
                    public void onReceive(GpsManager.GpsStatusBO gpsInfo) {
                        if (SPopupBrowserManager.getInstance().isShowing()) { //서브 웹페이지가 존재
                            SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:setLocation('" + gpsInfo.longitude + "','" + gpsInfo.latitude + "','" + gpsInfo.code + "');");
                        } else { // 메인 웹페이지가 존재
                            if (HBComponentManager.getInstance().getCurrentBrowser() != null) {
                                HBComponentManager.getInstance().getCurrentBrowser().loadScript("javascript:setLocation('" + gpsInfo.longitude + "','" + gpsInfo.latitude + "','" + gpsInfo.code + "');");
                            }
                        }
                    }
                });
            } else if (requestCode == 4323 && resultCode == 2323) {
                HBComponentManager.getInstance().reloadCurrent();
                OpenMenuManager.getInstance().hideLeftMenu();
            } else if (requestCode == 79 && resultCode == 200) { // 로그인 성공
                OpenMenuManager.getInstance().hideLeftMenu();


                if (reservedLoginCallback != null) {
                    reservedLoginCallback.onLogin(true);
                }
                else if (reservedNextUrl != null) {
                    HBComponentManager.getInstance().loadUrl(reservedNextUrl);
                } else {
                    //웹, 네이티브 모두 리로딩 해준다
                    MainWebViewFragment.reloadWebView();

                    MainNativeFragment.reloadNativeView();


                    if (HBComponentManager.getInstance().getCurrentWebView() != null) {
                        HBComponentManager.getInstance().getCurrentWebView().reload();
                    }

                    if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null) {

                        String url = HBComponentManager.getInstance().getCurrentNativeViewItem().action;


                        HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.showIndicator();

                        HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.requestUpdate(url, 1);
                    }


                }
            } else if ((requestCode == 53 || requestCode == 54) && resultCode == 200) { // 톡 이동
                if (PreloadData.getInstance().is11TocSwitchOn() == false) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(instance);
                    alert.setIcon(R.drawable.alert_icon);
                    alert.setTitle(R.string.alert_title);
                    alert.setMessage("현재 점검으로 인해 잠시 사용할 수 없습니다.");
                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                } else {
                    if (requestCode == 53) {
                        Toc11Manager.getInstance().check11TocEnabledRoom(this);
                    } else {
                        Toc11Manager.getInstance().call11TocChatAfterLogin(this);
                    }
                }
            } else if (requestCode == 223) {
                if (resultCode == 224) {
                    if (PreloadData.getInstance().isImageSearchSwitchOn() == false) {
                        AlertUtil alert = new AlertUtil(instance, "현재 점검으로 인해 잠시 사용할 수 없습니다.");
                        alert.show(instance);
                    } else {
                        if (SearchManager.getInstance().isSearchFragmentOpen()) {//검색 화면이면 닫는다.
                            SearchManager.getInstance().finishSearchMode();

                        }
                        String url = data.getStringExtra("loadurl");
                        HBComponentManager.getInstance().loadUrl(url);
                    }
                } else if (resultCode == 225) {
                    HBComponentManager.getInstance().loadUrl("app://history/back");
                }
            } else if (requestCode == 1 || requestCode == 2) {//카메라나 이미지 선택후 파일 전송해야 하는 경우.
                HBComponentManager.getInstance().getCurrentBrowser().onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 838) {
                PhotoSelector.uploadPhotoAlbumSelect("ALBUM");
            } else if (requestCode == 837 && resultCode == RESULT_OK) {
                PhotoSelector.uploadPhotoAlbumSelect("CAMERA");
            } else if (requestCode == 2005 && resultCode == RESULT_OK
                    || requestCode == 4323 && resultCode == 2324
                    || requestCode == 1000 && resultCode == 1001) {
                LanguageConfigChanger.updateAppLocaleByCookie(Intro.this, false);
                OpenMenuManager.getInstance().hideLeftMenu();

                final Thread reLoadHtmlThread = new Thread(new Runnable() {

                    public void run() {

                        try {
                            // 메인 레이아웃 구성을 다시 받아온다.
                            SPreloadManager.getInstance().loadPreloadJsonHtml(instance);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    HBComponentManager.getInstance().reloadCurrent(); // 홈갱신
                                }
                            });
                        } catch (Exception e) {
                            Trace.e("Shop-MainActivity", e);
                        }
                    }
                });
                reLoadHtmlThread.start();
            }
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }

    /**
     * tabsFrame is set in loadInitialURLV6, so this must not be called before the pager exists.
     */
    public boolean isShowTabs() {
        return tabsFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * The pager and tabsFrame come from loadInitialURLV6; gnbY is the top bar's current offset,
     * from 0 down to a negative limit, and detachedGnbY keeps its value from when the pager was
     * detached.
     */
    MainViewPager pager;
    View tabsFrame;
    int gnbY;
    int detachedGnbY = 0;
    ContactView cv;

    public void detachPager() {
        if (pager != null && pager.getParent() != null) {
            detachedGnbY = gnbY;
        }

        updateTopButton();

    }

    /**
     * Refreshes the current main page's buttons, stamps and screen tracking; when the current
     * fragment is not a MainNativeFragment the cast throws, the error is logged and the remaining
     * steps are skipped.
     */
    public void attachPager() {
        try {
            updateTopButton();
            MainNativeFragment currentMain = ((MainNativeFragment) getCurrentMainFragment());
            currentMain.updateStamp();

            //gtm
            GATracker.sendScreenView("메인>" + PreloadData.getInstance().getPager().optJSONObject(pager.getCurrentItem()).optString("title"));
            GATracker.setABTestForCurrentScreen(((MainNativeFragment) getCurrentMainFragment()).getAbTest()); //gtm
            UserHabitUtil.getInstance().setScreeen(currentMain.getCurrentAppScheme(), currentMain.getRefreshingListView());
            Pokemon.getInstance().getPokemon(this, ((MainNativeFragment) getCurrentMainFragment()).getStatus().curUrl);
            ((MainNativeFragment) getCurrentMainFragment()).onFocus();
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    public void updateGnb() {
        try {
            // The browser area is inset by 52 dp at the top and 45 dp at the bottom, each dropped
            // to 0 when its bar is hidden; at density 2.0 that is 104 px and 90 px.
            int pxTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, this.getResources().getDisplayMetrics());
            int pxBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, this.getResources().getDisplayMetrics());
            if (!SubToolBarManager.getInstance().isShown(this)) {
                pxBottom = 0;
            }
            if (HBComponentManager.getInstance().getGnbTop().getVisibility() != View.VISIBLE) {
                pxTop = 0;
            }
            FrameLayout forBrowser = (FrameLayout) findViewById(R.id.for_browser);
            FrameLayout.LayoutParams paramBrowser = (FrameLayout.LayoutParams) forBrowser.getLayoutParams();
            paramBrowser.setMargins(0, pxTop, 0, pxBottom);
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }

    View topButton, recentViewButton;

    /**
     * Wires the top button to scroll the current main fragment, shows it only when that fragment
     * is scrolled beyond one screen height, and hides it whenever a browser or native item is
     * open; for example with a 1920 px screen a scroll of 2000 shows it.
     */
    public void updateTopButton() {
        try {
            topButton = findViewById(R.id.top_button_2);
            UserHabitUtil.getInstance().setSecretView(topButton);
            topButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        GAOnClickListener.onClick(v);
                        MainFragment f = MainFragment.getMainFragment(Intro.this.pager.getCurrentItem());
                        if (f != null) {
                            f.toTop();
                        }
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
            });

            showRecentViewButton();

            if (this.pager == null) {
                return;
            }
            MainFragment f = MainFragment.getMainFragment(this.pager.getCurrentItem());
            if (f != null) {
                int y = f.getScrollY();

                if (y > FlexScreen.getInstance().getScreenHeight()) {
                    topButton.setVisibility(View.VISIBLE);
                } else {
                    topButton.setVisibility(View.GONE);
                }
            }

            HBBrowser browser = HBComponentManager.getInstance().getCurrentBrowser();

            if (browser != null || HBComponentManager.getInstance().getCurrentNativeViewItem() != null) {
                topButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }

    String savedRecentViewProductImgUrl;

    @SuppressLint("WrongViewCast")
    public void showTopButton() {
        if (topButton == null) {
            topButton = findViewById(R.id.top_button_2);
        }

        int subToolbarHeight = 0;
        if (SubToolBarManager.getInstance().isShown(this)) {
            subToolbarHeight = SubToolBarManager.getInstance().getSubToobarHeight(this);
        } else {
            subToolbarHeight = Mobile11stApplication.dp48;
        }
        (((LinearLayout.LayoutParams) findViewById(R.id.main_float_buttons).getLayoutParams())).bottomMargin = subToolbarHeight;

        // Layout is requested only when none is pending, so repeated calls do not queue extra
        // passes.
        if (!findViewById(R.id.main_float_buttons).isLayoutRequested()) {
            findViewById(R.id.main_float_buttons).requestLayout();
        }

        topButton.setVisibility(View.VISIBLE);
        topButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                try {
                    if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null) {
                        HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.toTop();
                    } else {
                        if (HBComponentManager.getInstance().getCurrentWebView() != null) {
                            HBComponentManager.getInstance().getCurrentWebView().scrollTo(0, 0);
                        }
                    }
                    hideTopButton();
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        showRecentViewButton();
    }

    /**
     * Shows the recent-view button when a recent product image is stored, the sub toolbar is
     * hidden and the current item is not a product page; the image is reloaded only when its URL
     * changes.
     */
    private void showRecentViewButton (){
        if (recentViewButton == null) {
            recentViewButton = findViewById(R.id.recent_view_button);
            UserHabitUtil.getInstance().setSecretView(recentViewButton);
        }

        String recentViewProductImgUrl = UtilSharedPreferences.getString(instance, "SPF_TOOLBAR_RECENT_VIEW_PRODUCT_IMGURL", "");
        if (StringUtils.isNotEmpty(recentViewProductImgUrl) && !SubToolBarManager.getInstance().isShown(this)){

            if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null && HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof ProductFragment) {
                recentViewButton.setVisibility(View.GONE);
            } else {

                if (!recentViewProductImgUrl.equals(savedRecentViewProductImgUrl)) {
                    savedRecentViewProductImgUrl = recentViewProductImgUrl;
                    // Every width x height pair in the URL is rewritten to 80x80 to request a
                    // thumbnail, for example img_300x300.jpg becomes img_80x80.jpg.
                    String recentViewImgUrl = recentViewProductImgUrl.replaceAll("(\\d+)x(\\d+)", "80x80");
                    NetworkImageView imageViewRecentView = (NetworkImageView) findViewById(R.id.recent_view_image);
                    imageViewRecentView.setImageUrl(recentViewImgUrl, VolleyInstance.getInstance().getImageLoader());
                }

                recentViewButton.setVisibility(View.VISIBLE);
            }

        } else {
            recentViewButton.setVisibility(View.GONE);
        }

        recentViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                try {
                    HBComponentManager.getInstance().loadUrl(PreloadData.getInstance().getUrl("todayProduct"));
                    hideTopButton();
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
    }

    /**
     * Both buttons must already have been looked up by updateTopButton or showTopButton.
     */
    public void hideTopButton() {
        topButton.setVisibility(View.GONE);
        recentViewButton.setVisibility(View.GONE);
    }

    public void blockIntercept() {
        (getViewPager()).blockIntercept();
    }

    public void allowIntercept() {
    }

    public boolean isSelectedFragment(MainFragment f) {
        return (pager.getCurrentItem() == f.getPosition());
    }

    public int getGnbY() {
        return gnbY;
    }

    public void setGnbY(int y) {
        setGnbY(y, false);
    }

    public int getDetachedGnbY() {
        return detachedGnbY;
    }

    /**
     * Moves the top bar by y, clamped between 0 and minus the limit (52 dp, or 96 dp on the main
     * pages); for example at density 3 on a main page y = 10 becomes 0 and y = -500 becomes -288,
     * and the same value is skipped unless changeEvenDupe is true.
     */
    public void setGnbY(int y, boolean changeEvenDupe) {
        if (gnbY != y || changeEvenDupe) {
            if (Build.VERSION.SDK_INT <= 10) {
                return;
            }
            int min = Mobile11stApplication.dp52;

            boolean isMain = (HBComponentManager.getInstance().getCurrentNativeViewItem() == null && HBComponentManager.getInstance().getCurrentWebView() == null);

            if (isMain) {
                int dp44 = Mobile11stApplication.dp44;
                int dp96 = Mobile11stApplication.dp96;

                min = dp96;
            }

            // Positive offsets are clamped to 0, so the bar never moves below its resting
            // position.
            if (y > 0) {
                y = 0;
            } else if (y < -min) {
                y = -min;
            }

            this.gnbY = y;


            View gnb = HBComponentManager.getInstance().getGnbTop();

            if (gnb != null) {
                FrameLayout.LayoutParams gnbLayoutParam = (FrameLayout.LayoutParams) gnb.getLayoutParams();
                gnbLayoutParam.setMargins(0, y, 0, 0);
                if (!gnb.getParent().isLayoutRequested()) {
                    gnb.requestLayout();
                }
            }

            if (tabsFrame == null || tabsFrame.getParent() == null) {
                return;
            }
            FrameLayout.LayoutParams tabsLayoutParam = (FrameLayout.LayoutParams) tabsFrame.getLayoutParams();
            // The tabs follow the bar, starting GNB_HEIGHT plus the offset from the top.
            tabsLayoutParam.setMargins(0, GnbMode.GNB_HEIGHT + y, 0, 0);

            // The fade is the hidden fraction of 52 dp clamped to 0..1, and the alpha is 255 minus
            // 34 per unit; at -26 dp that is 0.5, giving 238 or about 0.93.
            float rate = ((float) gnbY) / (-Mobile11stApplication.dp52);
            if (rate < 0)
                rate = 0;
            else if (rate > 1)
                rate = 1;


            int dd = (int) (0xFF - 0x22 * rate);
            if (Build.VERSION.SDK_INT >= 14) {
                tabsFrame.setAlpha(dd / 255.0f);
            }
            tabsFrame.requestLayout();

        }
    }

    PagerSlidingTabStrip tabs;

    TabOrderView tov = null;

    /**
     * Builds the main pager from preload data, hides the tabs when there is at most one page, and
     * wires page changes and the tab order panel; initHybridComponent calls it after the layout
     * exists.
     */
    public void loadInitialURLV6() {

        SubToolBarManager.getInstance().initSubToolBar(this);
        int realCount = PreloadData.getInstance().getPager().length();
        int startPagePosition = 0;
        pager = (MainViewPager) findViewById(R.id.viewPager);
        nativePart = (ViewGroup) findViewById(R.id.native_part);
        tabsFrame = (FrameLayout) findViewById(R.id.tabs_frame);

        if (realCount <= 1) {
            tabsFrame.setVisibility(View.GONE);
        } else {
            tabsFrame.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT <= 13) {
            pager.setOffscreenPageLimit(1);
        } else {
            pager.setOffscreenPageLimit(1);
        }
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        pager.getAdapter().notifyDataSetChanged();
        // The pager starts at item 0 without scroll animation.
        pager.setCurrentItem(startPagePosition, false);


        tabs = (PagerSlidingTabStrip) findViewById(R.id.main_tabs);
        UserHabitUtil.getInstance().setSecretView(tabs);
        tabs.setViewPager(pager);

        // On page change the buttons, the top-bar offset of the cached fragments, screen tracking
        // and the tab order panel are brought in line with the newly selected page.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {


                try {
                    updateTopButton();

                    setLogintext(position);
                    for (Object key : MainFragment.getFragments().keySet().toArray()) {
                        MainFragment f = MainFragment.getFragments().get(key);


                        // The selected fragment takes over the current bar offset so its header
                        // does not jump.
                        if (f.getPosition() == pager.getCurrentItem()) {
                            f.setOnScrollEnable(false);
                            f.gnbYisThis(gnbY);

                        }


                        // The top bar is reset to 0 whenever a web view fragment is among the
                        // cached fragments, forced even if the value is unchanged.
                        if (f instanceof MainWebViewFragment) {
                            setGnbY(0, true);

                        }


                    }

                    //현재 보고 있는 fragment의 타이틀로 화면 로그를 보낸다.
                    if (getCurrentMainFragment() instanceof MainNativeFragment) {
                        MainNativeFragment currentMain = ((MainNativeFragment) getCurrentMainFragment());
                        String key = currentMain.getKey();
                        JSONObject page = PreloadData.getInstance().getPageData(key);

                        GATracker.sendScreenView("메인>" + page.optString("title")); //gtm
                        GATracker.setABTestForCurrentScreen(((MainNativeFragment) getCurrentMainFragment()).getAbTest()); //gtm


                        UserHabitUtil.getInstance().setScreeen(currentMain.getCurrentAppScheme(), currentMain.getRefreshingListView());

                        ((MainNativeFragment) getCurrentMainFragment()).updateStamp();
                    } else {
                        GATracker.sendScreenView("메인>" + PreloadData.getInstance().getPager().optJSONObject(pager.getCurrentItem()).optString("title")); //gtm
                    }


                    int fIndex = pager.getCurrentItem();

                    if (getCurrentMainFragment() instanceof MainNativeFragment) {

                        MainNativeFragment nativeFragment = (MainNativeFragment) getCurrentMainFragment();
                        nativeFragment.updateStamp();
                        nativeFragment.sendGAImpression();
                        ((MainNativeFragment) getCurrentMainFragment()).onFocus();
                    }

                    if (tov != null) {
                        tov.updateSelected();
                    }

                    closeTabOrderView();

                    if (MainFragment.getMainFragment(fIndex) instanceof MainNativeFragment) {
                        Pokemon.getInstance().getPokemon(Intro.this, ((MainNativeFragment) MainFragment.getMainFragment(fIndex)).getStatus().curUrl);
                    }


                } catch (Exception e) {
                    Trace.e("Shop-MainActivity", e);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // State 1 is the start of a drag; the pages beside the current one take the
                // current offset so their headers match while they slide in.
                if (arg0 == 1) {

                    try {
                        for (Object key : MainFragment.getFragments().keySet().toArray()) {
                            MainFragment f = MainFragment.getFragments().get(key);

                            if (f.getPosition() != pager.getCurrentItem()) {
                                f.setOnScrollEnable(false);
                                f.gnbYisThis(gnbY);

                            }
                        }
                    } catch (Exception e) {
                        Trace.e("Shop-MainActivity", e);
                    }
                }
            }
        });


        // On API 9 and below the tabs use the full width and the divider next to the order arrow
        // is hidden.
        if (Build.VERSION.SDK_INT <= 9) {


            FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) findViewById(
                    R.id.main_tabs).getLayoutParams();

            l.rightMargin = 0;
            findViewById(R.id.tabs_arrow_divider).setVisibility(View.GONE);

        }

        // The order button toggles the panel using its own selected state; the panel is built
        // once, placed one screen height above its container so the open animation slides it down,
        // and any touch on its background closes it.
        findViewById(R.id.tabs_order_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                GAOnClickListener.onClick(view, new Log20("click.tabnavigation.arrow"));
                try {
                    FrameLayout forTabOrder = (FrameLayout) findViewById(R.id.for_tab_order);


                    if (tov == null) {
                        tov = new TabOrderView(getApplicationContext());

                        forTabOrder.addView(tov);

                        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) tov.getLayoutParams();

                        l.topMargin = -FlexScreen.getInstance().getScreenHeight();
                        l.height = FlexScreen.getInstance().getScreenHeight();

                        tov.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {

                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    try {
                                        closeTabOrderView();
                                    } catch (Exception e) {
                                        Trace.e(e);
                                    }
                                }
                                return true;
                            }
                        });


                        tov.setTabOrderViewCallback(new TabOrderView.TabOrderViewCallback() {

                            @Override
                            public void onItemSelected(String key, View v, int tabposition) {
                                GAOnClickListener.onClick(v, new Log20("click.tabnavigation.menu", 18, String.valueOf(tabposition)));
                                JSONArray arr = PreloadData.getInstance().getPager();
                                int position = -1;
                                for (int i = 0; i < arr.length(); i++) {
                                    if (arr.optJSONObject(i).optString("key").equals(key)) {
                                        position = i;
                                        break;
                                    }
                                }
                                if (position != -1) {
                                    // 현재 사이클의 시작 위치에 선택한 탭 위치를 더한다.
                                    int base = -pager.getCurrentItem() % PreloadData.getInstance().getPager().length();
                                    int delta = pager.getCurrentItem() + position + base;
                                    pager.setCurrentItem(delta, false);

                                }
                            }

                            @Override
                            public void onEditClick(TabOrderView counterView) {
                                findViewById(R.id.tab_order_dim).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSave(TabOrderView view) {

                                // Saves the new key order and rebuilds tab and pager data before
                                // the adapters are notified.
                                PreloadData.getInstance().saveTabOrder(view.getKeys());

                                PreloadData.getInstance().constructTabAndPaser();
                                closeTabOrderView();
                                tabs.notifyDataSetChanged();
                                pager.getAdapter().notifyDataSetChanged();

                                int currentRealViewPagerPosOffset = pager.getCurrentItem() % PreloadData.getInstance().getPager().length();

                                // With current item 12 and 5 pages the offset is 2 and the new
                                // item is 12 - 5 - 2 = 5.
                                int delta = pager.getCurrentItem() - PreloadData.getInstance().getPager().length() - currentRealViewPagerPosOffset;
                                pager.setCurrentItem(delta, false);
                            }

                            @Override
                            public void onCancel(TabOrderView view) {
                                findViewById(R.id.tab_order_dim).setVisibility(View.GONE);
                            }
                        });
                    }

                    if (view.isSelected()) {
                        closeTabOrderView();
                    } else {
                        openTabOrderView();
                    }
                } catch (Exception e) {
                    Trace.e("Shop-MainActivity", e);
                }
            }
        });

        GATracker.sendPerformance("performance", "앱실행", NetworkUtil.getConnectedNetworkString(this));

    }

    /**
     * The order button's selected state is the only record of whether the panel is open.
     */
    public boolean isTabOrderViewOpen() {
        if (findViewById(R.id.tabs_order_button) != null) {
            return findViewById(R.id.tabs_order_button).isSelected();
        }
        return false;
    }

    public void openTabOrderView() {
        // The open and close animations run only on a state change, so repeated calls do nothing.
        if (findViewById(R.id.tabs_order_button) != null && findViewById(R.id.tabs_order_button).isSelected() == false) {
            FrameLayout forTabOrder = (FrameLayout) findViewById(R.id.for_tab_order);
            MoveAnimationForTabOrder.move(tov, forTabOrder, true);
            findViewById(R.id.tabs_order_button).setSelected(true);
        }
    }

    public void closeTabOrderView() {
        if (findViewById(R.id.tabs_order_button) != null && findViewById(R.id.tabs_order_button).isSelected()) {
            FrameLayout forTabOrder = (FrameLayout) findViewById(R.id.for_tab_order);
            MoveAnimationForTabOrder.move(tov, forTabOrder, false);
            findViewById(R.id.tabs_order_button).setSelected(false);
        }
        // The dim overlay is hidden on every close call, even when the panel was already closed.
        findViewById(R.id.tab_order_dim).setVisibility(View.GONE);

    }

    public MainViewPager getViewPager() {
        return pager;
    }

    /**
     * Creates one fragment per preload pager entry: web and hidden entries become web fragments,
     * native and hidden_native entries become native fragments, and any other type yields null.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter {


        /**
         * True until the first web fragment is created by this adapter, so only that fragment is
         * told it is the first one.
         */
        boolean isFirstWebView = true;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the tab array, not from the pager array used for the fragments.
            return ((JSONObject) PreloadData.getInstance().getTab().opt(position)).optString("title");
        }


        @Override
        public int getCount() {
            // With no pager data the adapter reports zero pages.
            return PreloadData.getInstance().getPager() == null ? 0 : PreloadData.getInstance().getPager().length();
        }

        @Override
        public Fragment getItem(int position) {
            JSONObject item = (JSONObject) PreloadData.getInstance().getPager().opt(position);
            Fragment f = null;
            if ("web".equals(item.optString("type")) || "hidden".equals(item.optString("type"))) {
                f = MainWebViewFragment.newInstance(item.optString("key"), position, item.optString("url"), isFirstWebView);
                isFirstWebView = false;
            } else
            if ("native".equals(item.optString("type")) || "hidden_native".equals(item.optString("type"))) {

                String patternUrl = item.optString("pattern_url");
                String url = item.optString("url");
                // The native page URL is built by Auth from the URL and its cookie pattern.
                url = Auth.getInstance().getCookiePatternUrl(url, patternUrl);

                f = MainNativeFragment.newInstance(item.optString("key"), position, url);
            }
            return f;

        }
    }

    public void setLogintext(int position) {
        if (position == 2 || position == 3) {
            MainFragment.getMainFragment(pager.getCurrentItem());
        }

    }


    public void addConsumedBackKey() {
        try {
            // Errors such as no fragment at the current position are logged and ignored.
            MainFragment f = MainFragment.getMainFragment(pager.getCurrentItem());
            f.addConsumedBackKey();
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    public void removeConsumedBackKey() {
        try {
            MainFragment f = MainFragment.getMainFragment(pager.getCurrentItem());
            f.removeConsumedBackKey();
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * Expects JSON with string min and max counts and an optional contactList of name and phone
     * pairs; it opens the picker with that selection and, on completion, sends the chosen contacts
     * back to the page script, adding optionName to each entry when the input had one.
     */
    public void openContact(String strjson) throws Exception {
        final FrameLayout contactViewContainer = (FrameLayout) findViewById(R.id.contact_view_container);
        cv = new ContactView(getApplicationContext());

        contactViewContainer.addView(cv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final JSONObject json = new JSONObject(strjson);

        // min and max are parsed with parseInt, so a missing or non-numeric value throws out of
        // this method to the caller.
        int min = Integer.parseInt(json.optString("min"));
        int max = Integer.parseInt(json.optString("max"));

        JSONArray ar = json.optJSONArray("contactList");

        List<Contact> selectedList = new ArrayList<Contact>();

        for (int i = 0; ar != null && i < ar.length(); i++) {
            JSONObject jsonContact = ar.optJSONObject(i);

            Contact c = new Contact();
            c.setPhone(jsonContact.optString("phone"));
            c.setName(jsonContact.optString("name"));

            selectedList.add(c);

        }


        cv.setOnContactViewCallback(new ContactView.OnContactViewCallback() {

            @Override
            public void onComplete(ContactView view, List<Contact> phone) {

                try {
                    closeContact();


                    HBBrowser browser = HBComponentManager.getInstance().getCurrentBrowser();

                    if (browser != null) {
                        JSONObject retJson = new JSONObject();

                        JSONArray contactList = new JSONArray();
                        for (Contact c : phone) {
                            JSONObject jsonContact = new JSONObject();
                            jsonContact.put("name", c.getName());
                            jsonContact.put("phone", c.getPhone());

                            if (json.has("optionName")) {
                                jsonContact.put("optionName", json.optString("optionName"));
                            }
                            contactList.put(jsonContact);

                        }


                        retJson.put("contactList", contactList);

                        String strJson = retJson.toString();
                        // The JSON is URL-encoded in UTF-8 before it is placed inside the script's
                        // quoted argument, so quotes in names cannot end the string; the page
                        // receives the encoded form.
                        HBComponentManager.getInstance().loadScript("tmall.order.dlvInfo.contactList('" + URLEncoder.encode(strJson, "utf-8") + "');");

                    }
                } catch (Exception e) {
                    Trace.e("Shop-MainActivity", e);
                }
            }

            @Override
            public void onCancel(ContactView view) {
                closeContact();

            }
        });

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);

        cv.startAnimation(animation);

        cv.construct(Intro.this, min, max, selectedList);
        isContactOpened = true;

    }

    boolean isContactOpened = false;

    /**
     * Slides the picker out and empties its container when the animation ends; isContactOpened is
     * cleared right away so the back key stops treating the picker as open.
     */
    public void closeContact() {
        final FrameLayout contactViewContainer = (FrameLayout) findViewById(R.id.contact_view_container);


        if (contactViewContainer != null && cv != null) {
            final View fcv = cv;


            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    ((ViewGroup) fcv.getParent()).removeAllViews();

                }
            });
            cv.startAnimation(animation);

            isContactOpened = false;
        }

    }

    public boolean isContactOpened() {

        return isContactOpened;
    }

    /**
     * 6.0 권한 요청 callback, requestPermissionsAndCallback 과 연관되어 사용된다.
     */
    RequestPermissionCallback requestPermissionCallback;

    /**
     * 권한 요청 결과 interface
     */
    public interface RequestPermissionCallback {
        /**
         * Receives true only when every requested permission was granted or approved.
         */
        void onRequestPermisstion(boolean isGranted);
    }

    /**
     * 6.0 미만 권한 동의 팝업 노출 여부. 현재는 항상 false.
     */
    public boolean showPermissionAgreeBelowM() {
        return false;
    }

    public void updateGnbCartCount() {
        updateGnbCartCount(true);
    }

    /**
     * 장바구니 카운트 업데이트.
     */
    public void updateGnbCartCount(final boolean refreshNowDlv) {

        // Logged-in users get the count from the server, with an empty value shown as 0;
        // logged-out users see 0 without a request, and a failed request leaves the current count
        // unchanged.
        try {
            if (Auth.getInstance().isLogin()) {
                String url = "http://global.m.shop.example/MW/Common/getAllCartCnt.tmall";
                StringRequestWithCookie stringRequest = new StringRequestWithCookie(Intro.this, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            String cartCount = jo.optString("count");
                            if (StringUtils.isEmpty(cartCount)) {
                                cartCount = "0";
                            }
                            ((GnbTop) HBComponentManager.getInstance().getGnbTop()).setCartCount(cartCount, refreshNowDlv);
                        } catch (Exception e) {
                            Trace.e(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //do nothing
                    }
                });

                VolleyInstance.getInstance().getRequestQueue().add(stringRequest);
            } else {
                ((GnbTop) HBComponentManager.getInstance().getGnbTop()).setCartCount("0");
            }
        } catch (Exception e) {
            Trace.e("Shop-MainActivity", e);
        }
    }

    public int getCurrentPagerItemIndexReal() {
        // Maps the pager item to its page index, for example item 7 with 5 pages is page 2.
        return pager.getCurrentItem() % PreloadData.getInstance().getPager().length();
    }

    public int getCurrentPagerItemIndex() {
        return pager.getCurrentItem();
    }

    /**
     * Returns null when the pager is not built yet or the lookup throws.
     */
    public MainFragment getCurrentMainFragment() {
        MainFragment mainFragment = null;
        try {
            mainFragment = MainFragment.getMainFragment(pager.getCurrentItem());
        } catch (Exception e) {
            Trace.e(e);
        }

        return mainFragment;
    }


    /**
     * Non-null while a coach mark is on screen; onBackPressed checks it first so back closes the
     * mark.
     */
    View coachView = null;

    /**
     * 코치마크를 띄운다. 이미 떠 있으면 닫고 새로 띄운다.
     */
    public void showCoachMark(int resId) {
        // Any coach mark already showing is removed first, so only one is attached at a time.
        try {
            if (coachView != null)
                hideCoachMark();

            coachView = LayoutInflater.from(instance).inflate(R.layout.coach_mark, null);

            ((ViewGroup) Intro.this.findViewById(R.id.coach_mark_container)).addView(coachView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View closeButton = coachView.findViewById(R.id.coach_close);

            ImageView coachImage = (ImageView) coachView.findViewById(R.id.coach_image);

            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            hideCoachMark();
                        } catch (Exception e) {
                            Trace.e(e);
                        }
                    }
                });
            }

            if (coachImage != null) {
                coachImage.setImageResource(resId);
            }

        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * 코치마크가 있다면 삭제한다.
     */
    public void hideCoachMark() {
        // The view is removed only if still attached, and the field is always cleared.
        if (coachView != null && coachView.getParent() != null) {
            ((ViewGroup) coachView.getParent()).removeView(coachView);
        }
        coachView = null;
    }

}
