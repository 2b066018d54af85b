/*
 * Sets the header to the product-page layout. The constructor hides the search input row, shows a
 * title and the top search button, and targets a single dp52 row at Y 0. It also fills the
 * end-state fields inherited from GnbAnimation. move configures a 300 ms decelerating run but
 * applies the 1.0f frame directly, so the returned animation is already at its end state.
 */
package com.skplanet.renvadex.global.gnb;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.intro.Intro;

public class GnbToProductAnimation extends GnbAnimation 
{
	
	public static Animation move(View view)
	{
		Animation ani = new GnbToProductAnimation(view);
		ani.setDuration(300);
		ani.setInterpolator(new DecelerateInterpolator());
		((GnbToProductAnimation)ani).applyTransformation(1.0f, null);
		return ani;
	}	
	
	public GnbToProductAnimation(View view) 
	{
		super(view);
		
		gnb_new_bottom_searchinput_text.setVisibility(View.VISIBLE);
		gnb_new_bottom_searchinput_edittext.setVisibility(View.GONE);
		// The search input row is hidden in favor of the title. Unlike GnbToSubAnimation, this
		// constructor neither calls toColorSpectrum nor sets a logo alpha target.
		gnb_new_bottom_searchinput.setVisibility(View.GONE);
		gnb_new_top_title.setVisibility(View.VISIBLE);
		gnb_new_top_my.setVisibility(View.GONE);
		gnb_new_top_search.setVisibility(View.VISIBLE);
		
		int gnbY = Intro.instance.getGnbY();
		
		gnb_new_top_partition_toAlpha = 0.0f;
		// The partition is lifted by Intro's current gnbY and faded out.
		gnb_new_top_partition_toY = -gnbY;
		
		gnb_new_top_back_toX = -Mobile11stApplication.dp52;
		gnb_new_top_back_toAlpha = 0.0f;
		
		gnb_new_top_cart_toX = w - Mobile11stApplication.dp52; 
		gnb_new_top_cart_toAlpha = 1.0f;
		
		gnb_new_top_menu_toX = 0;
		gnb_new_top_menu_toAlpha = 1.0f;
		
		gnb_new_bottom_icon_toAlpha = 0.0f;
		
		// The input's targets copy its start values, so its geometry stays where it is while it is
		// GONE.
		gnb_new_bottom_searchinput_toX = gnb_new_bottom_searchinput_startX;
		gnb_new_bottom_searchinput_toY = gnb_new_bottom_searchinput_startY;
		gnb_new_bottom_searchinput_toWidth = gnb_new_bottom_searchinput_startWidth; 
		gnb_new_bottom_searchinput_toHeight = gnb_new_bottom_searchinput_startHeight;
		
		// Both bottom search buttons target X = w, the right edge of the header width.
		gnb_new_bottom_search_toX = w;
		
		gnb_new_bottom_search_all_toX = w;
		
		gnb_new_bottom_camera_toAlpha = 0.0f;
		
		// The header collapses to the single dp52 row at Y 0.
		gnb_toY = 0;
		gnb_toHeight = Mobile11stApplication.dp52;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		super.applyTransformation(interpolatedTime, t);		
	}

	/**
	 * The view's bounds are reported as unchanged.
	 */
	@Override
	public boolean willChangeBounds() {
		return false;
	}
	
}
