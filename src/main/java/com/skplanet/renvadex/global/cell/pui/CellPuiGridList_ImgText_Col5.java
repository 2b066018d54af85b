/*
 * Builds and binds a single grid cell with an image and title. A tap navigates to the cell's
 * "linkUrl1", and when the data marks the cell selected it switches to a highlighted look and a
 * second image.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiGridList_ImgText_Col5
{	
	public static View createListCell(final Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.cell_pui_grid_list_img_text_col5, null, false);
		
		// The link is read at tap time from the CellCreator.CellHolder in the tapped view's tag
		// rather than from opt, so the tag must be set before a tap; any failure is logged by
		// Trace.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				try {
					GAOnClickListener.onClick(v);
					CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
					HBComponentManager.getInstance().loadUri(holder.data.optString("linkUrl1"));
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		
		
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position)
	{
		View sharinglayout = convertView.findViewById(R.id.imglayout);
		NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.img);
		TextView tv = (TextView) convertView.findViewById(R.id.text);
		
		String imgSrc1 = opt.optString("imageUrl1");
		String imgSrc2 = opt.optString("imageUrl2");
		// optString gives "" for a missing key, so an absent imageUrl2 falls back to imageUrl1 and
		// the selected state still shows an image.
		if("".equals(imgSrc2))
		{
			imgSrc2 = imgSrc1;
		}
		
		tv.setText(opt.optString("title1"));
		
		// set Highlight style
		if("Y".equals(opt.optString("selectedYN")))
		{
			// Only the exact string "Y" selects; any other value, including a missing key, gives
			// the plain white look with imageUrl1.
			sharinglayout.setBackgroundColor(Color.parseColor("#f4f4f4"));
			niv.setImageUrl(imgSrc2, VolleyInstance.getInstance().getImageLoader());
			tv.setTextColor(Color.parseColor("#f43142"));
		}
		else
		{
			sharinglayout.setBackgroundColor(Color.parseColor("#ffffff"));
			niv.setImageUrl(imgSrc1, VolleyInstance.getInstance().getImageLoader());
			tv.setTextColor(Color.parseColor("#333333"));
		}
	}

}
