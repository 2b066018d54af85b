package com.skplanet.renvadex.global.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvadex.easylogin.EasyLoginWebView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.test.TestActivity;

import skt.tmall.mobile.browser.WebViewSettingManager;
import skt.tmall.mobile.hybrid.components.impl.HBBrowserJSBridge;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.Trace;

/**
 *
 * 웹뷰에서 사용되는 기본 WebView.
 *
 */
public class CoreWebView extends EasyLoginWebView {
    //상태값
    private static final int REQUEST = 0;
    private static final int WORKING = 1;
    private static final int FINISH = 2;
    private static final int TIMEOUT = 4;

    private OnScrollChangedListener onScrollChangedListener;    //웹뷰 스크롤에 사용
    private View connectingView;    //웹뷰 로딩중일때 화면에 보여주는 아이콘

    private int position;   //웹뷰에서 사용하는 고유 number
    /**
     * Fires 10 s after the last WORKING status and acts only if the status is still WORKING.
     */
    Runnable timeOutCheck = new Runnable() {
        @Override
        public void run() {
            if (status == WORKING)
                setStatus(TIMEOUT);
        }
    };
    protected int status = REQUEST; //상태값
    private int progress = 0;   //로딩 퍼센트

    private boolean showLoadingBarEnable = true;    //웹뷰 로딩중일때 프로그레스를 보여주는지 설정하는 변수.

    Context context = null;

