/*
 * A labeled integer option with a title and a value, used as a combo-box item.
 */
package com.renvadex.review.data;

public class PhotoReviewItemData {
	private String mTitle = "";
	/**
	 * The no-argument instance has "" as its title and 0 as its value.
	 */
	private int mValue = 0;

	public PhotoReviewItemData() {
	}

	public PhotoReviewItemData(String title, int value) {
		mTitle = title;
		mValue = value;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public int getValue() {
		return mValue;
	};

}
