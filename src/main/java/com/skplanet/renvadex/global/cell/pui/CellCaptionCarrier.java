/*
 * Shows a caption header above a clickable area that opens a "more" link; the title is either an
 * image with text or a text block with optional subtitle and right-side text. createListCell wires
 * the click and image-size listeners once. updateListCell rebinds everything per item and passes
 * state to those listeners through view tags: the link URL on bottomWrap and a CellHolder on the
 * image. Binding also writes derived keys back into the item's JSONObject, so the data object
 * changes as a side effect.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NetworkImageView.OnCompleteListener;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.toucheffect.TouchEffectLinearLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

/**
 * 캐리어 타이틀
 *
 */
public class CellCaptionCarrier {

	public static View createListCell(Context con, JSONObject data, OnCellClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(con);
		View  v = inflater.inflate(R.layout.item_caption_carrier, null, false);

		View bottom = v.findViewById(R.id.bottomWrap);
		// The link is read from the clicked view's tag at click time, so one listener serves every
		// item later bound to this view; an empty tag makes the tap do nothing.
		bottom.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
		    	try {
		    		String linkUrl = (String)view.getTag();
		    		if(linkUrl != null && !"".equals(linkUrl)) {
						GAOnClickListener.onClick(view);
		    			HBComponentManager.getInstance().loadUrl((String)view.getTag());
		    		}
		    	} catch(Exception e) {
		    		Trace.e(e);
		    	}
			}
		});
		
		NetworkImageView niv = (NetworkImageView)v.findViewById(R.id.titleWrap).findViewById(R.id.image);
		niv.setDefaultImageResId(R.drawable.noimg_216);
		// Runs once the flexible-width image has loaded and widens the view to keep the picture's
		// aspect ratio at its current height, e.g. a 200x100 image in a 60px-high view gives
		// 60*200/100 = 120px.
		niv.setOnCompleteListener(new OnCompleteListener() {
			public void onComplete(NetworkImageView view, int width, int height)
			{
				try {
					CellHolder holder = (CellHolder)view.getTag();
					// The computed width is cached in the item data as APP_IMG_WIDTH, so later
					// binds of the same item set the width before loading; a zero height or a
					// missing holder ends in the catch.
					if(holder.data.optInt("APP_IMG_WIDTH") <= 0) {
						int w = view.getHeight()*width/height;
						holder.data.put("APP_IMG_WIDTH", w);
						view.getLayoutParams().width = w;
					}
				} catch(Exception e) {
					Trace.e("CellCaptionCarrier", e);
				}
			}
		});

		return v;
	}

	public static void updateListCell(Context con, JSONObject data, View view, int pos) {
		try {
			// Any captionUnderLine other than "N", including a missing one, yields "Y".
			if("N".equals(data.optString("captionUnderLine"))) {
				data.put("carrierTitleUnderLine", "N");
			} else {
				data.put("carrierTitleUnderLine", "Y");
			}
		} catch(Exception e) {
			Trace.e(e);
		}

		PuiUtil.setPuiDesignForCell(con, view, data);

		String iconUrl = data.optString("titleImgUrl");
		String titleStr = data.optString("title");

		View ip = view.findViewById(R.id.titleWrap);
		View tp = view.findViewById(R.id.txtWrap);

		// Both title panels start hidden so a recycled view never shows the panel of a previous
		// item.
		ip.setVisibility(View.GONE);
		tp.setVisibility(View.GONE);
		if(!"".equals(iconUrl)) {
	        TextView title = (TextView)ip.findViewById(R.id.title);
	        title.setText(titleStr);
	        DisplayUtil.set11stFont(title);

			NetworkImageView niv = (NetworkImageView)ip.findViewById(R.id.image);
			// Applies a width remembered from an earlier load; the tag gives the load listener the
			// data in which to store it.
			if(data.optInt("APP_IMG_WIDTH") > 0) {
				niv.getLayoutParams().width = data.optInt("APP_IMG_WIDTH");
			}
			niv.setTag(new CellHolder(view, data, 0, 0, 0, 0, 0));


			niv.setFlexibleWidthViewlImageUrl(iconUrl, VolleyInstance.getInstance().getImageLoader());
			ip.setVisibility(View.VISIBLE);
		} else {

	        TextView title = (TextView)tp.findViewById(R.id.title);
	        title.setText(titleStr);
	        DisplayUtil.set11stFont(title);

	        PuiUtil.textViewAlign(title, data.optString("titleAlign"));
	        
	        TextView subTitle = (TextView)tp.findViewById(R.id.subTitle);
	        if(StringUtils.isEmpty(data.optString("titleSub"))) {
	        	subTitle.setVisibility(View.GONE);
	        } else {
	        	subTitle.setVisibility(View.VISIBLE);
		        subTitle.setText(data.optString("titleSub"));
	        }

	        TextView titleRight = (TextView)tp.findViewById(R.id.titleRight);
	        if(StringUtils.isEmpty(data.optString("titleRight"))) {
	        	titleRight.setVisibility(View.GONE);
	        } else {
	        	titleRight.setVisibility(View.VISIBLE);
		        titleRight.setText(data.optString("titleRight"));
		        // Screens at 240 dpi or lower get the right-side text at 12 scaled pixels.
		        if(Mobile11stApplication.dpi <= 240) {
		        	titleRight.setTextSize(12);
		        }
	        }
	        tp.setVisibility(View.VISIBLE);
		}

		TouchEffectLinearLayout bottomWrap = (TouchEffectLinearLayout)view.findViewById(R.id.bottomWrap);
		TextView tvArrow = (TextView)view.findViewById(R.id.tvArrow);

		// An empty moreLink leaves an empty tag, so the click listener ignores taps, and it also
		// turns the touch effect off.
		if(StringUtils.isEmpty(data.optString("moreLink"))) {
			tvArrow.setVisibility(View.GONE);
			tvArrow.setText(data.optString("moreText"));
			bottomWrap.setTag("");
			bottomWrap.tc.isEffectOn = false;
		} else {
			tvArrow.setVisibility(View.VISIBLE);
			tvArrow.setText(data.optString("moreText"));
			bottomWrap.setTag(data.optString("moreLink"));
			bottomWrap.tc.isEffectOn = true;
		}

		// captionBgColor must be a string that Color.parseColor accepts, such as #RRGGBB; without
		// it the area is white.
		if(!"".equals(data.optString("captionBgColor"))) {
			bottomWrap.setBackgroundColor(Color.parseColor(data.optString("captionBgColor")));
		} else {
			bottomWrap.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		// With no title, icon or link there is nothing to show, so the area is hidden and the
		// underline flag is forced to "N"; this happens after PuiUtil.setPuiDesignForCell has
		// already run for this bind.
		if("".equals(titleStr) && "".equals(iconUrl) && "".equals(data.optString("moreLink"))) {
			try {
				data.put("carrierTitleUnderLine", "N");
			} catch(Exception e) {
				Trace.e(e);
			}
			bottomWrap.setVisibility(View.GONE);
		} else {
			bottomWrap.setVisibility(View.VISIBLE);
		}
	}

}
