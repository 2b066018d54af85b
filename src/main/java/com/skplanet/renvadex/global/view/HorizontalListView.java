/*
 * Lays adapter items side by side and scrolls them by drag and fling. Gesture callbacks change
 * currentX or start the Scroller and then request a layout. onLayout clamps the offset, moves
 * children that left the window into a pool keyed by view type, adds pooled or new views to fill
 * the window, and places them. When a drag or fling ends, the products on screen are reported as
 * impressions, once each.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.ProductAndPrdNo;

import java.util.ArrayList;
import java.util.List;

import skt.tmall.mobile.util.Trace;

/**
 * A list that scrolls sideways. Only the items on screen are children (child i is item
 * getFirstVisiblePosition() + i); items that leave the screen are reused for the ones that come in.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/** Adapter position of child 0 and its left edge in list coordinates. */
	private int firstPosition = 0;
	private int firstAbsLeft = 0;
	/** How far the list is scrolled, and the most it can be (known once the last item is laid). */
	private int currentX = 0;
	private int maxX = Integer.MAX_VALUE;
	/**
	 * Set by onChanged; the next onLayout rebuilds the children but keeps currentX.
	 */
	private boolean dataChanged = false;
	private final Scroller scroller;
	private final GestureDetector gesture;
	/**
	 * Off-screen views, one stack per adapter view type, so getView is handed a view of the
	 * position's type.
	 */
	private final SparseArray<List<View>> recycled = new SparseArray<List<View>>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps an enclosing scroller from taking the drag. distanceX is positive when the
				// finger moves left, and onLayout clamps the result.
				getParent().requestDisallowInterceptTouchEvent(true);
				currentX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because content moves against the finger. While maxX is
				// unknown a large bound is used, and onLayout clamps later.
				scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Child i is adapter position firstPosition + i; only x is tested.
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	private void reset() {
		removeAllViewsInLayout();
		// The pool is cleared too, as its views belong to the previous adapter or data.
		recycled.clear();
		firstPosition = 0;
		firstAbsLeft = 0;
		currentX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	/** Scrolls so that x pixels of the list lie left of the view. */
	public void scrollTo(int x) {
		// Stopping the fling keeps onLayout from replacing x with the scroller's position; x is
		// clamped on the next layout.
		scroller.forceFinished(true);
		currentX = x;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height, item 0's height plus padding is used, capped under AT_MOST:
		// item 120, padding 8 + 8 and a limit of 100 give 100.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View first = adapter.getView(0, obtain(0), this);
			measure(first);
			int h = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			}
			// Back in the pool, the view is reused by the first add instead of being inflated
			// again.
			recycle(0, first);
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	private void measure(View child) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Before the first layout getHeight is 0, so the measured height is used. Width is always
		// unbounded, so each item keeps its own width.
		int height = getHeight() > 0 ? getHeight() - getPaddingTop() - getPaddingBottom() : getMeasuredHeight();
		int hSpec = height > 0 && child.getLayoutParams().height == LayoutParams.MATCH_PARENT
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), hSpec);
	}

	private View obtain(int position) {
		List<View> list = recycled.get(adapter.getItemViewType(position));
		return list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
	}

	private void recycle(int position, View v) {
		int type = adapter.getItemViewType(position);
		if (recycled.get(type) == null) {
			recycled.put(type, new ArrayList<View>());
		}
		recycled.get(type).add(v);
	}

	private View add(int position, int index) {
		View child = adapter.getView(position, obtain(position), this);
		measure(child);
		// Index -1 appends and 0 prepends, without requesting another layout.
		addViewInLayout(child, index, child.getLayoutParams(), true);
		return child;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			dataChanged = false;
			int keep = currentX;
			reset();
			currentX = keep;
		}
		boolean flinging = scroller.computeScrollOffset();
		if (flinging) {
			currentX = scroller.getCurrX();
		}
		// maxX stays Integer.MAX_VALUE until the last item is laid, so until then only the left
		// end limits the scroll.
		currentX = Math.max(0, Math.min(currentX, maxX));
		int width = getWidth() - getPaddingRight();
		int count = adapter.getCount();

		// drop the items that went out on the left and right
		while (getChildCount() > 0 && firstAbsLeft + getChildAt(0).getMeasuredWidth() - currentX <= 0) {
			// Child 0 ends at or left of currentX: firstAbsLeft moves past it, and it is pooled
			// under firstPosition before that advances.
			View v = getChildAt(0);
			firstAbsLeft += v.getMeasuredWidth();
			removeViewInLayout(v);
			recycle(firstPosition, v);
			firstPosition++;
		}
		int absRight = firstAbsLeft;
		for (int i = 0; i < getChildCount(); i++) {
			absRight += getChildAt(i).getMeasuredWidth();
		}
		while (getChildCount() > 0 && absRight - getChildAt(getChildCount() - 1).getMeasuredWidth() - currentX >= width) {
			View v = getChildAt(getChildCount() - 1);
			absRight -= v.getMeasuredWidth();
			removeViewInLayout(v);
			// The count has already dropped, so firstPosition + getChildCount() is the removed
			// child's position: five children from 10 make the last one 14.
			recycle(firstPosition + getChildCount(), v);
		}
		if (getChildCount() == 0) {
			// With no children, filling restarts at firstAbsLeft from a position kept inside
			// 0..count - 1, or 0 when there are no items.
			firstPosition = Math.min(firstPosition, Math.max(0, count - 1));
			absRight = firstAbsLeft;
		}
		// fill in the items that came in on the right and left
		while (absRight - currentX < width && firstPosition + getChildCount() < count) {
			absRight += add(firstPosition + getChildCount(), -1).getMeasuredWidth();
		}
		while (firstAbsLeft - currentX > 0 && firstPosition > 0) {
			firstPosition--;
			firstAbsLeft -= add(firstPosition, 0).getMeasuredWidth();
		}
		if (firstPosition + getChildCount() >= count) {
			// The last item is laid, so maxX is known: the right edge less the inner width, e.g.
			// 1500 - 1080 = 420, or 0 when all items fit.
			maxX = Math.max(0, absRight - (getWidth() - getPaddingLeft() - getPaddingRight()));
			if (currentX > maxX) {
				currentX = maxX;
				// The children were chosen for the larger offset, so another pass fills the window
				// at the clamped one.
				requestLayout();
			}
		}
		int x = firstAbsLeft - currentX + getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		if (flinging) {
			// A running fling posts another layout, so each pass reads the scroller's next
			// position; a finished one reports impressions.
			if (scroller.isFinished()) {
				sendCurrentGAProduct();
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						requestLayout();
					}
				});
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gesture.onTouchEvent(ev);
		// The detector runs first, so an UP that starts a fling leaves the scroller running, and
		// the impressions wait for its end in onLayout.
		if (ev.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			sendCurrentGAProduct();
		}
		return handled;
	}

	/**
	 * Sends the impression of each product on screen that has not had one yet.
	 */
	public void sendCurrentGAProduct() {
		try {
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				// Children run left to right, so the first one past the screen's width ends the
				// walk.
				if (v.getLeft() > FlexScreen.getInstance().getScreenWidth()) {
					return;
				}
				CellCreator.CellHolder parentHolder = GAOnClickListener.getParentHolder(v);
				ProductAndPrdNo pap = GAOnClickListener.getProductIfThisCellIsProduct(parentHolder, firstPosition + i);
				// The GAIMPRESSED mark on the node reports each product once, even when it scrolls
				// back in.
				if (pap != null && pap.nodeForMark != null && !"Y".equals(pap.nodeForMark.optString("GAIMPRESSED"))) {
					pap.nodeForMark.put("GAIMPRESSED", "Y");
					GALastStampManager.getInstance().setStameToProduct(pap.product, GALastStampManager.getInstance().getCurrentStamp(), null);
					GATracker.getInstance().addProductImpression(pap, parentHolder);
				}
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}
}
