/*
 * Draws a fading grey overlay and a growing circle over this linear layout's children for one
 * second, and can slide its search child in from the left. While bAnimation is set, dispatchDraw
 * paints the overlay after the children and invalidates to redraw every frame. drawSelectAnimation
 * measures elapsed time from startTime and clears the flag once more than 1000 ms have passed,
 * which ends the loop.
 */
package com.skplanet.renvadex.global.selectanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;

public class SelectAnimationLinearLayout extends LinearLayout {
	public SelectAnimationLinearLayout(Context context) {
		super(context);
	}
	
 
	public SelectAnimationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	Paint circlePaint = new Paint();
	Paint ractPaint = new Paint();	
	Rect thisRect = new Rect();
	long startTime;
	boolean bAnimation = false;


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
		
	}



	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (bAnimation) {
			drawSelectAnimation(canvas);
			this.invalidate();
		}
	}
	
	public Canvas drawSelectAnimation(Canvas canvas) {
		long gap = System.currentTimeMillis() - startTime;

		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(Color.parseColor("#d7d9e1"));

		ractPaint.setStyle(Paint.Style.FILL);	
		ractPaint.setColor(Color.parseColor("#d7d9e1"));
		
		thisRect.top = 0;
		thisRect.left = 0;
		thisRect.right = canvas.getWidth();
		thisRect.bottom = canvas.getHeight();

		// 500ms 에서 가장 진하고 1000ms 에 사라진다
		ractPaint.setAlpha((500 - (int) Math.abs(gap - 500))/7);
		// Alpha rises from 0 at 0 ms to 500/7 = 71 of 255 at 500 ms, then falls back to 0 at 1000
		// ms.
		circlePaint.setAlpha((500 - (int) Math.abs(gap - 500))/7);
		if(gap>1000){
			// Past 1000 ms nothing is drawn and the flag is cleared; the invalidate already called
			// in dispatchDraw gives one more pass, which draws nothing.
			bAnimation = false;
		}else{
			canvas.drawRect(thisRect, ractPaint);
			// The radius is width times gap/2000, so it reaches half the width at 1000 ms.
			canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight() / 2, canvas.getWidth() * (gap / 2000f), circlePaint);
		}
		
		

		return canvas;
	}
	
	public void SetSelectAnimaion(){
    	// The child starts one screen width to the left and moves to x 0 over 500 ms; fillAfter
    	// keeps it at the final position. A descendant with id layoutSearch must exist, since
    	// findViewById returns null otherwise.
    	Animation animation = new TranslateAnimation(- FlexScreen.getInstance().getScreenWidth(), 0, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
		this.findViewById(R.id.layoutSearch).startAnimation(animation);
	}
}
