/*
 * Wraps one Android WebView as an in-app shopping browser. It inflates the browser layout,
 * configures the WebView, and sends link navigations through a custom WebViewClient. That client
 * decides whether a URL loads in place, goes to the native component manager, opens in a popup
 * browser, or is sent out as an Android intent. A WebChromeClient drives the progress bar,
 * JavaScript dialogs, storage-quota handling and file choosers, whose pending callbacks are
 * finished later by onActivityResult. Callers build the object, call createView before anything
 * that uses mWebView or viewGroup, and call release or destory when done; page state such as
 * currentUrl, thisIsClick and the login snapshot is shared between the touch listener, loadUrl and
 * both client classes.
 */
package skt.tmall.mobile.hybrid.components.impl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvadex.R;
import com.renvadex.easylogin.EasyLoginWebClient;
import com.bralerex.Pokemon;
import com.cysanix.abtest.ABTest;
import com.cysanix.abtest.ABTestCondition;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.fragment.HBBrowserRefreshingView;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.jimun.Jimun;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.search.RecentSearchVO;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.search.SearchType;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.util.LanguageConfigChanger;
import com.skplanet.renvadex.global.util.NameValue;
import com.skplanet.renvadex.global.util.UserHabitUtil;
import com.skplanet.payment.elevenpay.ElevenPayPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.browser.WebViewSettingManager;
import skt.tmall.mobile.hybrid.activity.HBBaseActivity;
import skt.tmall.mobile.hybrid.service.PaymentService;
import skt.tmall.mobile.hybrid.util.HBProcessUtil;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.manager.SubToolBarManager;
import skt.tmall.mobile.manager.WebStorageSizeManager;
import skt.tmall.mobile.network.RequestUtil;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.RecycleUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLUtil;
import skt.tmall.mobile.util.UtilSharedPreferences;
import skt.tmall.mobile.view.ControlWebView;

public class HBBrowser {

	/**
	 * Pixel size of 30dp, filled in by initLayout from the display density; for example a density
	 * of 3.0 gives 90.
	 */
	int scrollYForTopButton = 0;
	

	/**
	 * Hosting activity, used to start intents, show toasts, resolve packages and as the context
	 * passed to the scheme manager and storage manager.
	 */
	private Activity mActivity = null;
	
	/**
	 * Root of the inflated hb_browser layout; null until createView runs, and getView returns it
	 * as it is, so it is null before that.
	 */
	protected ViewGroup viewGroup = null; 
	private ProgressBar mProgressBar = null;
    private ControlWebView mWebView = null;
	/**
	 * Pull-to-refresh container around the WebView; onPageStarted switches it per URL, and
	 * onPageFinished and startIntentScheme stop its spinner.
	 */
	private HBBrowserRefreshingView swipeRefreshLayout = null;

    private ImageButton mTopButton = null;
    private ImageButton mZoomButton = null;
    private ImageButton mSubToolBarButton = null;

    /**
     * Made visible by the scroll listener only while mAlimiEnabled is true and the page is
     * scrolled to its bottom.
     */
    private View mAlimiRejectButton = null;
    private boolean mAlimiEnabled = false;
    
    /**
     * Login state captured in onPageStarted; onPageFinished compares it with the current state to
     * detect a login or logout that finished during the page load.
     */
    private boolean isChangeLoginFinish = false;
    
    /**
     * Number given by the owner; used in logs and passed to the component manager when it trims
     * popped WebView entries.
     */
    private int mBrowserNo = 0;
    
    private String regex = "";
    
    /**
     * Static, so it is shared by all instances; set by initLayout once any instance has built its
     * WebView.
     */
    public static boolean isCreatedWebView = false;
    /**
     * Pending callbacks from the two chooser paths, held until onActivityResult answers them under
     * request code 1 (single Uri) or 2 (Uri array).
     */
    private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessageLollipop;

    /**
     * jsonData is only passed to setData when it is not null; the view is not built here, so
     * createView must follow before the WebView is used.
     */
    public HBBrowser(Activity activity,JSONObject jsonData){
		mActivity = activity;
		if(jsonData != null){
			setData(activity,jsonData);
		}
	}
	
	public HBBrowser(Activity activity){
		this(activity,null);
	}
	
	/**
	 * Recycles the WebView and drops the reference; null-guarded methods then do nothing, but
	 * loadUrl and addTopButton use mWebView without a check and must not be called afterwards.
	 */
	public void release(){
		RecycleUtil.recycleWebView(mWebView);
		mWebView = null;
	}
	
	/**
	 * On API 19 and above the WebView is destroyed, below that it is only recycled; in both cases
	 * the reference is cleared.
	 */
	public void destory(){
        if (Build.VERSION.SDK_INT >= 19) {
            RecycleUtil.destroyWebView(mWebView);
        }else{
            RecycleUtil.recycleWebView(mWebView);
        }
		mWebView = null;
	}
	
	/**
	 * Has an empty body here; the constructor calls it whenever it is given non-null JSON data.
	 */
	public void setData(Activity activity,JSONObject jsonData){
	}
	
	public View getView(){
		return viewGroup;
	}
	
	public void createView(Activity activity){
		initLayout(activity);
	}

    /**
     * Static and created lazily, so the first instance with a WebView builds it and every instance
     * reuses it afterwards.
     */
    private static WebStorageSizeManager webStorageSizeManager = null;

    /**
     * Returns null when no instance has a WebView yet. The path is built from the package name,
     * e.g. package a.b gives "/data/data/a.b/cache", and is used for both the free-disk statistics
     * and the app cache info.
     */
    public WebStorageSizeManager getWebStorageSizeManager() {
        if (webStorageSizeManager == null && mWebView != null) {
            String applicationCacheDatabaseName = "/data/data/" + mWebView.getContext().getPackageName() + "/cache";
            webStorageSizeManager = new WebStorageSizeManager(mActivity, new WebStorageSizeManager.StatFsDiskInfo(applicationCacheDatabaseName), new WebStorageSizeManager.WebKitAppCacheInfo(applicationCacheDatabaseName));
        }

        return webStorageSizeManager;
    }
	
	public int getBrowserNo() {
		return mBrowserNo;
	}
	
	public void setBrowserNo(int no){
		mBrowserNo = no;
	}
	
	public WebView getWebView(){
		return mWebView;
	}
	
	public String getUrl(){
		return mWebView != null ? mWebView.getUrl() : null;
	}

	/** The URL of the last page started (onPageStarted). */
	public String getCurrentURL(){
		return currentUrl;
	}
	
	/**
	 * Passes the string straight to WebView.loadUrl, so the caller supplies a complete
	 * "javascript:" URL; nothing happens before createView or after release.
	 */
	public void loadScript(String script){
		if(mWebView != null){
			Trace.i("Shop-HBBrowser", "loadScript: "+ script+" browserNo = "+getBrowserNo());
			mWebView.loadUrl(script);
		}
	}
	
