/*
 * Puts a CoreWebView inside a SwipeRefreshLayout so the page can be pulled down to refresh. Both
 * constructors run init, which creates and adds the web view and pushes content and spinner below
 * a 96 dp top inset. Callers reach the web view through getRefreshableView and hide the spinner
 * with onRefreshComplete.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.skplanet.renvadex.global.Mobile11stApplication;

public class PullToRefreshNestedWebView extends SwipeRefreshLayout {

    CoreWebView webView;

    public PullToRefreshNestedWebView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshNestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context){
        webView = new CoreWebView(context);
        addView(webView);
        setPadding(0, Mobile11stApplication.dp96,0,0);
        // The spinner travels from 52 dp down to 112 dp (96 + 16), so it appears just below the
        // top padding.
        setProgressViewOffset(false,Mobile11stApplication.dp52,Mobile11stApplication.dp96+Mobile11stApplication.dp16);


    }
    public CoreWebView getRefreshableView(){
        return webView;
    }

    public void setPullToRefreshEnabled(boolean b){
        //빈 메소드.

    }


    public void onRefreshComplete() {
        setRefreshing(false);
    }
}
