/*
 * Builds the customer-center page from Conf's web url each time the view is made: an empty url
 * hides the web view and shows the notice, any other url is loaded.
 */
package com.skplanet.ec2sdk.fragment.commMain;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;

/**
 * The customer-center tab of the main screen: the shop's help page given with the launch (Conf's web url), or a
 * notice while there is none.
 */
public class ConciergeFragment extends Fragment {

    public static ConciergeFragment newInstance() {
        return new ConciergeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_concierge, container, false);
        WebView webView = (WebView) view.findViewById(R.id.concierge_webview);
        View notice = view.findViewById(R.id.concierge_notice_textview);
        String url = Conf.getWebUrl();
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            notice.setVisibility(View.VISIBLE);
        } else {
            notice.setVisibility(View.GONE);
            // JavaScript is turned on for the page, and a plain WebViewClient keeps link taps
            // inside this web view instead of opening a browser.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
        return view;
    }
}
