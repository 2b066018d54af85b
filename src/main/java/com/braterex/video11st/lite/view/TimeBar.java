/*
 * A progress bar view. It paints a translucent black background over its full size and a nearly
 * opaque red bar from the left edge, across the fraction of the width set by setProgress.
 */
package com.braterex.video11st.lite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TimeBar extends View {

	Paint paintBg;
	Paint paintFg;
	int width, height;
	Rect rectBg;
	Rect rectFg;
	
	float rate;

	public TimeBar(Context context) {
		super(context);
		init();
	}

	public TimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		paintBg = new Paint();
		paintBg.setColor(Color.argb(100, 0, 0, 0));
		paintFg = new Paint();
		paintFg.setColor(Color.argb(250, 255, 0, 0));
		rectBg = new Rect(0,0,0,0);
		rectFg = new Rect(0,0,0,0);
	}
	
	/**
	 * Both rectangles start at the origin. Only their right and bottom edges are set here, and
	 * onDraw then moves the foreground's right edge again.
	 */
	public void setWidthHeight(int width, int height){
		rectBg.right = rectFg.right = this.width = width;
		rectBg.bottom = rectFg.bottom = this.height = height;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setWidthHeight(w, h);
	};
	
	@Override protected void onDraw(Canvas canvas) {
		canvas.drawRect(rectBg, paintBg);
		// For example, a width of 400 and a rate of 0.25 give a bar 100 px wide. Rate is 0 until
		// setProgress is called, so no red is drawn.
		int w = (int) (width * rate);
		rectFg.right = w;
		canvas.drawRect(rectFg, paintFg);
	}

	/**
	 * progress : from 0 to 1. 
	 * @param progress
	 */
	public void setProgress(float progress){
		this.rate = progress; 
		invalidate();
	}


}
