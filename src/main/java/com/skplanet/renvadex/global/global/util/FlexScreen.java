package com.skplanet.renvadex.global.global.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, taken from the activity's display at start and on each rotation
 * (init). Before the first init it holds the system display's size.
 */
public class FlexScreen {
	private static FlexScreen instance;

	private int screenWidth;
	private int screenHeight;
	private int statusBarHeight;

	private FlexScreen(DisplayMetrics dm, Resources res) {
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		statusBarHeight = dimen(res, "status_bar_height");
	}

	public static synchronized FlexScreen getInstance() {
		if (instance == null) {
			instance = new FlexScreen(Resources.getSystem().getDisplayMetrics(), Resources.getSystem());
		}
		return instance;
	}

	public static synchronized void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		instance = new FlexScreen(dm, activity.getResources());
	}

	private static int dimen(Resources res, String name) {
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	/** The display height above the navigation bar, status bar included. */
	public int getScreenHeight() {
		return screenHeight;
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	public int getScreenHeightWithoutStatusBar() {
		return screenHeight - statusBarHeight;
	}

	public static int getNavigationBarHeight(Context context) {
		return dimen(context.getResources(), "navigation_bar_height");
	}
}
