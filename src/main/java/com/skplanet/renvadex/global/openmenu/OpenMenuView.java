/*
 * Holds the state of one slide-out menu: its opening rate, an open flag and the drawer width.
 * OpenMenuMotherView reads the rate as the base of a drag and snaps the menu at 0.5. Values are
 * stored exactly as given, with no range checks.
 */
package com.skplanet.renvadex.global.openmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OpenMenuView extends FrameLayout {
	/**
	 * Expected to stay in 0 to 1, since the mother view clamps the rate to that range before
	 * animating, but the setter itself does not enforce it.
	 */
	float openingRate = 0;
	boolean open = false;
	int drawerWidth = 0;
	public OpenMenuView(Context context) {
		super(context);
	}

	public OpenMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OpenMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public float getOpeningRate() {
		return openingRate;
	}
	
	public void setOpeningRate(float rate) {
		openingRate = rate;
	}
	
	public boolean isOpen() {
		return open;
	}
	
	public void setOpen(boolean o) {
		open = o;
	}
	
	public void setDrawerWidth(int width) {
		drawerWidth = width;
	}
	
	public int getDrawerWidth() {
		return drawerWidth;
	}
	
}