	public void loadUrl(String url){
		loadUrl(url, null);
	}
	
	/**
	 * URLs starting with "app:/" go to the hybrid scheme manager and are never loaded; others get
	 * the hybrid parameters added first. The url must not be null, since startsWith is called on
	 * it directly.
	 */
	public void loadUrl(String url, Map<String, String> addHeaders){
		Trace.i("Shop-HBBrowser", "loadUrl: "+ url);
		if(url.startsWith("app:/")){
			HBSchemeManager.getInstance().openHybridScheme(mWebView, url, mActivity);
		}else{
			String requestURL = URLUtil.addHybridParameters(mActivity, url);
			// Marks the navigation as programmatic, so shouldOverrideUrlLoading does not treat the
			// following redirects as a user click until the next touch sets the flag again.
			thisIsClick = false;
			if(addHeaders == null){		
				mWebView.loadUrl(requestURL);
			}else{
				mWebView.loadUrl(requestURL,addHeaders);
			}
		}
	}
	
	/**
	 * Order matters: the WebView has to be found before initWebView configures it, and the refresh
	 * listener reloads that same WebView.
	 */
	protected void initLayout(Activity activity){
		

		scrollYForTopButton = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getApplicationContext().getResources().getDisplayMetrics());
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewGroup = (ViewGroup) inflater.inflate(R.layout.hb_browser,null);

        mWebView = (ControlWebView) viewGroup.findViewById(R.id.hb_browser_webview);
		mProgressBar = (ProgressBar) viewGroup.findViewById(R.id.hb_browser_progressbar);
		initWebView();
		disableOverscroll(mWebView);
		isCreatedWebView = true;
		
