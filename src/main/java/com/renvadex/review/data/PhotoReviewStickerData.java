/*
 * One sticker choice: a thumbnail bitmap, its path and whether it is selected, each of which can
 * change after construction.
 */
package com.renvadex.review.data;

import android.graphics.Bitmap;

public class PhotoReviewStickerData {
	/**
	 * Null until a thumbnail is given, so getThumbnail can return null.
	 */
	private Bitmap mBmpThumbnail = null;
	private String mPath = "";
	private boolean mStateSelected = false;

	public PhotoReviewStickerData() {}

	public PhotoReviewStickerData(Bitmap thumbnail, String path, boolean bSelected) {
		this.mBmpThumbnail = thumbnail;
		this.mPath = path;
		this.mStateSelected = bSelected;
	}
 
	public void setBmpThumbnail(Bitmap thumbnail) {
		mBmpThumbnail = thumbnail;
	}

	public void setPath(String path) {
		mPath = path;
	}

	/**
	 * Only this flag tracks selection; the bitmap and path stay the same when it changes.
	 */
	public void setState(boolean bState) {
		mStateSelected = bState;
	}

	public Bitmap getThumbnail() {
		return mBmpThumbnail;
	}

	public boolean getState() {
		return mStateSelected;
	}

}
