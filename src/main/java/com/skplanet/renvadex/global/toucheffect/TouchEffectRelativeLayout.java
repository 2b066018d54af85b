/*
 * RelativeLayout that configures its TouchEffectCore from the layout attributes, then feeds it
 * every touch event, every pressed change and every draw pass. draw clips the canvas through the
 * core, draws the layout and its children, paints the effect on top and restores the canvas.
 */
package com.skplanet.renvadex.global.toucheffect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with the press effect and the state colours and drawables of the TouchEffect attributes.
 */
public class TouchEffectRelativeLayout extends RelativeLayout {
	public TouchEffectCore tc = new TouchEffectCore();

	public TouchEffectRelativeLayout(Context context) {
		this(context, null);
	}

	public TouchEffectRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		tc.parseMe(this, context, attrs);
		// Lets draw run even with no background, so the clip and the effect are applied on every
		// pass.
		setWillNotDraw(false);
	}

	public TouchEffectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tc.parseMe(this, context, attrs);
		setWillNotDraw(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		tc.onTouchEvent(ev, getWidth(), getHeight());
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		tc.pressed(this, pressed);
	}

	@Override
	public void draw(Canvas canvas) {
		// The effect is painted after super.draw so it lies over the children, inside the same
		// clip.
		int save = tc.clip(canvas, getWidth(), getHeight());
		super.draw(canvas);
		tc.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
