/*
 * Applies one fixed set of WebView options through a single shared object. setWebSettings
 * registers the JavaScript bridge, sets the user agent and turns on scripts, storage and zoom. It
 * then hides the on-screen zoom buttons and picks a cache mode based on the device model. The two
 * private helpers supply the storage and cache directories.
 */
package skt.tmall.mobile.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.skplanet.renvadex.global.preferences.Defines;

import java.util.Locale;

import skt.tmall.mobile.hybrid.components.impl.HBBrowserJSBridge;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.Trace;

public class WebViewSettingManager {
	private static WebViewSettingManager instance = null;

	/**
	 * The instance is created on the first call and reused after that; it holds no state, so every
	 * caller gets the same behaviour.
	 */
	public static WebViewSettingManager getInstance() {
		if (instance == null) {
			instance = new WebViewSettingManager();
		}
		return instance;
	}

	private WebViewSettingManager() {
	}

	@SuppressLint("NewApi")
	/**
	 * set WebView Zoom Controls Hidden mode 
	 * @param webView
	 */
	public void removeZoomControls(WebView webView) {
		// From API 11, zoom buttons can be hidden while pinch zoom keeps working. Older versions
		// reach the zoom controller by reflection instead.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setDisplayZoomControls(false);
		} else {
			try {
				// 11 이하 버전에서는 zoomController 객체를 얻어와서 zoomBtn 만 안보이게 함.
				java.lang.reflect.Method getZoomBtnMethod = webView.getClass()
						.getMethod("getZoomButtonsController");
				// Any reflection or cast failure is caught and only logged, so the zoom buttons
				// stay visible on such devices.
				ZoomButtonsController zoomController = (ZoomButtonsController) getZoomBtnMethod
						.invoke(webView, (Object[]) null);
				zoomController.getContainer().setVisibility(View.GONE);
			} catch (Exception e) {
				Trace.e("11st-WebViewSettingManager", "Fail to removeZoomControls", e);
			}
		}
	}

	/**
	 * set WebView foundation preferences
	 * @param webView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebSettings(WebView webView) {

		// Page scripts reach the bridge through the global name "hybrid".
		webView.addJavascriptInterface(new HBBrowserJSBridge(), "hybrid");
		WebSettings webSettings = webView.getSettings();

		// The user agent is set before the page settings below; the class does not load any page
		// itself.
		UserAgentManager.getInstance().setUserAgentForApp(webView);

		webSettings.setJavaScriptEnabled(true);	//javaScript 페이지에 대한 지원
		webSettings.setNeedInitialFocus(false);
		webSettings.setGeolocationEnabled(true); //Geolocation 지원 여부
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setSupportMultipleWindows(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false); //js에서 window.open을 통해 팝업 차단

		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		// Database storage is kept in the app's data directory, from getDatabasePath below.
		webSettings.setDatabasePath(getDatabasePath(webView));

		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);


		// 화면 확대/축소가 가능하게 하는 메소드
		webSettings.setSupportZoom(true);
		// 페이지를 화면 너비에 맞게 축소해서 보여준다
		webSettings.setLoadWithOverviewMode(true);
		// WebView에서 wide viewport를 사용하도록 설정
		webSettings.setUseWideViewPort(true);

		// Runs after setSupportZoom(true), so pinch zoom stays on and only the buttons are hidden.
		removeZoomControls(webView);

        /*****
         * 갤럭시 S 계열은 캐시를 사용하지 않는다.
         *****/
		if(Build.MODEL.toUpperCase(Locale.KOREA).contains(Defines.MODEL_GALAXY_S)){
			// On matching models, pages always come from the network, and the app cache set up in
			// the else branch is never enabled.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}else{
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(getAppCachePath(webView));
            // 1024*1024*8 = 8,388,608 bytes.
            webSettings.setAppCacheMaxSize(1024*1024*8); // 8MB
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
	}

	/**
	 * WebView 의 데이터베이스 경로를 리턴해준다.
	 */
	private String getDatabasePath(WebView webView) {
		// getDatabasePath("webview") gives <data dir>/databases/webview; the parent file is the
		// databases folder, and its parent is the app's data directory.
		return webView.getContext().getApplicationContext()
				.getDatabasePath("webview").getParentFile().getParent();
	}

	/**
	 * WebView 의 AppCache 경로를 리턴해준다.
	 *
	 * @return
	 */
	private String getAppCachePath(WebView webView) {
		String ret = null;
		Context context = webView.getContext().getApplicationContext();
		// Returns null when the context or its cache directory is missing, and that null is passed
		// to setAppCachePath as is.
		if (context != null && context.getCacheDir() != null) {
			ret = webView.getContext().getApplicationContext().getCacheDir().getPath();
		}
		return ret;
	}
}
