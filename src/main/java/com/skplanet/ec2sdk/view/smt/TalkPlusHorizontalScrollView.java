/*
 * Lays out a caller-supplied list of item views in one horizontally scrolling row and fixes the
 * row's height to the tallest item. Callers reset with prepareLayout, queue items with
 * addView(ViewGroup), then call dispatchLayout, which wraps the items between spacer views and a
 * progress spinner and measures their height. Heights are cached per string id in a map shared by
 * every instance, so a later layout for the same id can reuse the value, and onMeasure then forces
 * that exact height. Touch handling stops the parent from intercepting once a horizontal drag
 * passes a density-scaled threshold, and scroll changes are forwarded to registered listeners.
 */
package com.skplanet.ec2sdk.view.smt;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.bot.StructuredView;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkPlusHorizontalScrollView extends HorizontalScrollView {
    /**
     * Drag distance in dp; initView multiplies it by screen density, e.g. 5 × 3.0 = 15 px, to get
     * mFlingDistance.
     */
    private static final int MIN_DISTANCE_FOR_FLING = 5;
    /**
     * Latched true during a gesture once the horizontal drag passes mFlingDistance; reset on any
     * action other than down or move.
     */
    private Boolean mDisallowIntercept = false;
    private float mLastMotionX;
    private float mLastMotionY;
    private int mFlingDistance;
    private ArrayList<OnScrollChangedListener> mListeners = null;
    private List<ViewGroup> mChildren = new ArrayList<ViewGroup>();
    private ViewGroup mHeaderView;
    private ViewGroup mFooterView;
    private Integer mViewType;
    /**
     * Static, so heights are shared by all instances and outlive any one view until clear() is
     * called; keyed by the id given to dispatchLayout.
     */
    private static Map<String, Integer> mMeasuredID = new HashMap<String, Integer>();
    /**
     * Height in px that onMeasure forces; 0 means not yet measured for the current id and makes
     * adjustHeight measure the items again.
     */
    private int mMeasuredHeight = 0;

    public static void clear() {
        mMeasuredID.clear();
    }

    public void addMeasuredID(String id, Integer size) {
        // Empty ids and non-positive sizes are ignored, so a zero height is never cached.
        if(!TextUtils.isEmpty(id) && size > 0) {
            mMeasuredID.put(id, size);
        }
    }

    /**
     * Overloads View's no-argument getMeasuredHeight; returns the cached height for id, or 0 when
     * absent, which adjustHeight treats as a cache miss.
     */
    public Integer getMeasuredHeight(String id) {
        return mMeasuredID.containsKey(id) ? mMeasuredID.get(id) : 0;
    }

    public TalkPlusHorizontalScrollView(Context context) {
        this(context, null);
    }

    public TalkPlusHorizontalScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        final float density = context.getResources().getDisplayMetrics().density;
        mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
        mHeaderView = getHeaderView(context);
        mFooterView = getFooterView(context);
    }

    public int getChildItemCount() {
        return mChildren.size();
    }

    /**
     * Only detaches the views built by dispatchLayout; the queued items in mChildren stay, so
     * dispatchLayout can rebuild from them.
     */
    private void removeAllChildItem() {
        ViewUtil.removeAllViews(this);
        mMeasuredHeight = 0;
    }

    private void resolveSize() {
        mMeasuredHeight = 0;
    }

    private ViewGroup getChildItemAt(int index) {
        int count = getChildItemCount();
        return (index >= 0 && index < count) ? mChildren.get(index) : null;
    }

    /**
     * Passing 0 for both specs measures in UNSPECIFIED mode, so the result is the view's natural
     * height, not limited by this view's size.
     */
    int measureChild(View v) {
        int h = 0;
        if(v != null) {
            v.measure(0, 0);
            h = v.getMeasuredHeight();
        }
        return h;
    }

    /**
     * A miss resets mMeasuredHeight to 0, which makes the following adjustHeight measure the items
     * rather than adopt a cached value.
     */
    public boolean checkMeasuredSize(final String id) {
        Boolean result = mMeasuredID.containsKey(id);
        if(!result) {
            resolveSize();
        }
        return result;
    }

    private ViewGroup getRootView(Context context) {
        ViewGroup group = new FrameLayout(context);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        group.setLayoutParams(layoutParams);
        return group;
    }

    /**
     * With hasCache the existing view tree is kept and only the height is reconciled with the
     * cache; otherwise the tree is rebuilt from the queued items. When the height changes, it is
     * stored under id and a new layout is requested so onMeasure applies it.
     */
    public void dispatchLayout(boolean hasCache, final String id) {
        ViewGroup root = null;
        if(hasCache) {
            checkMeasuredSize(id);
            if(adjustHeight(id)) {
                addMeasuredID(id, mMeasuredHeight);
                requestLayout();
            }
        } else {
            removeAllChildItem();
            // Nothing is added when no items are queued, leaving the view empty.
            if (getChildItemCount() > 0) {
                root = getRootView(getContext());
                ViewGroup group = getLayoutView(getContext());
                addHeader(group);
                int count = getChildItemCount();
                for(int i=0; i<count; i++) {
                    ViewGroup v = getChildItemAt(i);
                    // Passes the last index, not the count, so setBackground can tell single,
                    // first, middle and last items apart.
                    setBackground(v, i, count - 1);
                    addDivider(group, i);
                    group.addView(v);
                }
                addFooter(group);
                root.addView(group);
                // super.addView is needed because this class's addView(ViewGroup) only queues
                // items rather than attaching them.
                super.addView(root);
                if(adjustHeight(id)) {
                    addMeasuredID(id, mMeasuredHeight);
                    requestLayout();
                }
            }
        }
    }

    /**
     * Queues an item for the next dispatchLayout without attaching it; call prepareLayout first to
     * drop items from a previous layout.
     */
    public void addView(ViewGroup v) {
        mChildren.add(v);
    }

    /**
     * The type is handed to StructuredView.getCachedDrawable when backgrounds are set, so set it
     * before dispatchLayout.
     */
    public void prepareLayout(Integer type) {
        mChildren.clear();
        mViewType = type;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getRawX();
                mLastMotionY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float xDiff = Math.abs(ev.getRawX() - mLastMotionX);
                final float yDiff = Math.abs(ev.getRawY() - mLastMotionY);
                // Only horizontal distance counts; e.g. 20 px of drift against a 15 px threshold
                // sets the flag, and it then stays set until the gesture ends.
                if (!mDisallowIntercept) {
                    mDisallowIntercept = (xDiff > mFlingDistance);
                }
                break;
            default:
                mDisallowIntercept = false;
                break;
        }
        // Asking the parent not to intercept keeps a scrolling ancestor from taking over the
        // horizontal swipe; the request is repeated on each event while the flag holds.
        if(mDisallowIntercept) {
            final ViewParent parent = getParent();
            if(parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    void addDivider(ViewGroup group, int index) {
        // A 3 dp spacer goes before every item except the first, so n items get n − 1 dividers.
        if(index > 0) {
            group.addView(getDividerView(getContext()));
        }
    }

    void addHeader(ViewGroup group) {
        group.addView(mHeaderView);
    }

    void addFooter(ViewGroup group) {
        // The spinner sits after the last item and before the footer spacer; addProgress finds it
        // later by its id.
        group.addView(getProgressView());
        group.addView(mFooterView);
    }

    /**
     * Builds a new spinner on each call, wrapped in a centered container; the spinner starts GONE.
     */
    public ViewGroup getProgressView() {
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewUtil.dip2px(getContext(), 20), ViewUtil.dip2px(getContext(), 20));
        ProgressBar progressBar = new ProgressBar(
                getContext(), null, android.R.attr.progressBarStyleSmallInverse);
        progressBar.setVisibility(View.GONE);
        progressBar.setId(R.id.smt_progress_scroll_id);
        LinearLayout linearLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(progressBar, params);
        return linearLayout;
    }

    public void addProgress(Runnable r) {
        // The spinner exists only after dispatchLayout built the row; if it is absent, only r is
        // scheduled.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.smt_progress_scroll_id);
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            if(mFooterView != null) {
                mFooterView.setVisibility(View.GONE);
            }
        }
        // r is passed to CommonUtils.runOnUIThread with 1500 whether or not the spinner was found.
        CommonUtils.runOnUIThread(r, 1500);
    }

    /**
     * count is the last index. With three items (count 2): index 0 gets bg_bubble_in_1, index 1
     * bg_bubble_in_2, index 2 bg_bubble_in_3. A single item (count 0) gets bg_bubble_in_4, because
     * the isFirst check overrides the index-0 choice.
     */
    private void setBackground(ViewGroup v, int index, int count) {
        Boolean isFirst = (count == 0);
        Boolean isLast = (index == count);
        int resId = (index == 0) ? R.drawable.bg_bubble_in_1 : R.drawable.bg_bubble_in_2;
        if(isFirst) {
            resId = R.drawable.bg_bubble_in_4;
        } else if (isLast) {
            resId = R.drawable.bg_bubble_in_3;
        }
        ViewUtil.setDrawable(v, StructuredView.getCachedDrawable(mViewType, resId));
    }

    /**
     * Notifies the registered listeners of the scroll position and
     * whether the right end of the content has been reached.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        View view = getChildAt(getChildCount() - 1);
        // The end is reached when the last child's right edge equals visible width plus scroll
        // offset, e.g. right 900, width 600, scrollX 300.
        Boolean bottom = (view.getRight() - (getWidth() + getScrollX()) == 0);
        if(mListeners != null) {
            for(OnScrollChangedListener o : mListeners) {
                o.onScrollChanged(getScrollPosition(), bottom);
            }
        }
        super.onScrollChanged(x, y, oldx, oldy);
    }

    public int getScrollPosition() {
        return getScrollX();
    }

    /**
     * On a cache miss or when unmeasured, takes the tallest item's natural height, e.g. items of
     * 120 and 180 px give 180 and true. Otherwise adopts the cached height and returns true only
     * if it differs from the current one. A true result tells dispatchLayout to store the height
     * and request layout.
     */
    private boolean adjustHeight(final String id) {
        boolean change = false;
        int height = getMeasuredHeight(id);
        if(height == 0 || mMeasuredHeight == 0) {
            int count = getChildItemCount();
            for(int i=0; i<count; i++) {
                final View v = getChildItemAt(i);
                int h = measureChild(v);
                if(h > mMeasuredHeight) {
                    mMeasuredHeight = h;
                    change = true;
                }
            }
        } else {
            change = !(height == mMeasuredHeight);
            mMeasuredHeight = height;
        }
        return change;
    }

    /**
     * A 50 dp wide, 1 px tall spacer before the first item; the footer and divider builders below
     * follow the same pattern at 20 dp and 3 dp.
     */
    private ViewGroup getHeaderView(Context context) {
        ViewGroup group = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewUtil.dip2px(context, 50), 1);
        group.setLayoutParams(layoutParams);
        return group;
    }

    private ViewGroup getFooterView(Context context) {
        ViewGroup group = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewUtil.dip2px(context, 20), 1);
        group.setLayoutParams(layoutParams);
        return group;
    }

    private ViewGroup getDividerView(Context context) {
        ViewGroup group = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewUtil.dip2px(context, 3), 1);
        group.setLayoutParams(layoutParams);
        return group;
    }

    private ViewGroup getLayoutView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.START);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        // The list is created lazily and set back to null by clearOnScrollChangedListeners, which
        // is why onScrollChanged checks for null.
        if(mListeners == null) {
            mListeners = new ArrayList<OnScrollChangedListener>();
        }
        mListeners.add(listener);
    }

    public void removeOnScrollChangedListener(OnScrollChangedListener listener) {
        if(mListeners != null) {
            // Removes only the first matching registration, so a listener added twice stays
            // registered once.
            int index = mListeners.indexOf(listener);
            if(index >= 0) {
                mListeners.remove(index);
            }
        }
    }

    /**
     * Clear the scroll listener that has registered.
     */
    public void clearOnScrollChangedListeners() {
        if(mListeners != null) {
            mListeners.clear();
        }
        mListeners = null;
    }

    public interface OnScrollChangedListener {
        /**
         * Implements this interface in order to make some operation
         * by the position change.
         *
         * @param position Position.
         * @param bottom Whether the view is scrolled to the end.
         */
        void onScrollChanged(int position, boolean bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec while height is forced to exactly mMeasuredHeight, so
        // before any measurement the view is 0 px tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMeasuredHeight, MeasureSpec.EXACTLY));
    }

    OnLayoutChangeListener mLayoutChangeListeners;
    /**
     * Keeps one listener at a time: the previous one is removed before the new one is added. The
     * add and remove calls exist only from Honeycomb on, so on older releases the listener is only
     * stored.
     */
    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        if (mLayoutChangeListeners != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                removeOnLayoutChangeListener(mLayoutChangeListeners);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addOnLayoutChangeListener(listener);
        }
        mLayoutChangeListeners = listener;
    }
}
