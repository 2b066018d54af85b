/*
 * Moves the bar view passed in, and its child views, from one layout to another by changing their
 * margins, sizes, alphas and a colour rate on every animation frame. The constructor records each
 * child's current leftMargin, topMargin and alpha, plus the bar's own top margin and height, as
 * start values. It also applies the instant changes that depend on the subclass: scale animations
 * on the top search and my buttons, logo visibility, and the text padding and style of the search
 * input. applyTransformation then moves each tracked value from its start toward the matching to
 * field. Any to field that is never assigned keeps its declared default, so that value animates
 * toward 0. The code branches on the concrete subclass through instanceof checks, and
 * GnbStartSearchAnimation gets its own staggered timing.
 */
package com.skplanet.renvadex.global.gnb;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;

import skt.tmall.mobile.manager.HBComponentManager;

public class GnbAnimation extends Animation {
	
	/**
	 * The root view being animated. Both casts used on it are unchecked, so it must be a GnbTop
	 * and carry FrameLayout.LayoutParams.
	 */
	View gnb;
	View gnb_new_top_back;
	View gnb_new_top_menu;
	View gnb_new_top_partition;
	View gnb_new_top_logo;
	View gnb_new_top_my;
	View gnb_new_top_search;
	View gnb_new_top_cart;
	View gnb_new_bottom_searchinput;
	View gnb_new_bottom_icon;
	View gnb_new_bottom_camera;
	View gnb_new_bottom_search;
	View gnb_new_bottom_search_all;
	View gnb_new_top_title;
	
	TextView gnb_new_bottom_searchinput_text;
	EditText gnb_new_bottom_searchinput_edittext;
	View gnb_new_bottom_cancel;
	
	/**
	 * Targets for the bar's own top margin and height. If nothing assigns them, the run ends with
	 * the bar at top margin 0 and height 0.
	 */
	int gnb_toHeight = 0;
	int gnb_toY = 0;
	
	/**
	 * Shared by every instance and filled only by the first constructor call, while w is still -1.
	 * Later instances reuse those values.
	 */
	static int w = -1;
	static int gnb_new_bottom_searchinput_width = -1;//searchinput original width

	int gnb_new_top_partition_toY;
	float gnb_new_top_partition_toAlpha = 0;

	float gnb_new_top_back_toAlpha = 0;
	int gnb_new_top_back_toX = 0;

	float gnb_new_top_menu_toAlpha = 0;
	int gnb_new_top_menu_toX;

	float gnb_new_top_my_toAlpha;
	int gnb_new_top_my_toX = 0;
	
	float gnb_new_top_cart_toAlpha;
	int gnb_new_top_cart_toX = 0;
	
	int gnb_new_top_search_toX = 0;

	float gnb_new_bottom_icon_toAlpha = 0;
	
	float gnb_new_bottom_camera_toAlpha;
	
	float gnb_new_bottom_search_toAlpha;
	int gnb_new_bottom_search_toX;
	
	float gnb_new_bottom_search_all_toAlpha;
	int gnb_new_bottom_search_all_toX;
	
	int gnb_new_bottom_searchinput_toX = 0;
	int gnb_new_bottom_searchinput_toY;
	int gnb_new_bottom_searchinput_toWidth = 0;
	int gnb_new_bottom_searchinput_toHeight;
	
	float gnb_new_top_logo_toAlpha;
	
	/**
	 * Phase fractions recomputed from interpolatedTime on each frame in applyTransformation, where
	 * their clamping is traced.
	 */
	float interpolatedTime_firstHalf;
	float interpolatedTime_lasthalf;
	
	float interpolatedTime_firstLarge;
	float interpolatedTime_lastLarge;
	
	float interpolatedTime_firstSmall;
	float interpolatedTime_lastSmall;
	
	int gnb_new_top_partition_startY;
	float gnb_new_top_partition_startAlpha;
	
	float gnb_new_top_logo_startAlpha;
	
