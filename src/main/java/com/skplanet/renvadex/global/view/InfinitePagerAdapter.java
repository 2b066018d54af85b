/*
 * Forwards its pager calls to the wrapped adapter, mapping positions through real() on the way in.
 */
package com.skplanet.renvadex.global.view;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter so that its pages repeat without end: page n shows the wrapped page
 * n % getRealCount(). With infinite pages off, or fewer than two pages, it is the wrapped adapter
 * as it is.
 */
public class InfinitePagerAdapter extends PagerAdapter {
	private final PagerAdapter adapter;
	/**
	 * On by default; it takes effect only with two or more pages.
	 */
	private boolean infinite = true;

	public InfinitePagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	public void enableInfinitePages(boolean enable) {
		// Notifies only on a change, since the count switches between the real one and
		// Integer.MAX_VALUE.
		if (infinite != enable) {
			infinite = enable;
			notifyDataSetChanged();
		}
	}

	public int getRealCount() {
		return adapter.getCount();
	}

	private boolean isInfinite() {
		return infinite && getRealCount() > 1;
	}

	private int real(int position) {
		// E.g. with three pages, position 302 gives 302 % 3 = 2, the third page.
		return isInfinite() ? position % getRealCount() : position;
	}

	@Override
	public int getCount() {
		return isInfinite() ? Integer.MAX_VALUE : getRealCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each repeat of a page asks the wrapped adapter for that page again: with three pages,
		// positions 2 and 5 both build page 2.
		return adapter.instantiateItem(container, real(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, real(position), object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Objects come from the wrapped adapter unchanged, so its own checks apply.
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		adapter.setPrimaryItem(container, real(position), object);
	}

	@Override
	public int getItemPosition(Object object) {
		return adapter.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return adapter.getPageTitle(real(position));
	}

	@Override
	public float getPageWidth(int position) {
		return adapter.getPageWidth(real(position));
	}

	@Override
	public Parcelable saveState() {
		return adapter.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		adapter.restoreState(state, loader);
	}

	@Override
	public void notifyDataSetChanged() {
		// The wrapped adapter updates first, so this adapter's observers read its new count.
		adapter.notifyDataSetChanged();
		super.notifyDataSetChanged();
	}
}
