package com.renvadex.review.photo;

import android.content.Context;
import android.util.AttributeSet;

import com.skplanet.renvadex.global.view.HorizontalListView;

/**
 * The sticker strip of the photo editor: the app's horizontal list view.
 */
public class PhotoReviewHorizontalListView extends HorizontalListView {

	public PhotoReviewHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
