/*
 * Draws a white rounded bar whose length is a fraction of the view width. setProgress stores the
 * fraction and redraws; onDraw sets the right edge to width times rate. For example, 0.25 on a
 * 400-pixel view gives 100. The size comes from onSizeChanged or setWidthHeight.
 */
package com.renvadex.review.movie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TimeBar extends View {
	
	int width;
	int height;
	Paint paintFg;
	Rect rectBg;
	RectF rectFg;
	Rect rectGuide;
	/**
	 * Fraction of the width to fill; it is not clamped, and 1.0 fills the whole width.
	 */
	float rate;
	
	public TimeBar(Context context) {
		super(context);
		init();
	}
	
	public TimeBar(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	private void init() {
		paintFg = new Paint();
		paintFg.setColor(Color.argb(255, 255, 255, 255));
		rectBg = new Rect(0, 0, 0, 0);
		rectFg = new RectF(0, 0, 0, 0);
		rectGuide = new Rect(0, 0, 0, 0);
	}

	public void setWidthHeight(int width, int height) {
		rectGuide.right = rectBg.right = this.width = width;
		rectGuide.bottom = rectBg.bottom = this.height = height;
		rectFg.right = width;
		rectFg.bottom = height;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setWidthHeight(w, h);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		rectFg.right = (int)(width * rate);
		canvas.drawRoundRect(rectFg, 7, 7, paintFg);
	}
	
	public void setProgress(float rate) {
		this.rate = rate;
		invalidate();
	}
	
	
}
