package com.renvadex.review.movie;

import android.view.View;
import android.view.Window;

/**
 * Screen helpers of the recorder.
 */
public class DisplayManager {

	/**
	 * Hides the navigation keys so the recorder gets the whole screen; they come back on a swipe.
	 */
	public static void hideSoftKey(Window window) {
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