	int gnb_new_top_back_startX;
	float gnb_new_top_back_startAlpha;
	
	int gnb_new_top_my_startX;
	float gnb_new_top_my_startAlpha;
	
	int gnb_new_top_search_startX;
	
	int gnb_new_top_cart_startX;
	float gnb_new_top_cart_startAlpha;
	
	int gnb_new_top_menu_startX;
	float gnb_new_top_menu_startAlpha;
	
	float gnb_new_bottom_icon_startAlpha;
	
	int gnb_new_bottom_searchinput_startX;
	
	int gnb_new_bottom_searchinput_startY;
	int gnb_new_bottom_searchinput_startWidth;
	int gnb_new_bottom_searchinput_startHeight;
	
	float gnb_new_bottom_search_startAlpha;
	int gnb_new_bottom_search_startX;
	
	float gnb_new_bottom_search_all_startAlpha;
	int gnb_new_bottom_search_all_startX;
	
	float gnb_new_bottom_camera_startAlpha;
	
	/**
	 * Start values for the bar itself, read from its layout params rather than its measured size.
	 */
	int gnb_startY, gnb_startHeight;
	
	/**
	 * Colour rates given to GnbTop.toColorSpectrum and interpolated linearly over the run.
	 */
	float startColorRate;
	float toColorRate;

