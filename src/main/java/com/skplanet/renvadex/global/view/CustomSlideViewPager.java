/*
 * Horizontal pager that can refuse swipes: while scrollEnabled is false it neither handles nor
 * intercepts touches, so its children receive them and paging stops.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import skt.tmall.mobile.util.Trace;

public class CustomSlideViewPager extends ViewPager {
    public CustomSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean scrollEnabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Exceptions from the pager's own touch handling are logged, and the event is reported as
    	// unhandled.
    	try {
    		return this.scrollEnabled ? super.onTouchEvent(event) : false;
    	} catch(Exception e) {
    		Trace.e(e);
    	}
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.scrollEnabled ? super.onInterceptTouchEvent(event) : false;
    }
}
