/*
 * An immutable record of a downloadable entry's name, update date, size and URL, all held as
 * strings.
 */
package com.renvadex.review.data;

public class PhotoReviewDownData {
	/**
	 * Defaults of "" make the no-argument instance return empty strings instead of null.
	 */
	private String mName = "";
	private String mUpdateDate = "";
	private String mSize = "";
	private String mUrl = "";

	public PhotoReviewDownData() {}

	public PhotoReviewDownData(String mName, String updateDate, String size, String url) {
		this.mName = mName;
		this.mUpdateDate = updateDate;
		this.mSize = size;
		this.mUrl = url;
	}

	public String getName() {
		return mName;
	}

	public String getDate() {
		return mUpdateDate;
	}

	public String getSize() {
		return mSize;
	}
	public String getUrl() {
		return mUrl;
	}
	
}
