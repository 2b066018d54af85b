package skt.tmall.mobile.util;

import android.view.ViewGroup;
import android.webkit.WebView;

public class RecycleUtil {

	/**
	 * Stops the page and frees its memory while the view stays usable (a browser being hidden).
	 */
	public static void recycleWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		webView.stopLoading();
		webView.clearCache(false);
		webView.freeMemory();
	}

	/**
	 * Detaches the view from its parent and destroys it; it must not be used after this.
	 */
	public static void destroyWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		webView.stopLoading();
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.removeAllViews();
		webView.destroy();
	}
}
