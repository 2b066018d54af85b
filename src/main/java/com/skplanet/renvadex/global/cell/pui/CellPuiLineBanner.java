/*
 * Builds a single banner image cell that opens the item's linkUrl1 when tapped. createListCell
 * inflates the layout once and attaches a click listener to layout_2. updateListCell is called for
 * each bind and tags layout_2 with a CellHolder for the current data, which the listener reads at
 * click time, so a recycled view always follows its latest data. A click before any bind finds no
 * holder, and the resulting exception is logged.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiLineBanner {

	public static View createListCell(Context context, JSONObject data, final CellCreator.OnCellClickListener cellClickListener){
		View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_line_banner, null, false);

		View layout = convertView.findViewById(R.id.layout_2);
		// The listener is attached once per view and holds no data itself; it reads everything
		// from the tag set in updateListCell.
		layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{
					GAOnClickListener.onClick(v);
					CellCreator.CellHolder cellHolder = (CellCreator.CellHolder)v.getTag();
					String linkUrl = cellHolder.data.optString("linkUrl1");
					// An empty or missing linkUrl1 makes the tap do nothing beyond tracking.
					if(!TextUtils.isEmpty(linkUrl)){
						HBComponentManager.getInstance().loadUrl(linkUrl);	
					}
				} catch (Exception e) {
					Trace.e(e);
				} 
			} 
		});
		
		((NetworkImageView) convertView.findViewById(R.id.img)).setDefaultImageResId(R.drawable.default_image);
		
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject data, View convertView, int position){
		PuiUtil.setPuiDesignForCell(context, convertView, data);

		View layout = convertView.findViewById(R.id.layout_2);
		// The tag is replaced on every bind; only the position is kept, and the other indexes are
		// set to -1.
		layout.setTag(new CellCreator.CellHolder(convertView, data, position, -1, -1, -1, -1));
		
		NetworkImageView imageView = (NetworkImageView)convertView.findViewById(R.id.img);
		imageView.setImageUrl(data.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
		// title1 becomes the accessibility description of the image.
		imageView.setContentDescription(data.optString("title1"));

		//bgcolor 적용
		try {
			// Any value without '#', including a missing key, gives white; a value with '#' that
			// Color.parseColor rejects throws, and the catch also falls back to white.
			String bgColor = data.optString("bgColor");
			if(bgColor != null ){
				if (bgColor.contains("#"))
					convertView.findViewById(R.id.layout_2).setBackgroundColor(Color.parseColor(bgColor));
				else 
					convertView.findViewById(R.id.layout_2).setBackgroundColor(Color.WHITE) ;
			} else {
				convertView.findViewById(R.id.layout_2).setBackgroundColor(Color.WHITE) ;
			}
		} catch (Exception e) {
			Trace.e(e);
			try {
				convertView.findViewById(R.id.layout_2).setBackgroundColor(Color.WHITE) ;
			} catch (Exception e1) {				
				Trace.e("CellPuiLineBanner" , e1);
			}
		}


	}
}
