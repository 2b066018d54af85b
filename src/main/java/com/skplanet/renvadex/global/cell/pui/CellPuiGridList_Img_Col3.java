/*
 * Builds a one-image grid cell that opens its "linkUrl1" on tap, and binds the image and its
 * accessibility text from the cell's JSON.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiGridList_Img_Col3 
{	
	public static View createListCell(final Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.cell_pui_grid_list_img_col3, null, false);
		
		// The link comes from the CellCreator.CellHolder in the tapped view's tag, not from opt,
		// so the tag must be set before a tap; a failure is only logged by Trace.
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
		((NetworkImageView) convertView.findViewById(R.id.img)).setDefaultImageResId(R.drawable.default_image);
		
		return convertView;
	}
	
	public static void updateListCell(final Context context, JSONObject opt, View convertView, int position)
	{
		NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.img);
		// The default image set in createListCell shows while Volley has no loaded bitmap for
		// imageUrl1.
		niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
		// The title is never displayed here; it serves only as the image's content description for
		// accessibility services.
		niv.setContentDescription(opt.optString("title1"));
	}
}
