package com.renvadex.review.data;

/**
 * One hidden form field of the review page: its name, input type and value.
 */
public class PhotoReviewJsonHiddenData {
	private String mName = "";
	private String mType = "";
	private String mValue = "";

	public PhotoReviewJsonHiddenData(String name, String type, String value) {
		this.mName = name;
		this.mType = type;
		this.mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
}
