/*
 * Horizontal time bar whose handle's left margin inside the bar stands for the current position
 * over the maximum time from TimeBarBase. updateView() moves the handle to match the position, and
 * dragging the handle moves it and writes the position back with setPosition(). The motion
 * listener is called on every touch event the handle receives.
 */
package com.renvadex.review.movie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.global.photoreviewlibrary.R;

public class DraggableTimeBar extends TimeBarBase {
	private LinearLayout bar;

	private ImageView handle;

	private HandleMotionListener listener;

	public DraggableTimeBar(Context context) {
		super(context);

		init();
	}

	public DraggableTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	/**
	 * The handle's layout params are later cast to FrameLayout.LayoutParams, so the inflated
	 * layout must place the handle inside a FrameLayout.
	 */
	private void init() {
		LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View base = inf.inflate(R.layout.photoreview_view_cover_image_time_bar, null);

		addView(base, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		bar = (LinearLayout) findViewById(R.id.bar);

		handle = (ImageView) findViewById(R.id.handle);
		handle.setOnTouchListener(handleTouchListener);
	}

	@Override
	protected void updateView() {
		// Skipped when maxTime is zero to avoid dividing by zero. For example, with a bar width of
		// 300, position 2500 and max 10000, the margin becomes 75.
		if(getMaxTime() != 0) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) handle.getLayoutParams();
			params.leftMargin = Math.round((float) bar.getWidth() * getCurrentPosition() / getMaxTime());
			handle.setLayoutParams(params);

			requestLayout();
		}
	}

	/**
	 * Raw screen X of the previous touch event, taken as a raw value so the handle's own movement
	 * does not shift the reference.
	 */
	private float evX;

	private OnTouchListener handleTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			if(ev.getAction() == MotionEvent.ACTION_DOWN) {
				evX = ev.getRawX();
			} else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
				// Adds only the change since the last event to the margin, then clamps it to
				// 0..bar width.
				float rx = ev.getRawX() - evX;

				evX = ev.getRawX();

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) handle.getLayoutParams();
				params.leftMargin += Math.round(rx);

				if(params.leftMargin < 0) {
					params.leftMargin = 0;
				} else if(params.leftMargin > bar.getWidth()) {
					params.leftMargin = bar.getWidth();
				}

				handle.setLayoutParams(params);

				// Converts the margin back to time, e.g. margin 150 on a 300-wide bar with max
				// 10000 gives 5000.
				setPosition(getMaxTime() * params.leftMargin / bar.getWidth());
			}

			// Returning true keeps the handle receiving move events after the down.
			if(listener != null) {
				listener.updated(DraggableTimeBar.this);
			}

			return true;
		}
	};

	public void setHandleMotionListener(HandleMotionListener listener) {
		this.listener = listener;
	}

	public static interface HandleMotionListener {
		public void updated(DraggableTimeBar timeBar);
	}
}
