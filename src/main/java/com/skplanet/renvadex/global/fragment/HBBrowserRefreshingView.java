/*
 * A SwipeRefreshLayout whose pull-to-refresh can be switched off: when refreshEnable is false,
 * onInterceptTouchEvent never intercepts, so touches reach the child and no refresh gesture can
 * start.
 */
package com.skplanet.renvadex.global.fragment;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HBBrowserRefreshingView extends SwipeRefreshLayout {

	/**
	 * Starts true, so the layout acts as a plain SwipeRefreshLayout until disabled.
	 */
	boolean refreshEnable = true;

	public HBBrowserRefreshingView(Context context) {
		super(context);
	}

	public HBBrowserRefreshingView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void setRefreshEnable(boolean enable){
		refreshEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(refreshEnable) {
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}



}
