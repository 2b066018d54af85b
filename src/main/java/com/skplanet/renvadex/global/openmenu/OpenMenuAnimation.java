/*
 * Slides a drawer between closed and open, with the opening rate running from 0 to 1. move builds
 * an animation from the view's current rate to the target, and on each frame applyTransformation
 * interpolates the rate and rate() applies it by dimming the parent and shifting the drawer's left
 * margin. The white or black shadow choice is one static flag shared by all drawers.
 */
package com.skplanet.renvadex.global.openmenu;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.global.util.FlexScreen;

public class OpenMenuAnimation extends Animation {
	OpenMenuMotherView mother;
	OpenMenuView menuView;
	boolean isLeft;
	float toRate, fromRate;
	
	public static boolean isShadowWhite = false;
	
	/**
	 * Duration scales with distance: from 0.25 to 1.0 gives 600 × 0.75 = 450 ms; the open flag is
	 * set as the animation starts, not when it ends.
	 */
	public static Animation move(OpenMenuMotherView mother, OpenMenuView menuView, boolean isLeft, float toRate) {
		Animation ani = new OpenMenuAnimation(mother, menuView, isLeft, menuView.getOpeningRate(), toRate);
		DecelerateInterpolator ac = new DecelerateInterpolator(3.0f);
	
		ani.setInterpolator(ac);
		ani.setDuration((int)(600 * Math.abs(menuView.getOpeningRate() - toRate)));
		menuView.clearAnimation();
		menuView.startAnimation(ani);
		
		//열때만 불른다.
		if(Float.compare(toRate, 1.0f) == 0) {
			menuView.setOpen(true);
		}
		else {
			menuView.setOpen(false);
			//메뉴가 유입 되었으므로 원래의 색상으로 되돌려 놓는다
			OpenMenuManager.getInstance().resetStatusBarColor();
		}
		
		return ani;
	}
	
	public static void setShadowWhite(boolean isWhite){
		isShadowWhite = isWhite;
	}

	public static void rate(OpenMenuMotherView mother, OpenMenuView menuView, boolean isLeft, float openingRate) {
		
		// Shadow alpha grows linearly to 128 at full open; rate 0.5 gives 64.
		int alpha = (int)(128 * openingRate);
		if(isShadowWhite) {
			mother.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
		} else {
			mother.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
		}
		
		FrameLayout.LayoutParams menuViewParam = (FrameLayout.LayoutParams) menuView.getLayoutParams(); 
		menuView.setOpeningRate(openingRate);
		
		if(isLeft) {
			// Margin is −width×(1−rate), held no lower than −(width − drawerWidth) so drawerWidth
			// pixels stay visible; width 600, drawerWidth 60 and rate 0 give −600, clamped to
			// −540.
			menuViewParam.leftMargin = (int) (0 - (menuView.getWidth() * (1.0f - openingRate)));
			if(menuViewParam.leftMargin < 0 - (menuView.getWidth() - menuView.getDrawerWidth())) {
				menuViewParam.leftMargin = 0 - (menuView.getWidth() - menuView.getDrawerWidth());
			}
		}
		else {
			// At rate 0 the right drawer's left edge sits at the screen width; at rate 1 it is one
			// full width in from it.
			menuViewParam.leftMargin = (int) (FlexScreen.getInstance().getScreenWidth() - (menuView.getWidth() * openingRate));
		}
		
		menuView.requestLayout();
	}
	
	public OpenMenuAnimation(OpenMenuMotherView mother, OpenMenuView menuView, boolean isLeft, float fromRate, float toRate) {
		this.mother = mother;
		this.menuView = menuView;
		this.isLeft = isLeft;
		this.toRate = toRate;
		this.fromRate = fromRate;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float rate = fromRate + ((toRate - fromRate)  * (interpolatedTime));
		rate(mother, menuView, isLeft, rate);
	}
	
	@Override
	public boolean willChangeBounds() {
		return false;
	}
}
