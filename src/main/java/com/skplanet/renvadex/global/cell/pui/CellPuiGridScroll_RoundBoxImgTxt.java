/*
 * Builds a scrollable round-box cell with an image and title. It follows the same create-then-bind
 * pattern as the keyword cell, but puts 8 instead of 14 in its holder's extraInt1.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

public class CellPuiGridScroll_RoundBoxImgTxt
{	
	public static View createListCell(final Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.cell_pui_grid_scroll_round_box_img_txt, null, false);
		// The holder is tagged onto the view here, so other code can find opt, the extra white
		// colour string and the value 8 through getTag.
		CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, opt, 0,0,0,0,0);
		cellHolder.extraString1 = "#ffffff";
		cellHolder.extraInt1 = 8;
		convertView.setTag(cellHolder);
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position)
	{
		NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.img);
		TextView tv = (TextView) convertView.findViewById(R.id.title);

		// Each bind replaces both the image URL and the title, so a reused view keeps neither from
		// its previous data.
		niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
		tv.setText(opt.optString("title1"));
	}

}
