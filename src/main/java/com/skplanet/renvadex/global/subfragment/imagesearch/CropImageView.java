package com.skplanet.renvadex.global.subfragment.imagesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * The cropper's view with the crop border readable and settable in view pixels: a border set
 * before the picture is laid out is applied once the cropper has placed its own.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

	private RectF pendingBorder;

	private boolean hasBitmap;

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectF getBorderPosition() {
		return new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
	}

	public void setBorderPosition(RectF border) {
		pendingBorder = border == null ? null : new RectF(border);
		applyBorder();
		requestLayout();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		hasBitmap = bitmap != null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The cropper takes the picture's size after measuring its picture and window at the size
		// offered: measure them again at its own, so that the crop maps onto the picture it shows.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		applyBorder();
		if (hasBitmap && getWidth() > 0) {
			// the cropper has placed its window over the picture: the border set stays as it is now
			pendingBorder = null;
		}
	}

	private void applyBorder() {
		if (pendingBorder == null) {
			return;
		}
		Edge.LEFT.setCoordinate(pendingBorder.left);
		Edge.TOP.setCoordinate(pendingBorder.top);
		Edge.RIGHT.setCoordinate(pendingBorder.right);
		Edge.BOTTOM.setCoordinate(pendingBorder.bottom);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).invalidate();
		}
	}
}
