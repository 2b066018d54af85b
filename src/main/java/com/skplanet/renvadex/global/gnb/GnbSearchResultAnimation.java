/*
 * Builds the header transition into the search-result state. The constructor swaps the search
 * input to its read-only text view with the active search icon and hides the my and title views.
 * It then fills the end-state fields inherited from GnbAnimation for each header widget. move
 * creates the animation, gives it a 150 ms decelerating run and starts it on the view, and each
 * frame is handled by the base class's applyTransformation.
 */
package com.skplanet.renvadex.global.gnb;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

public class GnbSearchResultAnimation extends GnbAnimation 
{
	
	public static Animation move(View view)
	{
		Animation ani = new GnbSearchResultAnimation(view);
		ani.setDuration(150);
		ani.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(ani);
		return ani;
	}	
	
	public GnbSearchResultAnimation(View view) 
	{
		// super(view) has to run first, because every widget field and w used below are inherited
		// from GnbAnimation. The view must also be a GnbTop, since it is cast for toColorSpectrum;
		// any other View type throws ClassCastException.
		super(view);
		
		gnb_new_bottom_searchinput_text.setVisibility(View.VISIBLE);
		gnb_new_bottom_searchinput_edittext.setVisibility(View.GONE);
		gnb_new_bottom_searchinput.setVisibility(View.VISIBLE);
		gnb_new_top_my.setVisibility(View.GONE);
		gnb_new_top_title.setVisibility(View.GONE);
		
		((GnbTop)view).toColorSpectrum(1.0f);
		gnb_new_bottom_searchinput_text.setBackgroundResource(R.drawable.ico_gnb_search_on);
		
		int gnbY = Intro.instance.getGnbY();
		
		gnb_new_top_partition_toAlpha = 0.0f;
		// The partition's target Y is the negative of Intro's current gnbY, so the value depends
		// on where the header sits when this is constructed.
		gnb_new_top_partition_toY = -gnbY;
		
		gnb_new_top_logo_toAlpha = 1.0f;
		
		gnb_new_top_back_toX = -Mobile11stApplication.dp52;
		gnb_new_top_back_toAlpha = 0.0f;
		
		gnb_new_top_cart_toX = w - Mobile11stApplication.dp52; 
		gnb_new_top_cart_toAlpha = 1.0f;
		
		gnb_new_top_menu_toX = 0;
		gnb_new_top_menu_toAlpha = 1.0f;
		
		gnb_new_bottom_icon_toAlpha = 0.0f;
		
		// The input starts right of the dp52 and dp60 slots plus a dp4 gap. Its width, w - dp52 -
		// toX, works out to w - 2*dp52 - dp60 - dp4, so its right edge lands at w - dp52, the same
		// X given to the cart.
		gnb_new_bottom_searchinput_toX = Mobile11stApplication.dp52 + Mobile11stApplication.dp60 + Mobile11stApplication.dp4;
		gnb_new_bottom_searchinput_toY = Mobile11stApplication.dp4;
		gnb_new_bottom_searchinput_toWidth = w - Mobile11stApplication.dp52 - gnb_new_bottom_searchinput_toX; 
		gnb_new_bottom_searchinput_toHeight = Mobile11stApplication.dp44;
		
		gnb_new_bottom_search_toX = w - Mobile11stApplication.dp44 - Mobile11stApplication.dp4;
		gnb_new_bottom_search_toAlpha = 0.0f;
		
		gnb_new_bottom_search_all_toX = w;
		
		gnb_new_bottom_camera_toAlpha = 0.0f;
		
		// Only the search button's X goes through animMoveX. That call happens once here in the
		// constructor, not on each frame.
		animMoveX(gnb_new_bottom_search, gnb_new_bottom_search_startX, gnb_new_bottom_search_toX, 1.0f);
		
		gnb_toY = 0;
		gnb_toHeight = Mobile11stApplication.dp52;
	}

	/**
	 * Delegates every frame unchanged to GnbAnimation.
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		super.applyTransformation(interpolatedTime, t);		
	}

	/**
	 * Returning false tells the Animation framework that the view's bounds stay fixed while it
	 * runs.
	 */
	@Override
	public boolean willChangeBounds() {
		return false;
	}
	
}
