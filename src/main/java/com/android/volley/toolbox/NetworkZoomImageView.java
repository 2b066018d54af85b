/*
 * Shows a network-loaded image through an image matrix built from two parts: a base matrix that
 * fits and centers the drawable, followed by a zoom matrix for the user's pinch, double tap and
 * drag. resetZoom rebuilds the base fit and clears the zoom whenever the bitmap or the view size
 * changes. Gestures reach the zoom matrix through zoomBy and onScroll, and both end in
 * applyMatrix, which combines the two matrices and clamps the image's edges. The scale field and
 * zoomMatrix are shared between the gesture callbacks and requestInvalidate.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Network image that can be zoomed by pinch or double tap (1x to 3x) and moved while zoomed. It
 * fits the image into the view (or to the view's width when match width is set) and tells a
 * listener the image size once the image has arrived.
 */
public class NetworkZoomImageView extends NetworkImageView {

	public interface OnCompleteListener {
		void onComplete(NetworkZoomImageView view, int width, int height);
	}

	/**
	 * Upper bound applied in zoomBy; the lower bound is 1, the fitted size.
	 */
	private static final float MAX_SCALE = 3f;

	private OnCompleteListener onCompleteListener;

	private boolean touchEnabled = true;

	private boolean matchWidth = false;

	/**
	 * Total zoom relative to the fitted image, kept equal to the scale held in zoomMatrix.
	 */
	private float scale = 1f;

	/**
	 * Maps intrinsic drawable pixels to the fitted, centered position; only resetZoom rebuilds it.
	 */
	private final Matrix baseMatrix = new Matrix();

	/**
	 * Applied after baseMatrix; applyMatrix adds its edge shifts here too, so the next gesture
	 * starts from the clamped position.
	 */
	private final Matrix zoomMatrix = new Matrix();

	private ScaleGestureDetector scaleDetector;

	private GestureDetector gestureDetector;

	public NetworkZoomImageView(Context context) {
		this(context, null);
	}

	public NetworkZoomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NetworkZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// setImageMatrix in applyMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed, the factor 1/scale returns to 1x (scale 2.5 gives 0.4); at 1x, a
				// factor of 2 gives scale 2.
				zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At 1x the drag is not consumed, so the image never pans while it is only fitted.
				if (scale <= 1f) {
					return false;
				}
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		onCompleteListener = listener;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setMatchWidth(boolean matchWidth) {
		this.matchWidth = matchWidth;
	}

	/**
	 * Fits the image again once the view has its new size; while in progress (keepZoom) the
	 * zoom the user made stays.
	 */
	public void requestInvalidate(final boolean keepZoom) {
		post(new Runnable() {
			@Override
			public void run() {
				// State is copied first because resetZoom wipes scale and zoomMatrix.
				float kept = scale;
				Matrix zoom = new Matrix(zoomMatrix);
				resetZoom();
				// Without a kept zoom, the fresh fit from resetZoom stands.
				if (keepZoom && kept > 1f) {
					scale = kept;
					zoomMatrix.set(zoom);
					applyMatrix();
				}
				invalidate();
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new bitmap has a new intrinsic size, so the fit is redone and any earlier zoom is
		// dropped.
		resetZoom();
		if (bm != null && onCompleteListener != null) {
			onCompleteListener.onComplete(this, bm.getWidth(), bm.getHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (scale > 1f) {
			// While zoomed, stops the parent from intercepting drags meant for panning.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private void resetZoom() {
		scale = 1f;
		zoomMatrix.reset();
		baseMatrix.reset();
		// With no drawable or no size, the matrices stay identity until a later setImageBitmap or
		// onSizeChanged calls this again.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float dw = getDrawable().getIntrinsicWidth();
		float dh = getDrawable().getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		// Example: a 1080x1920 view and a 2000x1000 image give fit = min(0.54, 1.92) = 0.54, so
		// the image is 1080x540 and is moved down (1920-540)/2 = 690.
		float fit = matchWidth ? getWidth() / dw : Math.min(getWidth() / dw, getHeight() / dh);
		baseMatrix.postScale(fit, fit);
		// When matching the width, an image taller than the view gets a negative centering offset,
		// so max(0, ...) pins its top to the view's top.
		baseMatrix.postTranslate((getWidth() - dw * fit) / 2f, Math.max(0f, (getHeight() - dh * fit) / 2f));
		applyMatrix();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Example: scale 2.5 times a pinch factor of 1.6 is 4, clamped to 3, so the applied factor
		// becomes 3/2.5 = 1.2.
		float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = next / scale;
		scale = next;
		zoomMatrix.postScale(factor, factor, focusX, focusY);
		// Back at 1x, any leftover translation is dropped so the image returns exactly to the base
		// fit.
		if (scale == 1f) {
			zoomMatrix.reset();
		}
		applyMatrix();
	}

	private void applyMatrix() {
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(zoomMatrix);
		if (getDrawable() != null) {
			// keeps the zoomed image over the view: no empty border is dragged in
			RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
			m.mapRect(r);
			// A narrower image is centered. Otherwise the image is shifted so its left edge is at
			// most 0 and its right edge at least the view's width; for example, left 100 and right
			// 2260 in a 1080 view give dx = -100.
			float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2f - r.left : Math.max(getWidth() - r.right, Math.min(0f, -r.left));
			// An image no taller than the view gets no vertical shift; otherwise it is clamped the
			// same way as horizontally.
			float dy = r.height() <= getHeight() ? 0f : Math.max(getHeight() - r.bottom, Math.min(0f, -r.top));
			// The shift goes into both matrices, so the stored zoom keeps the clamped position.
			zoomMatrix.postTranslate(dx, dy);
			m.postTranslate(dx, dy);
		}
		setImageMatrix(m);
	}
}
