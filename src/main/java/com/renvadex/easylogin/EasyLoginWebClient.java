/*
 * A WebViewClient that sends every navigation through EasyLoginUtil, so shop login pages load with
 * a tud parameter.
 */
package com.renvadex.easylogin;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EasyLoginWebClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean result = false;
		String addParamUrl = EasyLoginUtil.getLoginParam(url, view.getContext() );
		// Loading the rewritten URL and returning true cancels the original navigation.
		if(Uri.parse(addParamUrl).getQueryParameter("tud") != null){
			view.loadUrl(addParamUrl);
			result = true;
		} else {
			result = super.shouldOverrideUrlLoading(view, addParamUrl);
		}

		return result;
	}
}
