/*
 * Builds the tab row from the pager's adapter and keeps selection in step in both directions. A
 * page change from swiping calls setCurrentTab, and a tap calls setCurrentItem. setViewPager
 * installs the strip's own page listener and forwards every event to the listener set on the
 * strip. notifyDataSetChanged rebuilds all tabs from the adapter, and onDraw paints a bar under
 * the current tab.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;

/**
 * The tab row over a ViewPager: one tab a page, each inflated from the layout its adapter (a TabProvider) gives,
 * the current one selected and underlined; a tap on a tab shows its page. The chat and seller tabs carry badges.
 */
public class PageSlidingTapStrip extends HorizontalScrollView {

    /**
     * The pager's adapter must implement this. Returning -1 for a position adds no tab for that
     * page.
     */
    public interface TabProvider {
        int getPageResId(int position);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private ViewPager mPager;
    /**
     * Receives every pager event after the strip has handled it, because setViewPager takes the
     * pager's only listener slot.
     */
    private ViewPager.OnPageChangeListener mDelegateListener;
    private boolean mShouldExpand;
    private int mCurrentTab;

    public PageSlidingTapStrip(Context context) {
        this(context, null);
    }

    public PageSlidingTapStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the tab container stretch to the strip's width, which the weighted tabs need.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator bar is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(Color.RED);
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegateListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Replaces any listener already on the pager; callers should register through
        // setOnPageChangeListener on the strip instead.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDelegateListener != null) mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The tabs are updated before the delegate is told, so the delegate already sees
                // the new selection.
                setCurrentTab(position);
                if (mDelegateListener != null) mDelegateListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegateListener != null) mDelegateListener.onPageScrollStateChanged(state);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // The adapter must be set on the pager and must implement TabProvider before this runs, or
        // the cast fails.
        TabProvider provider = (TabProvider) mPager.getAdapter();
        int count = mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            int resId = provider.getPageResId(i);
            if (resId == -1) continue;
            View tab = LayoutInflater.from(getContext()).inflate(resId, mTabsContainer, false);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // mShouldExpand is read only here, so it must be set before setViewPager or
            // notifyDataSetChanged. With it, each tab gets width 0 and weight 1, and four tabs
            // split the width into quarters.
            LinearLayout.LayoutParams lp = mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabsContainer.addView(tab, lp);
        }
        setCurrentTab(mPager.getCurrentItem());
    }

    public void setCurrentTab(int position) {
        mCurrentTab = position;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
        // The check stops recursion: setCurrentItem calls onPageSelected, which calls back here
        // with the page already current, so it stops.
        if (mPager != null && mPager.getCurrentItem() != position) mPager.setCurrentItem(position);
        // Redraws so the indicator moves to the new tab.
        invalidate();
    }

    /** The unread room count on the chat tab; hidden at 0. */
    public void updateChatBadge(int count) {
        // Looks through every tab and uses the first view with this id.
        TextView badge = (TextView) mTabsContainer.findViewById(R.id.txt_chat_badge);
        if (badge == null) return;
        // A count of 150 shows "99+" and a count of 7 shows "7". A count of 0 or below is set as
        // text but hidden.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void updateSellerBadge(int visibility) {
        View badge = mTabsContainer.findViewById(R.id.txt_seller_badge);
        // Takes a View visibility constant such as VISIBLE or GONE, as the strip passes it on
        // unchanged.
        if (badge != null) badge.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        // Returns early when there is no child at the current position, as before any tabs are
        // built.
        if (tab == null) return;
        int height = getHeight();
        // A 6-pixel bar along the bottom edge, spanning the tab from its left to its right.
        canvas.drawRect(tab.getLeft(), height - 6, tab.getRight(), height, mIndicatorPaint);
    }
}
