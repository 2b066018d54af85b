/*
 * One gallery image with its file path, thumbnail path, orientation, and a selection flag with a
 * selection order.
 */
package com.renvadex.review.data;

public class PhotoReviewGalleryImgData {
	private String mPath;
	private String mThumbnainPath;
	private boolean mStateSelected;
	/**
	 * The value -1 means no order has been assigned yet; both constructors start here.
	 */
	private int mOrder;
	private int mOrientation;

	public PhotoReviewGalleryImgData() {
		mStateSelected = false;
		mOrder = -1;
	}

	public PhotoReviewGalleryImgData(String path, String thumbnainPath, int orientation) {
		mStateSelected = false;
		mOrder = -1;

		mPath =  path;
		mThumbnainPath = thumbnainPath;
		mOrientation = orientation;
	}
 
	/**
	 * Selection state and order are set separately; neither setter updates the other.
	 */
	public void setState(boolean bState) {
		mStateSelected = bState;
	}

	public void setOrder(int order) {
		mOrder = order;
	}

	public String getPath() {
		return mPath;
	}

	public boolean getState() {
		return mStateSelected;
	}

	public String getmThumbnainPath() {
		return mThumbnainPath;
	}

	public int getOrder() {
		return mOrder;
	}

}
