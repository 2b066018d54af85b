package com.renvadex.review.movie;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views to the display.
 */
public class ViewRegulator {

	/**
	 * Gives the view the display's width and a height that keeps shortSide:longSide, so a
	 * 480x640 preview on a 1080 px wide display becomes 1080x1440.
	 */
	public static void regulateBasedDisplayWidth(View view, ViewGroup.LayoutParams params, int shortSide, int longSide) {
		int displayWidth = view.getResources().getDisplayMetrics().widthPixels;
		params.width = displayWidth;
		params.height = Math.round((float) displayWidth * longSide / shortSide);
		view.setLayoutParams(params);
	}
}
