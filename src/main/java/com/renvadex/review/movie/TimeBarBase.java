package com.renvadex.review.movie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A bar over a time span: keeps the maximum time and the current position and lets the subclass
 * draw them in updateView.
 */
public abstract class TimeBarBase extends LinearLayout {
	private long maxTime;
	private long currentPosition;

	public TimeBarBase(Context context) {
		super(context);
	}

	public TimeBarBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public long getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(long maxTime) {
		this.maxTime = maxTime;
		updateView();
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

	public void setPosition(long position) {
		currentPosition = position;
		updateView();
	}

	protected abstract void updateView();
}
