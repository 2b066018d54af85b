package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager over an InfinitePagerAdapter: page numbers given to it count from the middle of the
 * adapter's long run of pages, and getCurrentItem answers the real page.
 */
public class InfiniteViewPager extends ViewPager {

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			super.setCurrentItem(item, smoothScroll);
			return;
		}
		super.setCurrentItem(getOffsetAmount() + item % adapter.getCount(), smoothScroll);
	}

	@Override
	public int getCurrentItem() {
		PagerAdapter adapter = getAdapter();
		if (adapter instanceof InfinitePagerAdapter && ((InfinitePagerAdapter) adapter).getRealCount() > 0) {
			return super.getCurrentItem() % ((InfinitePagerAdapter) adapter).getRealCount();
		}
		return super.getCurrentItem();
	}

	/**
	 * The first real page sits this far in, so the pager can go back as far as forward. With
	 * infinite pages off the pages start at 0.
	 */
	protected int getOffsetAmount() {
		PagerAdapter adapter = getAdapter();
		if (adapter instanceof InfinitePagerAdapter && adapter.getCount() > ((InfinitePagerAdapter) adapter).getRealCount()) {
			return ((InfinitePagerAdapter) adapter).getRealCount() * 100;
		}
		return 0;
	}
}
