/*
 * Image view that overlays a draggable square crop window as wide as the view and shades the bands
 * above and below it. Touch events move the window's top edge nowY, and onDraw rebuilds the three
 * rectangles through setRect on each frame. getCropPosition reports that top edge scaled by the
 * canvas height.
 */
package com.renvadex.review.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renvadex.review.Trace;

public class CustomCropImageView extends ImageView {
	Rect bgUp, bgDown, crop;
	Paint paint;
	int nowY, posY, beforeY, maxY;
	boolean isMove = false;
	int canvasHeight = 0;

	public CustomCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCropImageView(Context context) {
		super(context);
	}

	private void init() {
		try {
			bgUp = new Rect();
			bgDown = new Rect();
			crop = new Rect();
		} catch (Exception e) {
			Trace.e("CustomCropImageView", e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// A drag starts only when the press lands inside the crop square; posY holds the
				// last finger position.
				if (crop.contains((int) ev.getX(), (int) ev.getY())) {
					isMove = true;
					posY = (int) ev.getY();
					return true;
				}
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				int y = (int) ev.getY();
				// beforeY keeps the previous top so setRect can roll back a move that leaves the
				// allowed range.
				beforeY = nowY;
				nowY += (y - posY);
				posY = y;
				invalidate();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				isMove = false;
				return true;
			}
		} catch (Exception e) {
			Trace.e("CustomCropImageView", e);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		try {
			if (isMove) {
				// Keeps requesting frames while a drag is in progress.
				invalidate();
			}
		} catch (Exception e) {
			Trace.e("CustomCropImageView", e);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// A null bgUp marks the first draw: the rectangles are created and the canvas height
			// recorded here, because the size is known only once drawing starts.
			if (bgUp == null) {
				init();
				canvasHeight = canvas.getHeight();
				maxY = 0;
				nowY = 0;
				setRect(canvas);
				invalidate();
			}

			if (paint == null)
				paint = new Paint();

			setRect(canvas);
			paint.setColor(Color.argb(76, 0, 0, 0));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(bgUp, paint);
			canvas.drawRect(bgDown, paint);

			paint.setColor(Color.argb(255, 0, 0, 0));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(crop, paint);
		} catch (Exception e) {
			Trace.e("CustomCropImageView", e);
		}
	}

	private void setRect(Canvas canvas) {
		try {
			// The square must stay inside the canvas, so a 1080x1600 canvas allows nowY from 0 to
			// 520; outside that range nowY reverts to beforeY and the previous rectangles stay.
			if (nowY < maxY || nowY > (canvas.getHeight() - canvas.getWidth() - maxY)) {
				nowY = beforeY;
			} else {
				bgUp.set(0, 0, canvas.getWidth(), nowY);
				crop.set(0, nowY, canvas.getWidth(), nowY + canvas.getWidth());
				bgDown.set(0, nowY + canvas.getWidth(), canvas.getWidth(), canvas.getHeight());
			}
		} catch (Exception e) {
			Trace.e("CustomCropImageView", e);
		}
	}

	public int getCropPosition() {
		// Maps nowY onto a 0-480 scale of the canvas height, so nowY 520 on a 1600-high canvas
		// gives 156; it needs a prior draw to have set canvasHeight.
		return (nowY * 480) / canvasHeight;
	}
}
