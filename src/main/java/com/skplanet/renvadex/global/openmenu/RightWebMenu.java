package com.skplanet.renvadex.global.openmenu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import skt.tmall.mobile.browser.WebViewSettingManager;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class RightWebMenu extends FrameLayout{
	private View mContentView = null;
	private View mLoadingView = null;
	private FrameLayout mWebViewContainer = null;
	private WebView mWebView = null;
	private String menuUrl = null;

	private AnimationDrawable mAnimation = null;
	
	/**
	 * True from the start of each update until onPageFinished, so navigations during the menu's
	 * own load stay in this WebView.
	 */
	private boolean dontIntercept = false;
	
	/**
	 * Set on touch down and cleared at each page start, so shouldOverrideUrlLoading knows whether
	 * a touch preceded the navigation.
	 */
	private boolean thisIsClickByUser = false; 

	public RightWebMenu(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every constructor builds the content this way; container and savedInstanceState are not
		// used, and the inflated view is added as a full-size child.
		onCreateView(inflater, null, null);
	}

	public RightWebMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		onCreateView(inflater, null, null);
	}

	public RightWebMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		onCreateView(inflater, null, null);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.right_web_menu, null);
		mLoadingView = mContentView.findViewById(R.id.loading_view);
		ImageView loadingIcon = (ImageView) mLoadingView.findViewById(R.id.loading_movement_img);

		// Six frames of 300 ms each on a loop give a 1.8 s cycle.
		mAnimation = new AnimationDrawable();
		mAnimation.addFrame(getResources().getDrawable(R.drawable.loading_img_0), 300);
		mAnimation.addFrame(getResources().getDrawable(R.drawable.loading_img_1), 300);
		mAnimation.addFrame(getResources().getDrawable(R.drawable.loading_img_2), 300);
		mAnimation.addFrame(getResources().getDrawable(R.drawable.loading_img_3), 300);
		mAnimation.addFrame(getResources().getDrawable(R.drawable.loading_img_4), 300);
		mAnimation.addFrame(getResources().getDrawable(R.drawable.loading_img_5), 300);
		mAnimation.setOneShot(false);

		loadingIcon.setImageDrawable(mAnimation);
		
		addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mContentView;
	}

	protected void update() {
		String mode = HBComponentManager.getInstance().getGnbTopMode();
		requestUpdateWebView(mode);
	}
	
	private void requestUpdateWebView(final String mode) {

		// The container is looked up on every call; the null check means the WebView and its
		// clients are built once and then reused.
		mWebViewContainer = (FrameLayout) mContentView.findViewById(R.id.web_view_container);
		if (mWebView == null) {
			// Created with the Intro.instance context rather than this view's own context.
			mWebView = new WebView(Intro.instance);
			mWebViewContainer.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
			WebSettings settings = mWebView.getSettings();

			UserAgentManager.getInstance().setUserAgentForApp(mWebView);

			settings.setJavaScriptEnabled(true);
			settings.setNeedInitialFocus(false);
			settings.setGeolocationEnabled(true);
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setPluginState(WebSettings.PluginState.ON);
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
			settings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/database");

			mWebView.setHorizontalScrollBarEnabled(true);
			mWebView.setVerticalScrollBarEnabled(true);
			mWebView.setHorizontalScrollbarOverlay(true);
			mWebView.setVerticalScrollbarOverlay(true);

			WebViewSettingManager.getInstance().removeZoomControls(mWebView);
			
			// App cache is off and the cache mode is LOAD_NO_CACHE, so each update fetches the
			// page again rather than using cached content.
			settings.setAppCacheEnabled(false);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			// Text zoom is fixed at 100% on API levels above 14.
			if (Build.VERSION.SDK_INT > 14) {
				settings.setTextZoom(100);
			}
			
			//웹뷰의 쿠키 관련해서 설정 : 3rd쿠키 등등
			try{
				// On Lollipop and later, third-party cookies are accepted and mixed content runs
				// in compatibility mode; any exception is logged and setup continues.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptThirdPartyCookies(mWebView, true);
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}
			}catch(Exception e){
				Trace.e(e);
			}
			
			// Remember that the next navigation was started by a user touch
			mWebView.setOnTouchListener(new OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						thisIsClickByUser = true;
					}
					// Returning false lets the WebView still handle the touch itself.
					return false;
				}
			});
			
			mWebView.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Clearing here means only the first navigation after a touch counts as
					// user-initiated.
					thisIsClickByUser = false;
					super.onPageStarted(view, url, favicon);
				}
				
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean result = true;

					if (dontIntercept == false && (url.startsWith("http") || url.startsWith("app://"))) {
						HBComponentManager.getInstance().loadUrl(url);
						if(thisIsClickByUser){
							OpenMenuManager.getInstance().hideLeftMenu();
							OpenMenuManager.getInstance().hideRightMenu();
						}
					} else {
						result = super.shouldOverrideUrlLoading(view, url);
					}
					return result;
				}
				
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Any SSL error cancels the load.
					handler.cancel();
				}
				
				public void onPageFinished(WebView view, String url) {
					// The end of a load turns link interception back on.
					dontIntercept = false;
				}
			});

			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// The indicator is hidden at 80% progress rather than 100%; later progress
					// calls repeat the hide without harm.
					if (newProgress >= 80) {
						if (mWebView != null) {
							hideIndicatorForWebView();
						}
					}
				}
				
				// Cancelling or confirming the dialog completes the JsResult so the page's script
				// resumes; returning true tells the WebView the dialog is handled here.
				public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
					AlertUtil alert = new AlertUtil(view.getContext(), message);
					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							try {
								result.cancel();
							} catch (Exception e) {
								Trace.e(e);
							}
						}
					});

					alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
					alert.setCancelable(true);

					alert.show(Intro.instance);

					return true;
				}
				
				public boolean onJsConfirm(final WebView view, String url, String message, final JsResult result) {
					AlertUtil alert = new AlertUtil(view.getContext(), message);
					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							try {
								result.cancel();
							} catch (Exception e) {
								Trace.e(e);
							}

						}
					});

					// Both the cancel button and dismissing the dialog complete the confirm with
					// cancel, so the page sees false either way.
					alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});

					alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
					alert.setCancelable(true);
					
					alert.show(Intro.instance);
					return true;
				}
			});
		}
		
		// The indicator is shown and interception suspended before loadUrl, so redirects during
		// the menu load are not handed elsewhere.
		showIndicatorForWebView();
		
		dontIntercept = true;
		mWebView.loadUrl(menuUrl);
	}
	
	/**
	 * The indicator and the web container swap visibility, with the animation running only while
	 * the indicator is shown.
	 */
	private void showIndicatorForWebView() {
		mAnimation.start();
		mLoadingView.setVisibility(View.VISIBLE);
		mWebViewContainer.setVisibility(View.GONE);
	}
	
	private void hideIndicatorForWebView() {
		mAnimation.stop();
		mLoadingView.setVisibility(View.GONE);
		mWebViewContainer.setVisibility(View.VISIBLE);
	}
}
