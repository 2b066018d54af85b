/*
 * Guards both touch entry points with one flag set by the two setters; paging starts enabled.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
public class PresentationViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public PresentationViewPager(Context context) {
		super(context);
	}

	public PresentationViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled() {
		pagingEnabled = true;
	}

	public void setPagingDisabled() {
		pagingEnabled = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled, returning false here and in onTouchEvent leaves the touches to the pages
		// and the parent instead of the pager.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}
