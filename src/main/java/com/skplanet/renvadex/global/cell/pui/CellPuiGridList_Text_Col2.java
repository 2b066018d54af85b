/*
 * Builds a two-column text-only grid cell that opens "linkUrl1" on tap and sizes its title by
 * screen density. The selected entry is marked with a check icon and red text.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiGridList_Text_Col2
{	
	public static View createListCell(final Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.cell_pui_grid_list_text_col2, null, false);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				try {
					GAOnClickListener.onClick(v);
					// The link comes from the CellCreator.CellHolder in the tapped view's tag, so
					// that tag must be set before a tap; errors are caught and logged.
					CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
					HBComponentManager.getInstance().loadUrl(holder.data.optString("linkUrl1"));
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		
		TextView titleView = (TextView)convertView.findViewById(R.id.text);
		// Screens at 240 dpi or less get an 11sp title, denser ones 14sp; setTextSize with a
		// single argument is in scaled pixels.
		if(Mobile11stApplication.dpi <= 240)
		{
			titleView.setTextSize(11);
		
		}
		else
		{
			titleView.setTextSize(14);	
		}	
		
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position)
	{
		View niv = convertView.findViewById(R.id.img);
		TextView titleView = (TextView) convertView.findViewById(R.id.text);
		titleView.setText(opt.optString("title1"));
		// The image view in the layout is hidden on every bind, which keeps this cell text-only.
		niv.setVisibility(View.GONE);
		
		// set Highlight style
		ImageView checkIcon = (ImageView)convertView.findViewById(R.id.checkicon);
		// Only the exact string "Y" selects; INVISIBLE rather than GONE keeps the check icon's
		// space, so the title does not shift when selection changes.
		if("Y".equals(opt.optString("selectedYN")))
  		{
			checkIcon.setVisibility(View.VISIBLE);
  			titleView.setTextColor(Color.parseColor("#f43142"));
  		}
		else
		{
			checkIcon.setVisibility(View.INVISIBLE);
			titleView.setTextColor(Color.parseColor("#333333"));
		}
	}

}
