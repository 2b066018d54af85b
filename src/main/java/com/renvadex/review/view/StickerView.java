/*
 * Draws a sticker image in a FrameLayout, centred at first, and moves it by adding each finger
 * movement to its translation; a touch brings it to the front and reports its index so the owner
 * can mark it selected, and setControlItemsHidden switches the border.
 */
package com.renvadex.review.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A sticker laid on the photo: dragged by one finger and selected by touch. Its control items, a
 * border around it, show while it is the one being edited.
 */
public class StickerView extends ImageView {
	private final int mViewIndex;
	private boolean mControlItemsHidden = false;
	private ItemSelectListener mItemSelectListener;
	private final Paint mBorderPaint = new Paint();
	private float mLastX;
	private float mLastY;

	public interface ItemSelectListener {
		void onSelectUpdate(int index);
	}

	public StickerView(Context context, int index) {
		super(context);
		mViewIndex = index;
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		// The stroke width is 3 dp in pixels, e.g. 6 px at density 2.
		mBorderPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	public int getViewIndex() {
		return mViewIndex;
	}

	public void setControlItemsHidden(boolean hidden) {
		mControlItemsHidden = hidden;
		invalidate();
	}

	public void setItemSelectListener(ItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the view's own coordinates shift with
				// the translation being changed.
				mLastX = event.getRawX();
				mLastY = event.getRawY();
				bringToFront();
				if (mItemSelectListener != null) {
					mItemSelectListener.onSelectUpdate(mViewIndex);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// Adds the movement since the last event: down at (100, 200) then move to (130,
				// 190) shifts the sticker by +30, -10.
				setTranslationX(getTranslationX() + event.getRawX() - mLastX);
				setTranslationY(getTranslationY() + event.getRawY() - mLastY);
				mLastX = event.getRawX();
				mLastY = event.getRawY();
				return true;
			default:
				// Every event is consumed so the rest of the gesture keeps coming to this view.
				return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mControlItemsHidden) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), mBorderPaint);
		}
	}
}
