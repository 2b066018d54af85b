package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar that fills from the left up to a share of its width (0..1), growing by one step
 * per frame; the speed is the number of steps the bar takes to fill.
 */
public class CustomProgress extends View {

	private final Paint backgroundPaint = new Paint();

	private final Paint progressPaint = new Paint();

	private float maximumPercentage = 0f;

	private float currentPercentage = 0f;

	private int speed = 30;

	public CustomProgress(Context context) {
		super(context);
	}

	public CustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaximumPercentage(float percentage) {
		maximumPercentage = Math.max(0f, Math.min(1f, percentage));
		currentPercentage = 0f;
		invalidate();
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	public void setProgressBackgroundColor(int color) {
		backgroundPaint.setColor(color);
		invalidate();
	}

	public void setSpeed(int speed) {
		this.speed = Math.max(1, speed);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
		canvas.drawRect(0, 0, getWidth() * currentPercentage, getHeight(), progressPaint);
		if (currentPercentage < maximumPercentage) {
			currentPercentage = Math.min(maximumPercentage, currentPercentage + 1f / speed);
			postInvalidateOnAnimation();
		}
	}
}
