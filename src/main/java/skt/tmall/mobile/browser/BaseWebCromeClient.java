package skt.tmall.mobile.browser;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import skt.tmall.mobile.util.Trace;

/**
 * Shows the page's loading progress in the given bar while the WebView loads.
 */
public class BaseWebCromeClient extends WebChromeClient {
	private final String TAG = "BaseWebCromeClient";

	private WebView mWebView;
	private ProgressBar mProgressBar;

	public BaseWebCromeClient(WebView webView, ProgressBar progressBar) {
		this.mWebView = webView;
		this.mProgressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(newProgress);
			mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage cm) {
		Trace.v(TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
		return true;
	}
}
