/*
 * Builds the header transition that opens the search field. The constructor shows the editable
 * input, fades the top row's logo, cart and menu, and picks a hint and a layout from
 * SearchManager's current mode. In a category mode the layout leaves room for a second button;
 * otherwise it uses the plain layout with a camera icon. move runs this over 300 ms with
 * deceleration, or applies only the final frame when HBComponentManager reports a high-pass deep
 * link.
 */
package com.skplanet.renvadex.global.gnb;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.search.SearchManager;

import skt.tmall.mobile.manager.HBComponentManager;

public class GnbStartSearchAnimation extends GnbAnimation 
{
	
	public static Animation move(View view)
	{
		// The run is 300 ms, twice the 150 ms used by the search-result transition.
		Animation ani = new GnbStartSearchAnimation(view);
		ani.setDuration(300);
		ani.setInterpolator(new DecelerateInterpolator());
		
		// deep links jump straight to the end state without animating
		if(HBComponentManager.getInstance().isHighPassDeepLink()) {
			((GnbStartSearchAnimation) ani).applyTransformation(1.0f, null);
		} else { 
			view.startAnimation(ani);
		}
		// The same instance is returned whether it was started on the view or only applied once at
		// 1.0f with a null Transformation.
		return ani;
	}
	
	public GnbStartSearchAnimation(View view) 
	{
		// The view must be a GnbTop, because the constructor casts it for toColorSpectrum.
		super(view);
		
		// Shows the editable field and hides the read-only text view, which is the reverse of the
		// search-result state.
		gnb_new_bottom_searchinput_text.setVisibility(View.GONE);
		gnb_new_bottom_searchinput_edittext.setVisibility(View.VISIBLE);
		gnb_new_bottom_searchinput.setVisibility(View.VISIBLE);
		gnb_new_top_title.setVisibility(View.GONE);
		gnb_new_top_my.setVisibility(View.GONE);
		
		((GnbTop)view).toColorSpectrum(1.0f);
		
		gnb_new_top_partition_toAlpha = 0.0f;
		gnb_new_top_partition_toY = 0;
		
		gnb_new_top_logo_toAlpha = 0.0f;
		
		gnb_new_top_back_toX = 0;
		gnb_new_top_back_toAlpha = 0.0f;
		
		// The top search button's target sits two dp52 slots in from the right edge, just left of
		// the cart at w - dp52.
		gnb_new_top_search_toX = w - (Mobile11stApplication.dp52 * 2);
		
		gnb_new_top_cart_toX = w - Mobile11stApplication.dp52; 
		gnb_new_top_cart_toAlpha = 0.0f;
		
		gnb_new_top_menu_toX = 0;
		gnb_new_top_menu_toAlpha = 0.0f;
		
		gnb_new_bottom_icon_toAlpha = 0.0f;
		
		// The mode string chooses the hint. Six known values (nowDlv, mart, tour, brand11,
		// lifeplus, ticket) each get their own hint and set isVertical; any other value, null
		// included, falls back to the search_hint resource. equals is called on the literals, so a
		// null mode cannot throw here.
		String category = SearchManager.getInstance().getGnbMode();
		String hint = "";
		boolean isVertical = false;
		
		if("nowDlv".equals(category)) {
			hint = "NOW배송 상품검색";
			isVertical = true;
		}
		else if("mart".equals(category)) {
			hint = "마트 상품검색";
			isVertical = true;
		}
		else if("tour".equals(category)) {
			hint = "여행 상품검색";
			isVertical = true;
		}
		else if("brand11".equals(category)) {
			hint = "브랜드 상품검색";
			isVertical = true;
		}
		else if("lifeplus".equals(category)) {
			hint = "홈&카서비스";
			isVertical = true;
		}
		else if("ticket".equals(category)) {
			hint = "티켓 상품검색";
			isVertical = true;
		}
		else {
			hint = Intro.instance.getString(R.string.search_hint);
		}

		gnb_new_bottom_searchinput_edittext.setHint(hint);
		 
		// Category layout: the input spans from dp4 with width w - dp4 - dp44 - dp8 - dp72,
		// leaving dp44 + dp8 + dp72 on the right. The search button targets w - dp44 - dp8 - dp72
		// - dp4, and the search-all button targets w - dp72 - dp4; both are faded in.
		if(isVertical) {
			gnb_new_bottom_searchinput_toX = Mobile11stApplication.dp4;
			gnb_new_bottom_searchinput_toY = Mobile11stApplication.dp4;
			gnb_new_bottom_searchinput_toWidth = w - Mobile11stApplication.dp4 - Mobile11stApplication.dp44 - Mobile11stApplication.dp8 - Mobile11stApplication.dp72; 
			gnb_new_bottom_searchinput_toHeight = Mobile11stApplication.dp44;
			
			gnb_new_bottom_search_toX = w - Mobile11stApplication.dp44 - Mobile11stApplication.dp8 - Mobile11stApplication.dp72 - Mobile11stApplication.dp4;
			
			gnb_new_bottom_search_all_toX = w - Mobile11stApplication.dp72 - Mobile11stApplication.dp4;
			
			gnb_new_bottom_search_toAlpha = 1.0f;
			gnb_new_bottom_search_all_toAlpha = 1.0f;
			
			animMoveX(gnb_new_bottom_search, gnb_new_bottom_search_startX, gnb_new_bottom_search_toX, 1.0f);
			animMoveX(gnb_new_bottom_search_all, gnb_new_bottom_search_all_startX, gnb_new_bottom_search_all_toX, 1.0f);
			
			// In category modes the camera always fades out. Cancel shows only when the field
			// still holds text after trim.
			gnb_new_bottom_camera_toAlpha = 0.0f;
			
			if("".equals(gnb_new_bottom_searchinput_edittext.getText().toString().trim())) {
				gnb_new_bottom_cancel.setVisibility(View.GONE);
			}
			else {
				gnb_new_bottom_cancel.setVisibility(View.VISIBLE);
			}
		}
		else {
			// Plain layout: the input spans from dp4 with width w - dp4 - dp44, so it ends at w -
			// dp44. The search button goes to w - dp44 - dp4, and search-all is placed at x = w
			// with alpha 0.
			gnb_new_bottom_searchinput_toX = Mobile11stApplication.dp4;
			gnb_new_bottom_searchinput_toY = Mobile11stApplication.dp4;
			gnb_new_bottom_searchinput_toWidth = w - Mobile11stApplication.dp4 - Mobile11stApplication.dp44; 
			gnb_new_bottom_searchinput_toHeight = Mobile11stApplication.dp44;
			
			gnb_new_bottom_search_toX = w - Mobile11stApplication.dp44 - Mobile11stApplication.dp4;
			
			gnb_new_bottom_search_all_toX = w;
			
			gnb_new_bottom_search_toAlpha = 1.0f;
			gnb_new_bottom_search_all_toAlpha = 0.0f;
			
			animMoveX(gnb_new_bottom_search, gnb_new_bottom_search_startX, gnb_new_bottom_search_toX, 1.0f);
			animMoveX(gnb_new_bottom_search_all, gnb_new_bottom_search_all_startX, gnb_new_bottom_search_all_toX, 1.0f);
			
			// A blank field (spaces alone count as blank) hides cancel and fades the camera in;
			// any text swaps the two.
			if("".equals(gnb_new_bottom_searchinput_edittext.getText().toString().trim())) {
				gnb_new_bottom_cancel.setVisibility(View.GONE);
				gnb_new_bottom_camera_toAlpha = 1.0f;
			}
			else {
				gnb_new_bottom_cancel.setVisibility(View.VISIBLE);
				gnb_new_bottom_camera_toAlpha = 0.0f;
			}
		}		
		// Both branches leave the header at Y 0 and dp52 high.
		gnb_toY = 0;
		gnb_toHeight = Mobile11stApplication.dp52;
	}

	/**
	 * Frames are passed to GnbAnimation without change.
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		super.applyTransformation(interpolatedTime, t);		
	}
	/**
	 * The view's bounds are reported as unchanged during the run.
	 */
	@Override
	public boolean willChangeBounds() {
		return false;
	}
	
}
