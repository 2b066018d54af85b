package com.renvadex.easylogin;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view whose login pages carry the device id (tud), so the shop can offer the easy login:
 * on the URLs it loads and, through EasyLoginWebClient, on the links followed in it.
 */
public class EasyLoginWebView extends WebView {

	public EasyLoginWebView(Context context) {
		super(context);
		setWebViewClient(new EasyLoginWebClient());
	}

	public EasyLoginWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new EasyLoginWebClient());
	}

	public EasyLoginWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWebViewClient(new EasyLoginWebClient());
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(EasyLoginUtil.getLoginParam(url, getContext()));
	}
}
