/*
 * Scrolls only while enabled. When disabled, it neither intercepts nor handles touches, which
 * leaves them to its children and parent.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView placed inside a scrolling list: while enabled it keeps its touches from the list, so
 * it scrolls by itself.
 */
public class InScrollView extends ScrollView {

	/**
	 * Off by default, so a new view does not scroll until enabled.
	 */
	private boolean interceptTouchEventEnabled = false;

	public InScrollView(Context context) {
		super(context);
	}

	public InScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setInterceptTouchEventEnabled(boolean enabled) {
		interceptTouchEventEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptTouchEventEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Asked at the start of each gesture, so the enclosing list cannot take the rest of
			// it.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return interceptTouchEventEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return interceptTouchEventEnabled && super.onTouchEvent(ev);
	}
}
