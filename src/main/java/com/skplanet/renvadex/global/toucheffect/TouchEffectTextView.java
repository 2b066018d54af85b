/*
 * TextView that configures its TouchEffectCore from the layout attributes and feeds it every touch
 * event, every pressed change and every draw pass. It can also mark the selected state, with bold
 * text, with an underline in a chosen colour, or with both. setSelected reapplies the bold style,
 * and draw paints the underline between the text and the effect.
 */
package com.skplanet.renvadex.global.toucheffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with the press effect and the state colours and drawables of the TouchEffect attributes.
 */
public class TouchEffectTextView extends TextView {
	public TouchEffectCore tc = new TouchEffectCore();

	/** While selected: bold text, and a line of underLinePaint's colour along the bottom. */
	private boolean selectedBold = false;
	private boolean selectedUnderLine = false;
	private final Paint underLinePaint = new Paint();

	public TouchEffectTextView(Context context) {
		this(context, null);
	}

	public TouchEffectTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tc.parseMe(this, context, attrs);
	}

	public TouchEffectTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tc.parseMe(this, context, attrs);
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

	public void setSelectedBold(boolean bold) {
		selectedBold = bold;
		// Applies the style at once, so a view that is already selected turns bold without waiting
		// for the next setSelected.
		applySelectedStyle();
	}

	public void setSelectedUnderLine(boolean underLine, int color) {
		selectedUnderLine = underLine;
		underLinePaint.setColor(color);
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Runs after super.setSelected so that isSelected already reports the new state.
		applySelectedStyle();
	}

	private void applySelectedStyle() {
		if (selectedBold) {
			// Derives the style from the current typeface, so the family is kept and only the
			// weight changes; when selectedBold is false the typeface is left as it is.
			setTypeface(Typeface.create(getTypeface(), isSelected() ? Typeface.BOLD : Typeface.NORMAL));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		int save = tc.clip(canvas, getWidth(), getHeight());
		super.draw(canvas);
		if (selectedUnderLine && isSelected()) {
			// Two density-independent pixels: at density 3 the band is 6 pixels high, drawn at the
			// bottom edge inside the clip and under the touch effect.
			float thickness = 2 * getResources().getDisplayMetrics().density;
			canvas.drawRect(0, getHeight() - thickness, getWidth(), getHeight(), underLinePaint);
		}
		tc.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}
}