		swipeRefreshLayout = (HBBrowserRefreshingView) viewGroup.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try{
					mWebView.reload();
				}catch(Exception e){
					Trace.e(e);
				}
			}
		});
		
		
		try {
            // Reads the Chrome major version from the user agent once per process into a shared
            // static; shouldInterceptRequest only checks for payment frames at 63 and above.
            // Example: "...Chrome/63.0.3239.111 Mobile..." is cut at "Chrome", its first
            // space-separated token "Chrome/63.0.3239.111" becomes "63.0.3239.111" and then "63".
            // Without "Chrome" in the agent, substring(-1) throws, the error is logged and the
            // version stays 0.
            if (Mobile11stApplication.webViewVersion == 0) {
                String userAgent = mWebView.getSettings().getUserAgentString();
                Mobile11stApplication.webViewVersion = Integer.parseInt(userAgent.substring(userAgent.indexOf("Chrome")).split(" ")[0].replace("Chrome/", "").split("\\.")[0]);
            }
		} catch (Exception e) {
			Trace.e("Shop-HBBrowser", e);
		}
	}
	
	/**
	 * Clears the flag as well as hiding the view, so later scrolls cannot show the button again.
	 */
	public void disableAlimiRejectButton(){
		
		mAlimiEnabled = false;
		
		if(mAlimiRejectButton != null){
			mAlimiRejectButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The top button lookup and its click listener happen only on the first call, but the scroll
	 * listener is set again on each call. Needs createView first, since viewGroup and mWebView are
	 * used without checks.
	 */
	public void addTopButton(){

		if(mTopButton == null){
			mTopButton = (ImageButton) viewGroup.findViewById(R.id.hb_browser_top);
			
			mTopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                	GAOnClickListener.onClick(v);
					scrollToTop();
				}
			});
		}
		
		mWebView.setOnScrollChangedListener(new ControlWebView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				if(mWebView != null){
					// The top button appears once the vertical offset passes one screen height;
					// with a 1920 px screen it shows at 1921 and hides again at 1920 or less.
					if(t > FlexScreen.getInstance().getScreenHeight()){
						mTopButton.setVisibility(View.VISIBLE);
					}else{
						mTopButton.setVisibility(View.GONE);
					}
					
					if(mAlimiEnabled){
						
						// Bottom detection in pixels: content height 2000 at scale 1.5 gives 3000;
						// with a 1800 px view, a scroll of 1190 gives 1190 + 1800 + 10 = 3000,
						// which reaches the bottom, so the button shows. The 10 px margin lets it
						// show slightly before the exact end.
						int height = (int) Math.floor(mWebView.getContentHeight() * mWebView.getScale());
						int webViewHeight = mWebView.getMeasuredHeight();						
						int adjustHeight = 10;
						if (mWebView.getScrollY() + webViewHeight + adjustHeight >= height) {
							mAlimiRejectButton.setVisibility(View.VISIBLE);
						} else {
							mAlimiRejectButton.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		
		setTopButtonPosition(null);
	}
	
	/**
	 * Lifts the top button when the URL contains "topbtnup=y" in any letter case, e.g.
	 * "...?TopBtnUp=Y" gives a 70dp bottom margin and every other URL gives 10dp. A null url, as
	 * passed by addTopButton, takes the 10dp branch. Failures, such as the top button not yet
	 * looked up, are only logged.
	 */
	public void setTopButtonPosition(String url){
		try{
			View browserBtnView = viewGroup.findViewById(R.id.hb_browser_btn_frame);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopButton.getLayoutParams();
			if(url!=null && url.length()>0 && url.toLowerCase().contains("topbtnup=y")){
				params.bottomMargin = PuiUtil.dpToPx(70);
			}else{
				params.bottomMargin = PuiUtil.dpToPx(10);
			}
			browserBtnView.requestLayout();
		}catch(Exception e){
			Trace.e(e);
		}
	}
	
	/**
	 * Saves the URL as the button's tag; the click listener set by addZoomButton reads it back and
	 * opens it in a popup browser. Does nothing until addZoomButton has found the button.
	 */
	public void showZoomButton(String url){
		if(mZoomButton != null){
			mZoomButton.setVisibility(View.VISIBLE);
			mZoomButton.setTag(url);
		}
	}
		
	public void hideZoomButton(){
		if(mZoomButton != null){
			mZoomButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The lookup and listener are set only once; a click whose tag is null or not a String does
	 * nothing.
	 */
	public void addZoomButton(){

		if(mZoomButton == null){
			mZoomButton = (ImageButton) viewGroup.findViewById(R.id.hb_browser_zoom);
			
			mZoomButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                	GAOnClickListener.onClick(v);
					Object oTag = v.getTag();
					if(oTag != null && oTag instanceof String){
						String tag = (String)oTag;

						HBSchemeManager.getInstance().popupBrowser(tag, mActivity);
					}
				}
			});
		}
		
	}

    public void hideTopButton(){
        if(mTopButton != null){
            mTopButton.setVisibility(View.GONE);
        }
    }
	
	
	public void setZoomControls(boolean enable) {

		if(mWebView != null){
			mWebView.getSettings().setBuiltInZoomControls(enable);
		}
	}
	
	public void scrollToTop(){
		if(mWebView != null){
			mWebView.scrollTo(0, 0);
		}
	}
	
	/**
	 * Finds setOverScrollMode and the OVER_SCROLL_NEVER constant by reflection on the view's
	 * runtime class; if either cannot be found, the exception is logged and the view is left as it
	 * was.
	 */
	public static void disableOverscroll(View view)
	{
		Class<?> viewCls = view.getClass();
		try
		{
			Method m = viewCls.getMethod("setOverScrollMode", int.class);
			
			Field f = viewCls.getField("OVER_SCROLL_NEVER");
			int OVER_SCROLL_NEVER = (Integer) f.get(view); // Always 2			

			if (m != null)
			{
				m.invoke(view, OVER_SCROLL_NEVER);
			}
		}
		catch (Exception e)
		{			
			Trace.e("Shop-HBBrowser", e);
		}
	}

	/**
	 * Set in onPageStarted to the URL being loaded and returned by getCurrentURL.
	 */
	String currentUrl = "";
	/**
	 * Set true by the touch listener on finger down or up, set false by loadUrl;
	 * shouldOverrideUrlLoading reads it to tell user clicks from program-driven loads.
	 */
	boolean thisIsClick = false;
	/**
	 * Together with lastEnablePageMoveCount, decides in onPageStarted when the reject button is
	 * turned off.
	 */
	long lastEnableTime;
	int lastEnablePageMoveCount = 0;
	/**
	 * Progress percentage at which onProgressChanged shows a WebView that showWebviewWhenProgress
	 * hid.
	 */
	int visibleProgress = 80;
	
    @SuppressWarnings("unused")
	private class BrowserWebViewClient extends EasyLoginWebClient{

        /**
         * Holds a click-tracking or push gateway URL and its start time, so a page starting within
         * 500 ms afterwards is recorded as that URL's HTTP redirect target.
         */
        String previouseRedirectSourceUrl = null;
        long previouseRedirectSourceUrlTime = -1;

        @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Trace.e("Shop-HBBrowser","onReceivedError errorCode: "+errorCode+" description: "+description+" failingUrl: "+failingUrl );

            /**
             * 구글 광고 iframe 의 오류는 에러 페이지를 띄우지 않는다.
             */
            if (failingUrl != null && failingUrl.indexOf("googleAd/ifrm_ga.html") > -1) {
                Trace.e("Shop-HBBrowser", "Skip onReceivedError. failingUrl: " + failingUrl);
            } else {
				// loadFailedPage attaches the overlay at most once, so repeated errors on one page
				// do not stack copies.
				loadFailedPage();
			}
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
			Trace.e("Shop-HBBrowser","onTooManyRedirects cancelMsg: "+cancelMsg+" continueMsg: "+continueMsg);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancels the load on any SSL error rather than proceeding.
			handler.cancel();
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			// A form resubmission, such as reloading after a POST, is resent without asking the
			// user.
			resend.sendToTarget();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	try {

        		boolean iFrameCheck = false;
        		
        		if (Mobile11stApplication.webViewVersion >= 63) {

					// The prefixes come from the preloaded server JSON key "cardPayUrl"; when it
					// is missing or empty, the built-in Defines.PAY_URL_LIST is used, and the
					// first matching prefix ends the search.
					JSONArray payUrlArray = PreloadData.getInstance().getPreloadJson().optJSONArray("cardPayUrl");
					
					if(payUrlArray == null || payUrlArray.length() == 0){
						for (int i = 0 ; i < Defines.PAY_URL_LIST.length; i++) {
		
							if (url.toString().startsWith(Defines.PAY_URL_LIST[i])) {
								iFrameCheck = true;
								break;
							}
						}
					}else{
						for(int idx=0;idx<payUrlArray.length();idx++){
							String payUrl = payUrlArray.optString(idx,"");
							if (url.toString().startsWith(payUrl)) {
								iFrameCheck = true;
								break;
							}
						}
					}
				}

				if (iFrameCheck) {

		            // The close button hides the dynamic iframe layer, drops its child views and
		            // steps the WebView back one page.
		            HBBrowser.this.viewGroup.findViewById(R.id.hb_browser_iframe_progressbarClose).setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							try {
								HBBrowser.this.viewGroup.findViewById(R.id.hb_browserDynamicIFrameLayout).setVisibility(View.GONE);
								((ViewGroup)HBBrowser.this.viewGroup.findViewById(R.id.hb_iframe_layout)).removeAllViews();
								mWebView.goBack();
							} catch (Exception e) {
								Trace.e(e);
							}						
						}

					});
					
					Intro.instance.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try{
									
								// Static bridge fields carry the intercepted URL and the views to
								// the hybrid.iframeFormBody callback, which runs later from the
								// page.
								HBBrowserJSBridge.requestId = "2313123f";
								HBBrowserJSBridge.url = url;
								HBBrowserJSBridge.viewGroup = HBBrowser.this.viewGroup;
								HBBrowserJSBridge.parentWebiew = HBBrowser.this.mWebView;
	
								// Takes the hidden inputs of the form named XansimForm, or
								// overseaform when the first is absent, and joins them as
								// "&name=value" with URI-encoded values; inputs a=1 and b="x y"
								// give "&a=1&b=x%20y". It depends on jQuery's $ being on the page,
								// and any script error is swallowed by the surrounding try.
								String script = "var payForm = $('form[name=XansimForm]');if (payForm.length <= 0) { payForm = $('form[name=overseaform]'); } var a = payForm.find('input[type=hidden]');var r='';for(var i=0;i<a.length;i++){r+='&'+a[i].name+'='+encodeURI(a[i].value);} hybrid.iframeFormBody(r);";
	
								mWebView.loadUrl("javascript:try{"+script+"}catch(e){}");
							}catch(Exception e){
								Trace.e(e);
							}
						}
					});
									    	
			        // Returning a response instead of the super result keeps the WebView from
			        // fetching the payment URL itself.
			        return new WebResourceResponse("text/plain", "utf-8", null);
		        }
			} catch (Exception e) {
				Trace.e("Shop-HBBrowser", e);
			}
        	
            return super.shouldInterceptRequest(view, url); 
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Trace.d("Shop-HBBrowser", getBrowserNo()+" shouldOverrideUrlLoading url : " + url);
			
			if(Jimun.getInstance().getElevenPayPlugin(url).shouldOverrideUrlLoading(view,url)) return true;
						
			if("http:".equals(url)) url = "http://";
			
			if(url.contains("executeApp.tmall")){
				Uri uri = Uri.parse(url);
				String goUrl = uri.getQueryParameter("goUrl"); 
				if(StringUtils.isNotEmpty(goUrl)){
					url = goUrl;
				}
			}
			
			// Only the path is lowercased with Locale.US, so the video checks ignore case and the
			// query; "/v/clip.MP4?x=1" gives "/v/clip.mp4". String.valueOf turns a null path into
			// the text "null", so the checks do not throw.
			String path = String.valueOf(Uri.parse(url).getPath()).toLowerCase(Locale.US);
			// The .apk test uses the whole URL, not the path, so a query after the file name keeps
			// it out of this branch.
			if(url.endsWith(".apk")){
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));				
		    }else if ( url.startsWith("http") 
		    		&& (path.endsWith(".mp4") || path.endsWith(".m3u8") || path.endsWith(".3gp") || path.endsWith(".ts")|| path.endsWith(".webm")|| path.endsWith(".mkv"))) {
		        try {
		        	Intent intent = new Intent(Intent.ACTION_VIEW);    
		        	intent.setDataAndType(Uri.parse(url), "video/*");    
		        	mActivity.startActivity(intent);   
				} catch (Exception e) {
					Trace.e("Shop-HBBrowser", "Fail to play video." + e.toString(), e);
				}
			}else if(Build.VERSION.SDK_INT >=19 &&  url.startsWith("http://tsto.re")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mActivity.startActivity(intent);
			}else if ( url.startsWith("http")){
				String transed = Defines.httpTrans(url);

				// 리뷰 페이지는 팝업 브라우저로 연다.
				if(url.contains("productAblePostScriptDetail.tmall")) {
					// The popup descriptor is a JSON-style string after "open/" with a fixed
					// title, the title bar shown and an empty controls value.
					HBSchemeManager.getInstance().popupBrowser(
							new StringBuilder()
								.append("open/{\"url\":\"").append(url)
								.append("\",\"title\":\"").append("리뷰").append("\",\"showTitle\":true")
								.append(",\"controls\":\"\"").append("}")
								.toString()
							, mActivity);
					return true;
				}

				// Seller-zone links go through an A/B test. The method returns false, so the
				// WebView loads the original, when sellerHmpgUrl is missing, the seller is in
				// neither group, the variant is A or any step throws; only variant B loads a
				// rewritten store URL and returns true.
				if( url.contains("MW/Product/productSellerZone")){

					try {

						Uri uri = Uri.parse(url);
						String sellerHmpgUrl = uri.getQueryParameter("sellerHmpgUrl");
						if(sellerHmpgUrl == null){
							return false;
						}

						boolean forceExclude = false;	
						String ab = null;
						String testName = null;
						boolean isMajor = false;
						String urlChanged = null;


						// Both experiments are registered as sub-variations before either is read;
						// major sellers read the first, minor sellers the second, and testName
						// joins the display name with the variant letter.
						ABTest.subVariation("미니몰_메이저_0613", "미니몰_마이너_0613");
						if(ABTestCondition.isMinimallMajorSeller(sellerHmpgUrl)){
							ab = ABTest.getVariation("미니몰_메이저_0613");
							testName = ABTest.getDisplayExpName("미니몰_메이저_0613")+"_"+ab;
							isMajor = true;
						}else if(ABTestCondition.isMinimallMinorSeller(sellerHmpgUrl)){
							ab = ABTest.getVariation("미니몰_마이너_0613");
							testName = ABTest.getDisplayExpName("미니몰_마이너_0613")+"_"+ab;
							isMajor = false;
						}else{
							forceExclude = true;
						}
						
						if(forceExclude){
						
						}else if("A".equals(ab)){
							
							urlChanged = null;
							GATracker.setMinimalllTestIdForScreen(sellerHmpgUrl,testName);
							
						}else if("B".equals(ab)){
							
							// Rebuilds the query: each original parameter except sellerHmpgUrl is
							// copied with a URL-encoded value, then storeHmpgUrl is added with the
							// store name for the seller's group. "?a=1&sellerHmpgUrl=s&b=x y"
							// becomes the base plus "a=1&b=x+y&storeHmpgUrl=...", since URLEncoder
							// writes a space as "+".
							urlChanged = "http://m.shop.example/MW/Store/storeMain.tmall?";
							
							List<NameValue> params = URLUtil.getNameValuePair(new URI(url));
							for(int i=0; i<params.size(); i++){
								
								NameValue pair = params.get(i);
								
								if("sellerHmpgUrl".equals(pair.getName())) continue;
								
								// The trailing-"?" check stops the first pair from getting a
								// leading "&".
								if(!urlChanged.endsWith("?")){
									urlChanged += "&";	
								}
								
								urlChanged += pair.getName() + "=" + URLEncoder.encode(pair.getValue(),"utf-8");
							}
							
							if(!urlChanged.endsWith("?")){
								urlChanged += "&";	
							}
							if(isMajor){
								urlChanged += "storeHmpgUrl=" + URLEncoder.encode(ABTestCondition.getMinimallMajorSellerBName(sellerHmpgUrl),"utf-8");
							}else{
								urlChanged += "storeHmpgUrl=" + URLEncoder.encode(ABTestCondition.getMinimallMinorSellerBName(sellerHmpgUrl),"utf-8");
							}
								

							GATracker.setMinimalllTestIdForScreen(sellerHmpgUrl,testName);

						}else{
							urlChanged = null;
						}
						
						if(urlChanged != null){
							HBComponentManager.getInstance().loadUrl(urlChanged);
						}else{
							return false;
						}
                        return true;
					} catch (Exception e) {
						Trace.e(e);
					}
					return false;
				}

				// With a translated URL and no history in this WebView (index -1), the sub-browser
				// is popped and the redirect source is remembered. The top native stack item is
				// then gone back to for product links or only made current for others, before the
				// manager loads the translated URL.
				if(transed != null){

					if(HBBrowser.this.getWebView().copyBackForwardList().getCurrentIndex() == -1) {
						HBComponentManager.getInstance().setLastPopRedirectUrl(HBBrowser.this.getUrl());
						HBComponentManager.getInstance().popSubBrowser();

						int stackSize = HBComponentManager.getInstance().nativeStackItem.size();
						if(stackSize > 0) {
							if(transed.startsWith("app://goproduct")) {
								HBComponentManager.getInstance().backToView(HBComponentManager.getInstance().nativeStackItem.get(stackSize - 1));
							} else {
								HBComponentManager.getInstance().setCurrentNativeViewItem(HBComponentManager.getInstance().nativeStackItem.get(stackSize - 1));
							}

						}

					}
					HBComponentManager.getInstance().loadUrl(transed);
					return true;
				}
				
				// Tour search results are loaded through the component manager, and search mode is
				// closed so its screen does not stay on top.
				if(Defines.isTourSearchUrl(url)){
					HBComponentManager.getInstance().loadUrl(url);
					SearchManager.getInstance().finishSearchMode();
					return true;
				}
			
				// The login page gets the default request parameters added; if that fails, the
				// original URL goes on unchanged.
				if(url.contains("global.m.shop.example/MW/Login/login.tmall")){
					try {
						url = RequestUtil.getUrlwithDefaultParams(mActivity, url);
					}
					catch (Exception e) {
						Trace.e(e);
					}
				}
				
				// The login and logout return page changes the session, so the header cart count
				// is refreshed.
				if(url.contains("/MW/jsp/login/appReturn.jsp") && (url.contains("type=logout") || url.contains("type=login"))){
					Intro.instance.updateGnbCartCount();
				}

				// Lets the base client see the URL; its return value is ignored, and this branch
				// returns false so the WebView loads the page.
				super.shouldOverrideUrlLoading(view,url);

				// Only navigations after a touch, with no programmatic loadUrl since, clear the
				// forward native stack and record the via-URL from the current page to the new
				// one.
				if(thisIsClick){
					HBComponentManager.getInstance().removeForwardNativeStack();
					
					GATracker.getInstance();
					GATracker.checkViaUrlStamp(getUrl(), url);
				}
				// Records which browser was current before this navigation and has the manager
				// drop forward popped WebView entries for this browser number.
				if(HBComponentManager.getInstance().getCurrentBrowser()!=null){
					HBComponentManager.getInstance().previousPagesBroserNo = HBComponentManager.getInstance().getCurrentBrowser().getBrowserNo();		
					HBComponentManager.getInstance().removeForwardPopedWebViewStack(getBrowserNo());
				}

				if(url.contains("globalbuy.m.shop.example/MW/Hybrid/cart.jsp") || url.contains("globalbuy.m.shop.example/MW/Cart/cartList.tmall")){
					Intro.instance.updateGnbCartCount();
				}
				
				return false;
			}else if(url.startsWith("javascript")){
				return super.shouldOverrideUrlLoading(view, url);
			}else if(url.startsWith("tel:")){
				TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
				// Devices without telephony show a toast instead; ACTION_DIAL only opens the
				// dialer with the number and places no call.
				if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
					Toast.makeText(mActivity, R.string.error_phone_call_back, Toast.LENGTH_SHORT).show();
				}else{
					try{
						Intent intnetCall = new Intent(Intent.ACTION_DIAL);
						intnetCall.setData(Uri.parse(url));
						mActivity.startActivity(intnetCall);
					}catch(ActivityNotFoundException e){
						Trace.e("Shop-HBBrowser", e);
						Toast.makeText(mActivity, R.string.error_phone_call_back, Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				// A URL taken by the scheme manager returns true through the final return;
				// otherwise it is tried as an Android intent, and that result decides whether the
				// WebView still tries it.
				if(HBSchemeManager.getInstance().openHybridScheme(view,url,mActivity)){
				}else{
					return startIntentScheme(url);
				}
			}
			
			return true;
		}
		

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				
				if(HBComponentManager.getInstance().getCurrentNativeViewItem() == null){
					GATracker.sendScreenView(url,false);
					
					String autoParameterRemovedUrl = GATracker.removeAutoParameter(url);
					if(HBComponentManager.getInstance().getPlanTestNameForurlAtAbTest3(autoParameterRemovedUrl) != null){
						GATracker.getInstance();
						GATracker.setABTest3ForCurrentScreen(HBComponentManager.getInstance().getPlanTestNameForurlAtAbTest3(autoParameterRemovedUrl));
					}
					
					UserHabitUtil.getInstance().setScreeen("webview",null);
				}


				// Clears the redirect source saved by the popSubBrowser path of
				// shouldOverrideUrlLoading, so it applies only to the next page start.
				HBComponentManager.getInstance().setLastPopRedirectUrl(null);

				currentUrl = url;
				Trace.d("Shop-HBBrowser", "onPageStarted url : "+url);
				
				if(Defines.TEST_MODE) printCookieInfo("onPageStarted cookies",url);
				
				if(HBComponentManager.getInstance().getCurrentBrowser()!=null){
					HBComponentManager.getInstance().getCurrentBrowser().hideDecoButton();
				}
				
				// Pull-to-refresh is allowed only on planning detail, event and "MW/html/nc"
				// pages; this is separate from the setEnabled switch for flight pages below.
				if(url.contains("Product/productPlanningDetail.tmall") || url.contains("CEvent/viewEventNew.tmall") || url.contains("MW/html/nc")){
					swipeRefreshLayout.setRefreshEnable(true);
				}else{
					swipeRefreshLayout.setRefreshEnable(false);
				}
				
				// Turns the reject button off once at least two page starts have been counted and
				// more than 3000 ms have passed since lastEnableTime; with lastEnableTime 10000,
				// now 13500 and a count of 2 it is disabled. The count rises after the check, so
				// the first two starts never trigger it.
				if(lastEnableTime + 3000 < System.currentTimeMillis() && lastEnablePageMoveCount >= 2){
					disableAlimiRejectButton();
				}
				lastEnablePageMoveCount++;
				
				if(HBComponentManager.getInstance().getCurrentNativeViewItem() == null && HBComponentManager.getInstance().getGnbTop()!=null ){
					HBComponentManager.getInstance().gnbTopUpdateUIForExceptinalUI(url);
					HBComponentManager.getInstance().hideGnb();
				}
				
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
				
				if(HBComponentManager.getInstance().getCurrentNativeViewItem() == null){
				
					// mallType comes from the query first and is then overridden by host: the
					// table subdomains give "life", delivery gives "delivery", travel and
					// flight-style subdomains give "tour", and ticket gives "ticket"; other hosts
					// keep the query value, which may be null.
					String mallType = getParam(url, "mallType");
					String mallTitle = getParam(url, "mallTitle");
					String categoryNo = getParam(url, "mallCtgrNo");
					String sellerNo = getParam(url, "sellerNo");
					String contentNo = getParam(url, "commContNo");
										
					if (url.startsWith("https://table.m.shop.example")
							|| url.startsWith("http://table.m.shop.example")
							|| url.startsWith("https://dev-table.m.shop.example")
							|| url.startsWith("http://dev-table.m.shop.example")
							|| url.startsWith("https://dev2-table.m.shop.example")
							|| url.startsWith("http://dev2-table.m.shop.example")) {
						mallType = "life";
					} else if (url.startsWith("https://delivery.m.shop.example") || url.startsWith("http://delivery.m.shop.example")) {
						mallType = "delivery";
					} else if (url.startsWith("https://travel.m.shop.example")
							|| url.startsWith("http://travel.m.shop.example")
							|| url.matches("^(https?://)flt+(.*)(m.shop.example)(.*)")
							|| url.matches("^(https?://)flight\\.(.*)(m.shop.example)(.*)")
							|| url.matches("^(https?://)ibedemo\\.(.*)(m.shop.example)(.*)")) {
						mallType = "tour";
					} else if (url.matches("^(https?://)(ticket.m.shop.example)(.*)")) {
						mallType = "ticket";
					}
					
					
					HBComponentManager.getInstance().setGnbTopMode(mallType,mallTitle, categoryNo);
					
					SubToolBarManager.getInstance().pageLoadingStart(Intro.instance);
					
					// The sub toolbar is hidden for the life mall, payment pages, the login page
					// and the internal tour product list, and shown with the mall type and content
					// number everywhere else.
					if("life".equals(mallType) || url.contains("pay.shop.example") || url.contains("global.m.shop.example/MW/Login/login.tmall") || url.contains("global.m.shop.example/MW/Tour/getInternalProducts.tmall") ){
						SubToolBarManager.getInstance().hideSubToolBar(Intro.instance);
					}else{
						SubToolBarManager.getInstance().showSubToolBar(Intro.instance, mallType, contentNo);	
					}
					
					if(swipeRefreshLayout != null && url != null){
						// Flight pages turn the whole swipe layout off, independently of the
						// refresh flag set earlier.
						if(url.startsWith("http://flight.m.shop.example") || url.startsWith("https://flight.m.shop.example")){
							swipeRefreshLayout.setEnabled(false);
						}else{
							swipeRefreshLayout.setEnabled(true);
						}
					}
				}
				
				
				// If a tracking URL started at 1000 ms and this page starts at 1300 ms, 300 < 500,
				// so the pair is saved as a redirect. The pending source is cleared in both cases
				// and then set again if this page is itself a tracking URL.
				if(previouseRedirectSourceUrl != null){
					if(System.currentTimeMillis() - previouseRedirectSourceUrlTime < 500){
						GATracker.saveViaUrlHttpRedirect(previouseRedirectSourceUrl, url);
					}
					previouseRedirectSourceUrl = null;
				}
				
				if(url.startsWith("http://ds.shop.example/click/") || url.startsWith("http://global.m.shop.example/MW/App/pushGW.tmall")){
					previouseRedirectSourceUrl = url;
					previouseRedirectSourceUrlTime = System.currentTimeMillis();
				}
				
				// Snapshot compared in onPageFinished to notice a login state change during this
				// load.
				isChangeLoginFinish = Auth.getInstance().isLogin();
				
				// Any iframe layer left by a payment interception on the previous page is hidden
				// and emptied, and the bridge state is reset, so it does not carry over.
				viewGroup.findViewById(R.id.hb_browserDynamicIFrameLayout).setVisibility(View.GONE);
				((ViewGroup)viewGroup.findViewById(R.id.hb_iframe_layout)).removeAllViews();
				HBBrowserJSBridge.resetIframe();
				
			} catch (Exception e) {
				Trace.e("Shop-HBBrowser", e);
			}
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			
			Trace.d("Shop-HBBrowser", "onPageFinished url : "+url);
			
			if(Defines.TEST_MODE) printCookieInfo("onPageFinished cookies",url);
			
			// Writes the session cookies to storage after each finished page.
			CookieSyncManager.getInstance().sync();
			
			mProgressBar.setVisibility(View.INVISIBLE);

			swipeRefreshLayout.setRefreshing(false);

			// Top button margin follows the final URL, which may differ from the started one after
			// redirects.
			setTopButtonPosition(url);
			
			if(mActivity instanceof HBBaseActivity){
				HBBaseActivity bhBaseActivity = (HBBaseActivity)mActivity;
				bhBaseActivity.checkIntentPayment();
			}
			
			SubToolBarManager.getInstance().updateButton(HBBrowser.this.mActivity);
			
			
			String mallType = getParam(url, "mallType");
			String contentNo = getParam(url, "commContNo");
			
			SubToolBarManager.getInstance().pageLoadingEnd(Intro.instance,mallType, contentNo);
			
			Auth.getInstance().resetAuth19();
			
			Auth.getInstance().loginStatusChanged();
			
			// XOR is true only when the login state changed during the load; false at start and
			// true now flips the stored flag to true and refreshes the cart count, so the flag
			// again matches the current state.
			if(isChangeLoginFinish ^ Auth.getInstance().isLogin()){
				isChangeLoginFinish = isChangeLoginFinish ? false : true;
				
				try{
					Intro.instance.updateGnbCartCount();
				}catch (Exception e) {
					Trace.e(e);
				}
			}

			Pokemon.getInstance().getPokemon(mActivity);
			
			try{
				String param;
				
				// Each coach mark shows once per page type, guarded by a boolean preference
				// written right after showing it, with the English image when the app language is
				// English. Search result pages also save decSearchKeyword as a recent text search,
				// and the keyword is null when that parameter is absent.
				if(StringUtils.isNotEmpty(url)){
			
					/**
					 * Cart.
					 */
					if (url.contains("MW/Cart/cartList.tmall")) {
						if(UtilSharedPreferences.getBoolean(Intro.instance, "BOOLEAN_COACH_MARK_CART", false) == false) {
							if(LanguageConfigChanger.isEnglish()){
								Intro.instance.showCoachMark(R.raw.img_gnw_guide_cartlist_en);
							}else{
								Intro.instance.showCoachMark(R.raw.img_gnw_guide_cartlist);
							}

							UtilSharedPreferences.putBoolean(Intro.instance, "BOOLEAN_COACH_MARK_CART", true);
						}
					/**
					 * Search.
					 */
					} else if (url.contains("MW/Search/searchProduct.tmall")) {
						if(UtilSharedPreferences.getBoolean(Intro.instance, "BOOLEAN_COACH_MARK_SEARCH", false) == false) {
							if(LanguageConfigChanger.isEnglish()){
								Intro.instance.showCoachMark(R.raw.img_gnw_guide_search_en);
							}else{
								Intro.instance.showCoachMark(R.raw.img_gnw_guide_search);
							}
							
							UtilSharedPreferences.putBoolean(Intro.instance, "BOOLEAN_COACH_MARK_SEARCH", true);
						}
						
						param = getParam(url, "decSearchKeyword");
					
						RecentSearchVO recentSearchVO = new RecentSearchVO();
						recentSearchVO.setSearchType(SearchType.TEXT);
						recentSearchVO.setSearchDate(new Date());
						recentSearchVO.setKeyword(param);
						
						SearchManager.getInstance().addRecentSearch(Intro.instance, recentSearchVO);
						
						
					/**
					 * Product.
					 */
					} else if (url.contains("MW/Product/productBasicInfo.tmall")) {
						if(UtilSharedPreferences.getBoolean(Intro.instance, "BOOLEAN_COACH_MARK_PRODUCT", false) == false) {
							if(LanguageConfigChanger.isEnglish()){
								Intro.instance.showCoachMark(R.raw.img_gnw_guide_product_en);
							}else{
								Intro.instance.showCoachMark(R.raw.img_gnw_guide_product);	
							}
							
							UtilSharedPreferences.putBoolean(Intro.instance, "BOOLEAN_COACH_MARK_PRODUCT", true);
						}
					}
				}

			}catch(Exception e){
				Trace.e(e);
			}
		}
	}
	
	private class BrowserWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	// Brings a hidden WebView back once loading passes visibleProgress; at 85 it shows, at
        	// 79 it stays hidden while the bar still moves.
        	if(newProgress >= visibleProgress && mWebView != null){
        		mWebView.setVisibility(View.VISIBLE);
        	}
            mProgressBar.setProgress(newProgress);
        }
        
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
				long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Logs and warns first; only when the size manager returns true are all web storage
			// and geolocation permissions wiped and its notification timer reset.
			Trace.e("Shop-HBBrowser","onExceededDatabaseQuota url:"+url+" databaseIdentifier:"+databaseIdentifier+" quota:"+quota+" estimatedDatabaseSize:"+estimatedDatabaseSize+" totalQuota:"+totalQuota);

			Toast.makeText(mActivity, "데이터베이스 용량이 초과되어 메모리를 확보합니다.\n메시지가 지속적으로 발생 시 내장 메모리 확보 후 사용해보시기 바랍니다.", Toast.LENGTH_LONG).show();

			if (getWebStorageSizeManager().onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater)){
				WebStorage.getInstance().deleteAllData();
				GeolocationPermissions.getInstance().clearAll();

				getWebStorageSizeManager().resetLastOutOfSpaceNotificationTime();
			}

		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Same pattern for the app cache limit, with the default handling run first.
			super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);

			Toast.makeText(mActivity, "어플리케이션 캐시 용량이 초과되어 메모리를 확보합니다.\n메시지가 지속적으로 발생 시 다른 앱을 종료 후 사용해보시기 바랍니다.", Toast.LENGTH_LONG).show();

			if (getWebStorageSizeManager().onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater)) {
				WebStorage.getInstance().deleteAllData();
				GeolocationPermissions.getInstance().clearAll();

				getWebStorageSizeManager().resetLastOutOfSpaceNotificationTime();
			}

		}

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {

        	// Console output is only logged; returning true tells the WebView the message was
        	// handled.
        	Trace.v("Shop-HBBrowser", "console: "+cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
        	
			return true;
			
		}
        
        @Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        	// Only logs the request and leaves window creation to the default handling.
        	Trace.e("Shop-HBBrowser", "onCreateWindow url: "+view.getUrl()+" isUserGesture: "+isUserGesture+" resultMsg: "+resultMsg);
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
        
        @Override
		public void onCloseWindow(WebView window) {
        	Trace.e("Shop-HBBrowser", "onCloseWindow");
			super.onCloseWindow(window);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			
			// The dialog is shown on Intro.instance rather than mActivity. Returning true makes
			// the page wait until the positive button confirms or a dialog cancel cancels the
			// result.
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
				}
			});
			alert.setCancelable(true);
			alert.show(Intro.instance);
			
			return true;
		}
	
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			
			// OK confirms, while the Cancel button and a dialog cancel both cancel, so JavaScript
			// confirm() is true only after OK.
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
			
			alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					result.confirm();
				}
			});
			
			alert.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					result.cancel();
				}
			});
			
			alert.setCancelable(true);
			alert.show(Intro.instance);
			
			return true;
		}
		
		public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
			try {
				mUploadMessage = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				mActivity.startActivityForResult(Intent.createChooser(i, "파일선택"), 1);
			} catch (Exception e) {
				Trace.e("Shop-HBBrowser", e);
			}
		}
		
		// Android 5.0 Lollipop
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			try {
				// A previous callback that was never answered gets null first, because the WebView
				// waits for every file chooser callback to be answered.
				if (mUploadMessageLollipop != null) {
					mUploadMessageLollipop.onReceiveValue(null);
					mUploadMessageLollipop = null;
				}
				mUploadMessageLollipop = filePathCallback;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				mActivity.startActivityForResult(Intent.createChooser(i, "파일선택"), 2);

			} catch (Exception e) {
				Trace.e("Shop-HBBrowser", e);
			}

			// Returns true, telling the WebView that the chooser is handled here and the answer
			// comes through request code 2.
			return true;
		}

		/**
		 * Older signatures funnel into the two-argument form; capture is not used.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

	}

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @SuppressLint("SetJavaScriptEnabled")
	protected void initWebView(){
		// Both clients are installed here, and HBBrowserJSBridge is exposed to pages as
		// window.hybrid, the object the payment form script calls.
		mWebView.setWebViewClient(new BrowserWebViewClient());
		mWebView.setWebChromeClient(new BrowserWebChromeClient());

		mWebView.addJavascriptInterface(new HBBrowserJSBridge(), "hybrid");

		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.requestFocus(View.FOCUS_DOWN);
		// Finger down and up set thisIsClick so the next navigation counts as a user click;
		// returning false lets the WebView handle the touch itself.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
						thisIsClick = true;
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						break;
                }
				return false;
			}
		});
		
		
		final WebSettings settings = mWebView.getSettings();
		try {
			 // Production plugin mode is used only for the exact release package name; any other
			 // package name uses development mode. Failures are logged and setup continues.
			 String packageName = mActivity.getApplicationContext().getPackageName();
			 if("com.renvadex".equals(packageName)){
				 Jimun.getInstance().getElevenPayPlugin().init(ElevenPayPlugin.PluginMode.PRODUCTION, Intro.instance, mWebView);
			 }else{
				 Jimun.getInstance().getElevenPayPlugin().init(ElevenPayPlugin.PluginMode.DEVELOPMENT, Intro.instance, mWebView);
			 }
		}catch (Exception e) {
			Trace.e(e);
		}
		UserAgentManager.getInstance().setUserAgentForApp(mWebView, false);

        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(false);
        settings.setGeolocationEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setPluginState(WebSettings.PluginState.ON); 
        
        // Pages cannot open new windows, and scripts cannot open them automatically.
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        settings.setLoadsImagesAutomatically(true);
        
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setAllowFileAccess(true);


        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        // Database files go under the app's data folder, e.g. package a.b gives
        // "/data/data/a.b/database".
        settings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/database");

        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setVerticalScrollbarOverlay(true);
        
        WebViewSettingManager.getInstance().removeZoomControls(mWebView);

        // Disables the app cache and sets LOAD_NO_CACHE, so the WebView does not serve pages from
        // its cache.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // On API 15 and above, text zoom stays at 100 percent whatever the system font scale.
        if( Build.VERSION.SDK_INT > 14){
            settings.setTextZoom(100);
        }
		
		try {
			// On API 21 and above, third-party cookies are accepted for this WebView and mixed
			// content is loaded in compatibility mode.
			if (Build.VERSION.SDK_INT >= 21) {
		        CookieManager cookieManager = CookieManager.getInstance();
		        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

		        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
		}catch (Exception e) {
			Trace.e(e);
		}
	}
	

	
	/**
	 * Starts PaymentService before each external app launch made through startIntentScheme.
	 */
	public void startActivityWithService(Intent intent) {
		Trace.e("Shop-HBBrowser", "startActivityWithService intent: "+intent.toString());
		HBProcessUtil.startSerivce(mActivity, PaymentService.class);
		mActivity.startActivity(intent);
	}
	

	
	public static String getParam(String url, String key) {
		String result = null;
		
		try {
			Uri uri = Uri.parse(url);
			result = uri.getQueryParameter(key);
		} catch (Exception e) {
			Trace.e("Shop-HBBrowser", e);
		}
		
		return result;
	}
	
	
	
	/**
	 * Returns true when the URL was handled as an intent, even if nothing could be launched, and
	 * false when it cannot be parsed or starting the activity fails.
	 */
	private boolean startIntentScheme(String url){
		
		boolean reVal = true;
		
		try {
			
			Intent intent = null;
			
			try {
				
				if(kbkardIntetnt(url)) return true;

				// Component and selector are cleared and URI read and write grant flags removed,
				// so the parsed intent is resolved only by its action, data and package and passes
				// on no URI permissions.
				intent = Intent.parseUri(url, 0);
				intent.setComponent(null);
				if (Build.VERSION.SDK_INT >= 15) {
					intent.setSelector(null);
				}
				intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                final List<ResolveInfo> list = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // True only for a non-null, non-empty list of matching activities.
                boolean packageAvailable = (list == null ? false : (!list.isEmpty()) ? true : false);
                
				if (packageAvailable) {
					startActivityWithService(intent);
				} else if (intent != null && url.startsWith("intent:")){
					
					String appPackageName = intent.getPackage();
					
					try {
						
						startActivityWithService(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName)));
						
					} catch (android.content.ActivityNotFoundException anfe) {
						Trace.e("Shop-HBBrowser", anfe);
						startActivityWithService(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+appPackageName)));
					}
				}
				
			} catch (URISyntaxException e2) {
				// Returning false lets the WebView try a URL that is not a valid intent URI.
				reVal= false;
				Trace.e("Shop-HBBrowser", e2);
			} catch (android.content.ActivityNotFoundException e) {
				Trace.e("Shop-HBBrowser", e);
				
				if (intent != null && url.startsWith("intent://")){
					
					String appPackageName = intent.getPackage();
					
					try {
						
						startActivityWithService(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName)));
						
					} catch (android.content.ActivityNotFoundException anfe) {
						Trace.e("Shop-HBBrowser", anfe);
						startActivityWithService(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+appPackageName)));
					}
				}
					reVal= false;
			}
		} finally {
			// Runs whether or not the launch works, since no page load follows an intent and the
			// progress bar and spinner would otherwise stay on.
			mProgressBar.setVisibility(View.INVISIBLE);
			swipeRefreshLayout.setRefreshing(false);
		}
		
		return reVal;
	}
	
	public boolean kbkardIntetnt(String url) {
		
		boolean isKBKardIntent = false;
		
		try {
		
			if(url.startsWith("intent://") && url.contains("package=com.kbcard.cxh.appcard")){
				
				isKBKardIntent = true;
				
				try {
					
					String srCode = Uri.parse(url).getQueryParameter("srCode");

					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data = Uri.parse("kb-acp://pay?srCode="+srCode+"&kb-acp://");
					intent.setData(data);
					
					Intro.instance.startActivity(intent);

				} catch (Exception e) {
					Trace.nothing(e);
					
					try{
						String packageName = url.split(";")[2].split("=")[1];

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse("market://details?id="+packageName));

						Intro.instance.startActivity(intent);
						
					}catch(Exception ee){
						Trace.e(ee);
						isKBKardIntent = false;
					}
				}
			}
		} catch (Exception e) {
			Trace.nothing(e);
			isKBKardIntent = false;
		}
		
		return isKBKardIntent;
	
	}
	
	/**
	 * Hides the WebView; onProgressChanged makes it visible again at visibleProgress (80).
	 */
	public void showWebviewWhenProgress(){
		mWebView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Request code 1 answers the legacy callback with one Uri, null when cancelled or without
	 * data; code 2 answers the newer callback through parseResult on Lollipop and above. Each
	 * callback is cleared after use so it is not answered twice.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			if(requestCode == 1) {
				if (null == mUploadMessage) return;

				Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
				
			}else if(requestCode == 2) {
				
				if (mUploadMessageLollipop == null) return;
				
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					mUploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				}
				mUploadMessageLollipop = null;
			}
		}catch(Exception e){
			Trace.e("Shop-HBBrowser", e);
		}
	}
	

	
    View noNetworkLayout = null;
    /**
     * Inflated once and reused, and added only when not already attached. Retry reloads and
     * removes the overlay; if the load fails again, onReceivedError adds it back.
     */
    public void loadFailedPage(){

        if(noNetworkLayout == null){
        	
			noNetworkLayout = LayoutInflater.from(Intro.instance).inflate(R.layout.hybrid_no_internet_layout, null);
			
            TextView retry = (TextView) noNetworkLayout.findViewById(R.id.hb_retry_btn);
            retry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						GAOnClickListener.onClick(v);
						mWebView.reload();
						
						if(noNetworkLayout != null && noNetworkLayout.getParent() != null){
							viewGroup.removeView(noNetworkLayout);
						}
					}catch(Exception e){
						Trace.e(e);
					}
				}
			});
        }
        
        if(noNetworkLayout.getParent() == null){
        	viewGroup.addView(noNetworkLayout,(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT)));
        }
    }
    
	/**
	 * Called from onPageStarted on the current browser so buttons from the previous page do not
	 * stay on screen.
	 */
	public void hideDecoButton(){
		hideZoomButton();
		hideTopButton();
	}
	
	/**
	 * Logs the user agent and the current URL's cookies, then asks the page to pass the
	 * procAppFrame iframe document to window.android.showHTML.
	 */
	public void printHTML(){
		if(mWebView != null){
			Trace.d("Shop-HBBrowser", "UserAgentString: "+mWebView.getSettings().getUserAgentString());
			
			printCookieInfo("finished cookies",mWebView.getUrl());
			
			String contents = "javascript:window.android.showHTML(document.getElementById('procAppFrame').contentDocument);";
			mWebView.loadUrl(contents);
		} 
	}
	
	/**
	 * Prints one cookie per line; "a=1; b=2" gives "a=1" and " b=2". Missing cookies are logged as
	 * an error with the title.
	 */
	public void printCookieInfo(String title,String url){
		StringBuilder sb = new StringBuilder(title+"\n ");
		String cookieString = CookieManager.getInstance().getCookie(url);
		if(cookieString != null){
			for(String aCookie : cookieString.split(";")){
		    	sb.append(aCookie+"\n");
		    }
			Trace.v("Shop-HBBrowser", sb.toString());
		}else{
			Trace.e("Shop-HBBrowser", sb.toString()+"Not exist cookie.");
		}
	}

	/**
	 * Maps the -1 index of an empty history to 0, so callers get a value of 0 or more.
	 */
	public int getWbflIndex(){
		int index = getWebView().copyBackForwardList().getCurrentIndex();
		return index == -1 ? 0 : index;
	}

	public void clearHistory() {
		if(mWebView!=null) {
			mWebView.clearHistory();
		}

	}

	public void stop() {
		if(mWebView!=null) {
			mWebView.stopLoading();
		}
	}

	public void reload() {
		if(mWebView!=null){
			mWebView.reload();
		}
	}

	
}
