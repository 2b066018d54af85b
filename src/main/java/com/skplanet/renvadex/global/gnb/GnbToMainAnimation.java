/*
 * Returns the header to the main-page layout in a single step. move builds the animation and
 * applies its final frame directly instead of starting it on the view. The constructor shows the
 * my button and the read-only search text, and places the input in its own row below the top row.
 * Each applyTransformation call writes the target Y back to Intro.
 */
package com.skplanet.renvadex.global.gnb;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

public class GnbToMainAnimation extends GnbAnimation 
{
	
	public static Animation move(View view)
	{
		Animation ani = new GnbToMainAnimation(view);
		((GnbToMainAnimation)ani).applyTransformation(1.0f, null);
		// No duration, interpolator or startAnimation is set, so the caller gets an animation
		// whose end state has already been applied.
		return ani;
	}
	
	public GnbToMainAnimation(View view) 
	{
		// The view must be a GnbTop, because it is cast for toColorSpectrum below.
		super(view);
		
		gnb_new_bottom_searchinput_text.setVisibility(View.VISIBLE);
		gnb_new_bottom_searchinput_edittext.setVisibility(View.GONE);
		gnb_new_bottom_searchinput.setVisibility(View.VISIBLE);
		gnb_new_top_title.setVisibility(View.GONE);
		gnb_new_top_my.setVisibility(View.VISIBLE);
		((GnbTop)view).toColorSpectrum(1.0f);
		// Uses the idle search icon, where the search-result state sets the _on variant.
		gnb_new_bottom_searchinput_text.setBackgroundResource(R.drawable.ico_gnb_search);
		
		int gnbY = Intro.instance.getGnbY();
		
		gnb_new_top_partition_toAlpha = 1.0f;
		gnb_new_top_partition_toY = -gnbY;
		
		// Start values are copied from the targets, so the partition keeps the same alpha and Y at
		// every interpolated time.
		gnb_new_top_partition_startAlpha = gnb_new_top_partition_toAlpha;
		gnb_new_top_partition_startY = gnb_new_top_partition_toY;
		
		gnb_new_top_logo_toAlpha = 1.0f;
		
		gnb_new_top_back_toX = -Mobile11stApplication.dp52;
		gnb_new_top_back_toAlpha = 0.0f;
		
		gnb_new_top_my_toX = w - Mobile11stApplication.dp52; 
		gnb_new_top_my_toAlpha = 1.0f;
		
		gnb_new_top_cart_toX = w - Mobile11stApplication.dp52; 
		gnb_new_top_cart_toAlpha = 1.0f;
		
		gnb_new_top_menu_toX = 0;
		gnb_new_top_menu_toAlpha = 1.0f;
		
		gnb_new_bottom_icon_toAlpha = 1.0f;
		
		// The input drops below the dp52 top row to X dp8, with width w - 2*dp8 so the margins are
		// equal on both sides, and it shrinks to dp36 high.
		gnb_new_bottom_searchinput_toX = Mobile11stApplication.dp8;
		gnb_new_bottom_searchinput_toY = Mobile11stApplication.dp52;
		gnb_new_bottom_searchinput_toWidth = w - Mobile11stApplication.dp8 * 2; 
		gnb_new_bottom_searchinput_toHeight = Mobile11stApplication.dp36;
		
		gnb_new_bottom_search_toX = w - Mobile11stApplication.dp44 - Mobile11stApplication.dp4;
		
		gnb_new_bottom_search_all_toX = w;
		
		gnb_new_bottom_camera_toAlpha = 1.0f;
		
		animMoveX(gnb_new_bottom_search, gnb_new_bottom_search_startX, gnb_new_bottom_search_toX, 1.0f);
		
		// The header ends at Intro's detached Y, with height dp52 + dp44 to fit the top row plus
		// the input row.
		gnb_toY = Intro.instance.getDetachedGnbY();
		gnb_toHeight = Mobile11stApplication.dp52 + Mobile11stApplication.dp44;

	    // Start Y is the gnbY read earlier, before this change, while start height equals the
	    // target, so only the Y can move.
	    gnb_startY = gnbY;
	    gnb_startHeight = gnb_toHeight;		
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		super.applyTransformation(interpolatedTime, t);
		// Runs after the base frame on every call, so later getGnbY reads return the main
		// position. move's single call at 1.0f is what triggers this.
		Intro.instance.setGnbY(gnb_toY);
	}
	
	
	@Override
	public boolean willChangeBounds() {
		return false;
	}
	
}
