/*
 * Scales one view in both axes from its current scaleX to 1 to show it, or to 0 to hide it. The
 * static move helper configures and starts the animation in one call. Below Honeycomb, where view
 * scale is unavailable, the view is simply shown or hidden.
 */
package com.skplanet.renvadex.global.gnb;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class GnbSearchAnimation extends Animation {
	
	/**
	 * Uses a decelerating curve over 300 ms. Starting it on v replaces any animation already set
	 * on that view.
	 */
	public static Animation move(View v, boolean show){
		Animation ani = new GnbSearchAnimation(v, show);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setDuration(300);
		v.startAnimation(ani);
		return ani; 
	}
	
	boolean show = true;
	float start, to;
	View v;
	
	public GnbSearchAnimation(View v, boolean show) {
		this.v = v;
		this.show = show;
		
		// Below Honeycomb start stays 0, but animScaleCompat never reads it there.
		start = 0;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			start = v.getScaleX();
		}
		if(show){
			to = 1;
		}else{
			to = 0;
		}
	}
	
	/**
	 * Clickability follows the target, not the current scale, so a hiding view stops taking clicks
	 * on the first frame.
	 */
	protected void animScaleCompat(View v, float startScale, float toScale, float interpolatedTime){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			float scale = startScale + (toScale - startScale) * interpolatedTime;
			v.setScaleX(scale);
			v.setScaleY(scale);
			
			if (Float.compare(toScale, 0.0f) == 0) {
				v.setClickable(false);
			}else{
				v.setClickable(true);
			}
		}else{
			if (Float.compare(toScale, 0.0f) == 0) {
				v.setVisibility(View.GONE);
			}else{
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		animScaleCompat(v, start, to, interpolatedTime);
	}
	
	/**
	 * Only scale changes; the view's layout bounds stay the same.
	 */
	@Override
	public boolean willChangeBounds() {
		return false;
	}
}