	public GnbAnimation(View v){
		gnb = v;
		// Stops any earlier animation on the bar before its current margins and alphas are read as
		// start values, so no older run keeps writing to them.
		gnb.clearAnimation();
		
		gnb_new_top_back = gnb.findViewById(R.id.gnb_new_top_back);
		gnb_new_top_menu = gnb.findViewById(R.id.gnb_new_top_menu);
		gnb_new_top_partition = gnb.findViewById(R.id.gnb_new_top_partition);
		gnb_new_top_logo = gnb.findViewById(R.id.gnb_new_top_logo);
		gnb_new_top_my = gnb.findViewById(R.id.gnb_new_top_my);
		gnb_new_top_search = gnb.findViewById(R.id.gnb_new_top_search);
		gnb_new_top_cart = gnb.findViewById(R.id.gnb_new_top_cart);
		gnb_new_bottom_searchinput = gnb.findViewById(R.id.gnb_new_bottom_searchinput);
		gnb_new_bottom_icon = gnb.findViewById(R.id.gnb_new_bottom_icon);
		gnb_new_bottom_camera = gnb.findViewById(R.id.gnb_new_bottom_camera);
		gnb_new_bottom_search = gnb.findViewById(R.id.gnb_new_bottom_search);
		gnb_new_bottom_search_all = gnb.findViewById(R.id.gnb_new_bottom_search_all);
		
		gnb_new_top_title = gnb.findViewById(R.id.gnb_new_top_title);
		
		gnb_new_bottom_searchinput_text = (TextView)gnb.findViewById(R.id.gnb_new_bottom_searchinput_text);
		gnb_new_bottom_searchinput_edittext = (EditText)gnb.findViewById(R.id.gnb_new_bottom_searchinput_edittext);
		gnb_new_bottom_cancel = gnb.findViewById(R.id.gnb_new_bottom_cancel);
		
		// Going to main clears whatever query was typed.
		if(this instanceof GnbToMainAnimation){
			gnb_new_bottom_searchinput_edittext.setText("");
		}

		Intro.instance.getGnbY();
		
		// The top search button scales to 0 for the two search subclasses and for
		// GnbToMainAnimation, and back to 1 otherwise. Each move call starts its own 300 ms scale
		// animation on that button at once.
		if (
				this instanceof GnbStartSearchAnimation
				|| this instanceof GnbSearchResultAnimation
				|| this instanceof GnbToMainAnimation
		) {
			GnbSearchAnimation.move(gnb_new_top_search, false);
		} else {
			GnbSearchAnimation.move(gnb_new_top_search, true);
		}

		// The my button hides only for the two search subclasses.
		if (
				this instanceof GnbStartSearchAnimation
				|| this instanceof GnbSearchResultAnimation
				) {
			GnbSearchAnimation.move(gnb_new_top_my, false);
		} else {
			GnbSearchAnimation.move(gnb_new_top_my, true);
		}

		if(this instanceof GnbStartSearchAnimation){
			gnb_new_top_logo.setVisibility(View.GONE);
		}else{
			gnb_new_top_logo.setVisibility(View.VISIBLE);
		}

		// Runs once per process. If the input has not been laid out yet, getWidth returns 0 and
		// that 0 is what gets cached.
		if(w == -1){
			//store original gnb_new_bottom_searchinput_width
			gnb_new_bottom_searchinput_width = gnb_new_bottom_searchinput.getWidth();
			w = FlexScreen.getInstance().getScreenWidth();
		}

		// Each cast assumes the child sits in a FrameLayout. Below Honeycomb the start alphas are
		// never read, so they stay 0.
		LayoutParams l = (LayoutParams) gnb_new_top_partition.getLayoutParams();

		gnb_new_top_partition_startY = l.topMargin;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_top_partition_startAlpha = gnb_new_top_partition.getAlpha();
		}


		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_top_logo_startAlpha = gnb_new_top_logo.getAlpha();
		}

		l = (LayoutParams) gnb_new_top_back.getLayoutParams();

		gnb_new_top_back_startX = l.leftMargin;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_top_back_startAlpha = gnb_new_top_back.getAlpha();
		}

		l = (LayoutParams) gnb_new_top_my.getLayoutParams();
		gnb_new_top_my_startX = l.leftMargin;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_top_my_startAlpha = gnb_new_top_my.getAlpha();
		}

		l = (LayoutParams) gnb_new_top_search.getLayoutParams();
		gnb_new_top_search_startX = l.leftMargin;

		l = (LayoutParams) gnb_new_top_cart.getLayoutParams();
		gnb_new_top_cart_startX = l.leftMargin;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_top_cart_startAlpha = gnb_new_top_cart.getAlpha();
		}

		l = (LayoutParams) gnb_new_top_menu.getLayoutParams();
		gnb_new_top_menu_startX = l.leftMargin;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_top_menu_startAlpha = gnb_new_top_menu.getAlpha();
		}

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_bottom_icon_startAlpha = gnb_new_bottom_icon.getAlpha();
		}

		l = (LayoutParams) gnb_new_bottom_searchinput.getLayoutParams();

		gnb_new_bottom_searchinput_startX = l.leftMargin;
		gnb_new_bottom_searchinput_startY = l.topMargin;
		// Width and height come from the measured view rather than the layout params, so both are
		// 0 if the input has not been laid out yet.
		gnb_new_bottom_searchinput_startWidth = gnb_new_bottom_searchinput.getWidth();
		gnb_new_bottom_searchinput_startHeight = gnb_new_bottom_searchinput.getHeight();

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_bottom_search_startAlpha = gnb_new_bottom_search.getAlpha();
		}

		l = (LayoutParams) gnb_new_bottom_search.getLayoutParams();
		gnb_new_bottom_search_startX = l.leftMargin;

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_bottom_search_all_startAlpha = gnb_new_bottom_search_all.getAlpha();
		}

		l = (LayoutParams) gnb_new_bottom_search_all.getLayoutParams();
		gnb_new_bottom_search_all_startX = l.leftMargin;

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			gnb_new_bottom_camera_startAlpha = gnb_new_bottom_camera.getAlpha();
		}

		LayoutParams gnbLayoutParams = (LayoutParams) gnb.getLayoutParams();
		gnb_startY = gnbLayoutParams.topMargin;
		gnb_startHeight = gnbLayoutParams.height;

		// Only the product transition starts from the bar's current colour rate.
		if(this instanceof GnbToProductAnimation) {
			startColorRate = ((GnbTop) gnb).getCurrentColorRate();
			
			// The product view counts as scrolled when its list's first visible position is above
			// 1. Position 2 gives toColorRate 1 and a fully visible logo; positions 0 or 1 give 0
			// for both.
			if (
							HBComponentManager.getInstance().getCurrentNativeViewItem() != null
							&&
							HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof ProductFragment
							&&
							HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.getListView().getFirstVisiblePosition() > 1
			) {
				toColorRate = 1.0f;
				gnb_new_top_logo_toAlpha = 1.0f;
			} else {
				toColorRate = 0.0f;
				gnb_new_top_logo_toAlpha = 0.0f;
			}
		} else {
			// Every other subclass keeps the colour rate fixed at 1 for the whole run.
			startColorRate = 1.0f;
			toColorRate = 1.0f;
		}
		
		// The padding leaves room on the sides of the text, sized per destination: dp44/dp52 for
		// main, dp10/dp44 for search results and dp10 on both sides otherwise.
		if(this instanceof GnbToMainAnimation){
			gnb_new_bottom_searchinput_text.setPadding(Mobile11stApplication.dp44, 0, Mobile11stApplication.dp52, 0);
		}else if(this instanceof GnbSearchResultAnimation){
			gnb_new_bottom_searchinput_text.setPadding(Mobile11stApplication.dp10, 0, Mobile11stApplication.dp44, 0);
		}else{
			gnb_new_bottom_searchinput_text.setPadding(Mobile11stApplication.dp10, 0, Mobile11stApplication.dp10, 0);
		}
		
		// Search results show the query bold and dark at 17sp with the cancel button visible; all
		// other subclasses get 14sp normal grey text with cancel gone.
		if(this instanceof GnbSearchResultAnimation){
			gnb_new_bottom_searchinput_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			gnb_new_bottom_searchinput_text.setTextColor(Color.parseColor("#111111"));
			gnb_new_bottom_searchinput_text.setTypeface(null, Typeface.BOLD);
			gnb_new_bottom_cancel.setVisibility(View.VISIBLE);
		}else{
			gnb_new_bottom_searchinput_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			gnb_new_bottom_searchinput_text.setTextColor(Color.parseColor("#666666"));
			gnb_new_bottom_searchinput_text.setTypeface(null, Typeface.NORMAL);
			gnb_new_bottom_cancel.setVisibility(View.GONE);
		}
    // The title is hidden for the product transition and fully opaque otherwise. Below Honeycomb
    // it is left untouched.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
      if(this instanceof GnbToProductAnimation) {
        gnb_new_top_title.setAlpha(0.0f);
      } else {
        gnb_new_top_title.setAlpha(1.0f);
      }
    }
	}
	
	/**
	 * Linear interpolation of leftMargin, truncated to int. For example, start 10, target 110 and
	 * time 0.5 give 60. requestLayout lets the new margin take effect on the next layout pass.
	 */
	protected void animMoveX(View v, float startX, float toX, float interpolatedTime){
		LayoutParams l = (LayoutParams) v.getLayoutParams();
		l.leftMargin = (int) (startX + (toX - startX) * interpolatedTime);
		v.requestLayout();
	}
	
	/**
	 * Same interpolation as animMoveX, applied to topMargin.
	 */
	protected void animMoveY(View v, float startY, float toY, float interpolatedTime){
		LayoutParams l = (LayoutParams) v.getLayoutParams();
		l.topMargin = (int) (startY + (toY - startY) * interpolatedTime);
		v.requestLayout();
	}
	
	/**
	 * Below Honeycomb there is no fade, so the view jumps straight to its final visibility on the
	 * first frame.
	 */
	protected void animAlphaCompat(View v, float startAlpha, float toAlpha, float interpolatedTime){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			float alpha = startAlpha + (toAlpha - startAlpha) * interpolatedTime;
			v.setAlpha(alpha);
			
			// Clickability follows the target, not the current alpha, so a fading-out view stops
			// taking clicks on the first frame while it is still visible.
			if (Float.compare(toAlpha, 0.0f) == 0) {
				v.setClickable(false);
			}else{
				v.setClickable(true);
			}
		}else{
			if (Float.compare(toAlpha, 0.0f) == 0) {
				v.setVisibility(View.GONE);
			}else{
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Reaches 1 at half time: time 0.25 gives 0.5, and time 0.6 gives 1.
		interpolatedTime_firstHalf = interpolatedTime * 2;
		if(interpolatedTime_firstHalf > 1){
			interpolatedTime_firstHalf = 1;
		}
		// Stays 0 until half time, then rises: time 0.75 gives 0.5.
		interpolatedTime_lasthalf = (interpolatedTime - .5f) * 2;
		if(interpolatedTime_lasthalf < 0){
			interpolatedTime_lasthalf = 0;
		}
		
		// Finishes in the first third: time 0.2 gives 0.6.
		interpolatedTime_firstSmall = interpolatedTime * 3;
		if(interpolatedTime_firstSmall > 1){
			interpolatedTime_firstSmall = 1;
		}
		// Waits until 0.33 and is clamped only below, so time 1 gives 0.67 × 1.5 = 1.005.
		interpolatedTime_lastSmall = (interpolatedTime - .33f) * 1.5f;
		if(interpolatedTime_lastSmall < 0){
			interpolatedTime_lastSmall = 0;
		}
		
		// Time 0.5 gives 0.75, and the value reaches 1 at about time 0.667.
		interpolatedTime_firstLarge = interpolatedTime * 1.5f;
		if(interpolatedTime_firstLarge > 1){
			interpolatedTime_firstLarge = 1;
		}
		// Starts at 0.66 and is clamped only below, so time 1 gives 0.34 × 3 = 1.02.
		interpolatedTime_lastLarge = (interpolatedTime - .66f) * 3;
		if(interpolatedTime_lastLarge < 0){
			interpolatedTime_lastLarge = 0;
		}
		
		// Only the start-search subclass swaps in a phase, so its partition, logo and top-row
		// fades finish within the first third. Every other subclass uses the raw time throughout.
		if(this instanceof GnbStartSearchAnimation){
			interpolatedTime = interpolatedTime_firstSmall;
		}
		animAlphaCompat(gnb_new_top_partition, gnb_new_top_partition_startAlpha, gnb_new_top_partition_toAlpha, interpolatedTime);
		animMoveY(gnb_new_top_partition, gnb_new_top_partition_startY, gnb_new_top_partition_toY, interpolatedTime);
		animAlphaCompat(gnb_new_top_logo, gnb_new_top_logo_startAlpha, gnb_new_top_logo_toAlpha, interpolatedTime);
		
		animAlphaCompat(gnb_new_top_back, gnb_new_top_back_startAlpha, gnb_new_top_back_toAlpha, interpolatedTime);
		
		animAlphaCompat(gnb_new_top_my, gnb_new_top_my_startAlpha, gnb_new_top_my_toAlpha, interpolatedTime);
		
		animAlphaCompat(gnb_new_top_cart, gnb_new_top_cart_startAlpha, gnb_new_top_cart_toAlpha, interpolatedTime);
		
		animAlphaCompat(gnb_new_top_menu, gnb_new_top_menu_startAlpha, gnb_new_top_menu_toAlpha, interpolatedTime);
		
		animAlphaCompat(gnb_new_bottom_icon, gnb_new_bottom_icon_startAlpha, gnb_new_bottom_icon_toAlpha, interpolatedTime);
		
		// From here the start-search run uses firstLarge for the search input, the bar's margin
		// and height, and the colour, so these finish at about two thirds.
		if(this instanceof GnbStartSearchAnimation){
			interpolatedTime = interpolatedTime_firstLarge;
		}
		// All four values of the input's box share one time, so position and size change together.
		LayoutParams l = (LayoutParams) gnb_new_bottom_searchinput.getLayoutParams();
		l.leftMargin = (int) (gnb_new_bottom_searchinput_startX + (gnb_new_bottom_searchinput_toX - gnb_new_bottom_searchinput_startX) * interpolatedTime);
		l.topMargin = (int) (gnb_new_bottom_searchinput_startY + (gnb_new_bottom_searchinput_toY - gnb_new_bottom_searchinput_startY) * interpolatedTime);
		l.width = (int) (gnb_new_bottom_searchinput_startWidth + (gnb_new_bottom_searchinput_toWidth - gnb_new_bottom_searchinput_startWidth) * interpolatedTime);
		l.height = (int) (gnb_new_bottom_searchinput_startHeight + (gnb_new_bottom_searchinput_toHeight - gnb_new_bottom_searchinput_startHeight) * interpolatedTime);
		gnb_new_bottom_searchinput.requestLayout();
		
		if(this instanceof GnbStartSearchAnimation){
			// the search buttons follow the right edge of the search input
			LayoutParams searchLayoutParams = (LayoutParams) gnb_new_bottom_search.getLayoutParams();
			// With input leftMargin 20 and width 300, the search button's left edge lands at 320 −
			// dp4, overlapping the input by dp4. Search-all sits a further dp44 + dp8 to the
			// right.
			searchLayoutParams.leftMargin = l.leftMargin + l.width - Mobile11stApplication.dp4;
			searchLayoutParams.topMargin = l.topMargin;
			gnb_new_bottom_search.requestLayout();
			
			LayoutParams searchAllLayoutParams = (LayoutParams) gnb_new_bottom_search_all.getLayoutParams();
			searchAllLayoutParams.leftMargin = l.leftMargin + l.width - Mobile11stApplication.dp4 + Mobile11stApplication.dp44 + Mobile11stApplication.dp8;
			searchAllLayoutParams.topMargin = l.topMargin;
			gnb_new_bottom_search_all.requestLayout();
		}
		
		// In start search the search button fades only after a third of the run, trailing the
		// input's growth.
		if(this instanceof GnbStartSearchAnimation){
			animAlphaCompat(gnb_new_bottom_search, gnb_new_bottom_search_startAlpha, gnb_new_bottom_search_toAlpha, interpolatedTime_lastSmall);	
		}else{
			animAlphaCompat(gnb_new_bottom_search, gnb_new_bottom_search_startAlpha, gnb_new_bottom_search_toAlpha, interpolatedTime);
		}
		
		animAlphaCompat(gnb_new_bottom_search_all, gnb_new_bottom_search_all_startAlpha, gnb_new_bottom_search_all_toAlpha, interpolatedTime);
		
		if (Float.compare(gnb_new_bottom_camera_toAlpha, 1.0f) == 0) {
			gnb_new_bottom_camera.setVisibility(View.GONE);
		}else{
			gnb_new_bottom_camera.setVisibility(View.GONE);
		}
		
		// The bar's margin and height follow the same time as the input, and the colour rate below
		// does too.
		LayoutParams gnbLayoutParams = (LayoutParams) gnb.getLayoutParams();
		gnbLayoutParams.topMargin = (int) (gnb_startY + (gnb_toY - gnb_startY) * interpolatedTime); 
		gnbLayoutParams.height = (int) (gnb_startHeight + (gnb_toHeight - gnb_startHeight) * interpolatedTime);
		// This local shadows the field of the same name. The partition's top margin is reset to
		// the bar's current top margin, replacing the value animMoveY gave it earlier in this
		// frame.
		int gnb_new_top_partition_toY = gnbLayoutParams.topMargin; 
		gnb.requestLayout();
		
		LayoutParams gnb_new_top_partition_toYLayoutParams = (LayoutParams) gnb_new_top_partition.getLayoutParams();
		gnb_new_top_partition_toYLayoutParams.topMargin = gnb_new_top_partition_toY; 
		gnb_new_top_partition.requestLayout();
		
		((GnbTop)gnb).toColorSpectrum(startColorRate + (toColorRate - startColorRate) * interpolatedTime);
	}
}
