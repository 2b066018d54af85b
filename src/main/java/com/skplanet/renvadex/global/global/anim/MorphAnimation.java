package com.skplanet.renvadex.global.global.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Eases a view from the size it shows now to the size its new content or visibility gives it,
 * after the caller has changed them: a view just hidden shrinks to nothing before it goes, a view
 * just shown grows to its full size.
 */
public class MorphAnimation extends Animation {
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;

	private final View view;
	private final boolean horizontal;
	private final int from;
	private final int to;
	private final int layoutSize;
	private final boolean hideAtEnd;

	/** Told once the view has its new size. */
	public interface MorphListener {
		void onMorphComplete();
	}

	private MorphListener listener;
	private boolean complete = false;

	public static MorphAnimation morph(View view) {
		return morph(view, VERTICAL, 300);
	}

	/**
	 * Returns the animation, already complete when there is nothing to ease (the size does not
	 * change).
	 */
	public static MorphAnimation morph(View view, int direction, long duration) {
		if (view == null || view.getLayoutParams() == null) {
			return new MorphAnimation();
		}
		boolean horizontal = direction == HORIZONTAL;
		int from = horizontal ? view.getWidth() : view.getHeight();
		boolean hide = view.getVisibility() == View.GONE;
		int to = 0;
		if (hide) {
			view.setVisibility(View.VISIBLE);
		} else {
			to = measure(view, horizontal);
		}
		if (from == to) {
			if (hide) {
				view.setVisibility(View.GONE);
			}
			return new MorphAnimation();
		}
		MorphAnimation animation = new MorphAnimation(view, horizontal, from, to, hide);
		animation.setDuration(duration);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		view.startAnimation(animation);
		return animation;
	}

	/** A morph with nothing to do. */
	private MorphAnimation() {
		this.view = null;
		this.horizontal = false;
		this.from = 0;
		this.to = 0;
		this.layoutSize = 0;
		this.hideAtEnd = false;
		this.complete = true;
	}

	/** The listener is told at once when the morph is already complete. */
	public void setOnMorphListener(MorphListener listener) {
		this.listener = listener;
		if (complete && listener != null) {
			listener.onMorphComplete();
		}
	}

	/** The size the view takes with its content, across the width or height it has now. */
	private static int measure(View view, boolean horizontal) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		if (horizontal) {
			view.measure(unspecified, View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
			return view.getMeasuredWidth();
		}
		int width = view.getWidth();
		if (width == 0 && view.getParent() instanceof View) {
			View parent = (View) view.getParent();
			width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		}
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), unspecified);
		return view.getMeasuredHeight();
	}

	private MorphAnimation(View view, boolean horizontal, int from, int to, boolean hideAtEnd) {
		this.view = view;
		this.horizontal = horizontal;
		this.from = from;
		this.to = to;
		this.hideAtEnd = hideAtEnd;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		this.layoutSize = horizontal ? lp.width : lp.height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int size = interpolatedTime >= 1f ? layoutSize : (int) (from + (to - from) * interpolatedTime);
		if (horizontal) {
			lp.width = size;
		} else {
			lp.height = size;
		}
		if (interpolatedTime >= 1f && hideAtEnd) {
			view.setVisibility(View.GONE);
		}
		view.requestLayout();
		if (interpolatedTime >= 1f && !complete) {
			complete = true;
			if (listener != null) {
				listener.onMorphComplete();
			}
		}
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