    /**
     * @param position 웹뷰의 위치값 설정
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public CoreWebView(Context context) {
        super(context);
        init(context);
    }

    public CoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoreWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setShowLoadingBarEnable(boolean showLoadingBarEnable) {
        this.showLoadingBarEnable = showLoadingBarEnable;
    }

    /**
     * 웹뷰의 상태값에 맞춰서 웹뷰에 보여지는 로딩 아이콘 설정
     *
     * @param status 웹뷰의 상태값
     */
    public void setStatus(int status) {
        Trace.i("CoreWebView", position + " " + status + " " + this);

        // Every status change cancels the pending timeout. Only WORKING arms it again, so each
        // loadUrl restarts the 10 s count.
        removeCallbacks(timeOutCheck);
        if (status == WORKING) {
            postDelayed(timeOutCheck, 10000);
        }
        if (status == WORKING || status == REQUEST) {
            // The loading view is inflated once and reused on later calls.
            if (connectingView == null) {
                connectingView = LayoutInflater.from(getContext()).inflate(R.layout.webview_progress, null);

                //웹뷰가 로딩중일때 보여지는 아이콘 에니매이션 연출
                ImageView v = (ImageView) connectingView.findViewById(R.id.loadingIcon);
                FrameLayout.LayoutParams progressLayoutParams = (FrameLayout.LayoutParams) connectingView.findViewById(R.id.progressTextLayout).getLayoutParams();
                progressLayoutParams.setMargins(0, 0, 0, Mobile11stApplication.dp52);

                AnimationDrawable animation = new AnimationDrawable();
                animation.addFrame(getResources().getDrawable(R.drawable.progress_01), 300);
                animation.addFrame(getResources().getDrawable(R.drawable.progress_02), 300);
                animation.addFrame(getResources().getDrawable(R.drawable.progress_03), 300);
                animation.addFrame(getResources().getDrawable(R.drawable.progress_04), 300);
                animation.addFrame(getResources().getDrawable(R.drawable.progress_05), 300);
                animation.addFrame(getResources().getDrawable(R.drawable.progress_06), 300);

                animation.setOneShot(false);

                v.setImageDrawable(animation);
                animation.start();
            }
            // The loading view is added only when it is not already attached and the loading bar
            // is enabled.
            if (connectingView.getParent() == null && showLoadingBarEnable)
                addView(connectingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (status != FINISH || progress > 50) {
            if (connectingView != null && connectingView.getParent() != null)
                ((ViewGroup) connectingView.getParent()).removeView(connectingView);
        }

        if (status == TIMEOUT) {
            // Inside this call, loadUrl first sets WORKING and re-arms the timer. The assignment
            // below then writes TIMEOUT over it, so that timer finds the status is not WORKING and
            // does nothing.
            loadFailedPage();
        }
        // Assigned last, so code in the branches above still sees the old status.
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 해당 클래스의 웹뷰 설정
     *
     * @param context context
     */
    @TargetApi(19)
    private void init(Context context) {
        this.context = context;

        // Page scripts reach this bridge under the name "hybrid".
        addJavascriptInterface(new HBBrowserJSBridge(), "hybrid");
        setFocusable(false);
        setFocusableInTouchMode(false);
        final WebSettings settings = getSettings();
        UserAgentManager.getInstance().setUserAgentForApp(this);
        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(false);
        settings.setGeolocationEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadsImagesAutomatically(true);

        //텍스트 확대/축소 컨트롤바 제거 - Text Scaling
        settings.setSupportZoom(false);
        //PinchZoom 방지
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setSaveFormData(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixed at 100% so page text does not follow the system font size.
            settings.setTextZoom(100);
        }

        setHorizontalScrollbarOverlay(false);
        setVerticalScrollbarOverlay(true);

        WebViewSettingManager.getInstance().removeZoomControls(this);
        // Remote debugging is enabled only on KitKat and later, and only when the test flag is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TestActivity.isWebViewUsbDebugOn) {
            setWebContentsDebuggingEnabled(true);
        }

        // Starting in REQUEST shows the loading view before any page is loaded.
        setStatus(REQUEST);
    }

    @Override
    public void loadUrl(String url) {
        // WORKING shows the loading view and starts the 10 s timeout.
        setStatus(CoreWebView.WORKING);
        super.loadUrl(url);
    }

    /**
     * Leaves the status alone, so javascript: calls neither show the loading view nor start the
     * timeout.
     */
    public void loadScript(String url) {
        super.loadUrl(url);
    }

    /**
     * 웹뷰안의 컨텐츠가 U/D로 스클롤 하였을때, onScrollChangedListener.onScrollChanged 불린다.
     * <p/>
     * ex 공통헤더 화면의 top/down movement
     *
     * @param listener onScrollChangedListener
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    // Implemented by the class that sets the listener
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null)
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Listener Interface class.
     */
    public interface OnScrollChangedListener {
        /**
         * 현재 스크롤된 위치를 알려준다.
         *
         * @param l    좌우
         * @param t    t == 0 일때 현재 웹뷰 맨 위
         * @param oldl old 좌우
         * @param oldt old t == 0일때 현재 웹뷰 맨 위
         */
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    int backKeyToConsume = 0;   //default : 0

    /**
     * back key를 소진한 빈도수가 1이상이면 백키처리 js 함수를 호출한다.
     *
     * @return 빈도수가 0이면 false, 1이상이면 빈도수를 원복하고 js 함수를 호출한 뒤 true
     */
    public boolean consumeBackKeyIfHas() {
        boolean ret = false;
        // Any positive count triggers one script call and resets to 0. For example, three adds are
        // cleared by a single back press.
        if (backKeyToConsume > 0) {
            backKeyToConsume = 0;
            // The script's own try/catch ignores a page that has no closeHomePopup.
            loadScript("javascript:try{closeHomePopup();}catch(e){}");
            ret = true;
        }
        return ret;
    }

    /**
     * back key 소진 빈도수를 증가시킨다. 실제로 백키 이벤트를 소진하지는 않는다.
     */
    public void addConsumedBackKey() {
        this.backKeyToConsume++;
    }

    /**
     * back key 소진 빈도수를 원복시켜서 back key를 다시 가용하도록 만든다.
     */
    public void removeConsumedBackKey() {
        this.backKeyToConsume = 0;
    }

    /**
     * 네트워크 오류 처리 페이지
     */
    public void loadFailedPage() {
        // Goes through loadUrl, so the fail page gets the loading view and the timeout like any
        // other page.
        loadUrl("file:///android_asset/html/fail.html");
    }
}
