/*
 * Builds a two-column text grid cell with an optional "new" badge. A tap opens "linkUrl1",
 * unwrapping the target URL first when the link is an app-launch wrapper.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiGridList_TextNewIc_Col2{
	public static View createListCell(final Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.cell_pui_grid_list_text_new_ic_col2, null, false);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				try {
					GAOnClickListener.onClick(v);
					CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
					String url = holder.data.optString("linkUrl1");
					// For links containing "executeApp.tmall", the page opened is the goUrl query
					// parameter, so the wrapper itself is never loaded; other links load as given.
					if(url.contains("executeApp.tmall"))
					{
						url = Uri.parse(url).getQueryParameter("goUrl");
						HBComponentManager.getInstance().loadUrl(url);
					} 
					else 
					{
						HBComponentManager.getInstance().loadUrl(url);
					}
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position){
		TextView titleView = (TextView) convertView.findViewById(R.id.text);
		titleView.setText(opt.optString("title1"));
		View newicon = convertView.findViewById(R.id.newicon);
		
		// The badge shows only when title2 equals "new" ignoring case; GONE otherwise also removes
		// the space it takes in the layout.
		if("new".equalsIgnoreCase(opt.optString("title2"))){
			newicon.setVisibility(View.VISIBLE);
		} else {
			newicon.setVisibility(View.GONE);
		}
	}

}
