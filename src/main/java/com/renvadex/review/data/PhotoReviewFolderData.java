/*
 * A record of a folder's name, update date and size, filled only through the constructor.
 */
package com.renvadex.review.data;

public class PhotoReviewFolderData {
	private String mName = "";
	/**
	 * Has no default, so it is null after the no-argument constructor, while name and size are "".
	 */
	private String mUpdateDate;
	private String mSize = "";

	public PhotoReviewFolderData() {
		
	}

	public PhotoReviewFolderData(String name, String updateDate, String size, boolean senderMode) {
		this.mName = name;
		this.mUpdateDate = updateDate;
		this.mSize = size;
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
}
