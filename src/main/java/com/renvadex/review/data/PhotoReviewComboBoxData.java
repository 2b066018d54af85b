/*
 * Data for one combo box: a title, a name, a required flag, its list of items and the chosen
 * index.
 */
package com.renvadex.review.data;

import java.util.ArrayList;
import java.util.List;

public class PhotoReviewComboBoxData {
	private String mTitle = "";
	private String mHintText = "";
	private String mName = "";
	private ArrayList<PhotoReviewItemData> mListItem = new ArrayList<PhotoReviewItemData>();
	private ArrayList<String> mListItemTitle = new ArrayList<String>();
	/**
	 * Holds "N" until setRequire changes it.
	 */
	private String require = "N";
	private int mSelectedIndex = 0;

	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setHintText(String text) {
		mHintText = text;
	}

	public void setSelectedIndex(int selectedIdx) {
		this.mSelectedIndex = selectedIdx;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public String getName() {
		return mName;
	}

	public void setRequire(String require) {
		this.require = require;
	}

	/**
	 * Returns the live list, so callers add items directly to it.
	 */
	public List<PhotoReviewItemData> getItemList() {
		return mListItem;
	}

	/**
	 * An index equal to the item count means nothing is chosen. With 3 items, a stored index of 3
	 * gives -1 and a stored index of 1 gives 1.
	 */
	public int getSelectedIndex() {
		return this.mSelectedIndex == this.mListItem.size() ? -1:this.mSelectedIndex;
	}
	
}
