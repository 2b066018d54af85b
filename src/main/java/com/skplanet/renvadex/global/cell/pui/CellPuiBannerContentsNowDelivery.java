/*
 * Full-width banner cell that shows one image, opens its linkUrl1 on tap, and keeps a 360:200
 * aspect ratio relative to the screen width. createListCell inflates the layout, wires the click
 * and fixes the height once. updateListCell rebinds the image, description and background for each
 * item, and stores a fresh CellHolder on the clickable layout, which is what the click handler
 * reads.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiBannerContentsNowDelivery {
	public static View createListCell(Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener) {
		View convertView =  LayoutInflater.from(context).inflate(R.layout.cell_pui_banner_contents_now_delivery, null, false);
		View layout = convertView.findViewById(R.id.layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					HBComponentManager.getInstance().loadUrl( holder.data.optString("linkUrl1") );
				} catch(Exception e) {
					Trace.e(e);
				}
			}
		});

		((NetworkImageView)convertView.findViewById(R.id.icon)).setDefaultImageResId(R.drawable.default_image);
		
		float width = (float)360;
		float height = (float)200;
		// Both sizes are converted with the same density, so only their ratio matters: on a 1080
		// px wide screen the banner is 1080*200/360 = 600 px high.
		float pxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
		float pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());

		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = (int)(FlexScreen.getInstance().getScreenWidth()*pxHeight/pxWidth);
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
		PuiUtil.setPuiDesignForCell(context, convertView, opt);
		View layout = convertView.findViewById(R.id.layout);
		// The tag is replaced on every update, so a recycled view opens the link of the item now
		// bound rather than an earlier one.
		layout.setTag(new CellCreator.CellHolder(convertView, opt, position, -1, -1, -1, -1));
		NetworkImageView niv = (NetworkImageView)convertView.findViewById(R.id.icon);
		niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
		niv.setContentDescription(opt.optString("title1"));

		try{ 
			// Only a bgColor containing "#" is parsed. A missing value (optString gives "") or a
			// name like "red" gives white. A string that parseColor rejects, such as "#XYZ", is
			// logged and also falls back to white.
			String bgColor = opt.optString("bgColor"); 
			if(bgColor != null){ 
				if(bgColor.contains("#")){
					convertView.findViewById(R.id.layout).setBackgroundColor(Color.parseColor(bgColor));
				} else {
					convertView.findViewById(R.id.layout).setBackgroundColor(Color.WHITE);
				}
			} else {
				convertView.findViewById(R.id.layout).setBackgroundColor(Color.WHITE);
			} 
		} catch(Exception e) { 
			Trace.e(e); 
			try{ 
				convertView.findViewById(R.id.layout).setBackgroundColor(Color.WHITE);
			}catch(Exception ee){ 
				Trace.e(CellPuiBannerContentsNowDelivery.class.getSimpleName(), ee); 
			} 
		}
	}
	
	
}
