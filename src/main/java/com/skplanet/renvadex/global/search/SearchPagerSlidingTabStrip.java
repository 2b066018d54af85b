/*
 * Extends the library's tab strip with setters that store the tab count, the previous position,
 * the pager count, the rising count and the board control. The four colour setters pass their
 * colours on to the library's own setters under different names.
 */
package com.skplanet.renvadex.global.search;

import android.content.Context;
import android.util.AttributeSet;

import com.astuetz.PagerSlidingTabStrip;

/**
 * The search board's tab strip: the library's strip with the board's counts and its tab colours.
 */
public class SearchPagerSlidingTabStrip extends PagerSlidingTabStrip {

	private int tabCount;
	private int previousPosition;
	private int realViewPagerCount;
	private int risingCount;
	private SearchBoardControl searchBoardControl;

	public SearchPagerSlidingTabStrip(Context context) {
		super(context);
	}

	public SearchPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabCount(int tabCount) {
		this.tabCount = tabCount;
	}

	public void setPreviousPosition(int previousPosition) {
		this.previousPosition = previousPosition;
	}

	public void setRealViewPagerCount(int realViewPagerCount) {
		this.realViewPagerCount = realViewPagerCount;
	}

	public void setRisingCount(int risingCount) {
		this.risingCount = risingCount;
	}

	public void setSearchBoardControl(SearchBoardControl searchBoardControl) {
		this.searchBoardControl = searchBoardControl;
	}

	/**
	 * The tab background colour becomes the background of the whole strip view.
	 */
	public void setTabBgColor(int color) {
		setBackgroundColor(color);
	}

	/**
	 * The selected tab colour is passed to the library's divider colour.
	 */
	public void setTabBgSelectedColor(int color) {
		setDividerColor(color);
	}

	/**
	 * The tab line colour becomes the library's underline colour, drawn across the whole strip.
	 */
	public void setTabLineColor(int color) {
		setUnderlineColor(color);
	}

	/**
	 * The selected line colour becomes the library's indicator, drawn under the current tab.
	 */
	public void setTabLineSelectedColor(int color) {
		setIndicatorColor(color);
	}
}
