/*
 * Notifies a review screen's owner of cancel, a view click, completion with a type string, or
 * failure.
 */
package com.renvadex.review.photo;

import android.view.View;

public interface PhotoMovieReviewActivityCallback
{
	public void onCanceled();
	public void onClickLog( View views);
	public void onCompleted(String types);
	public void onFailed();
}
