/*
 * Builds a plain one-line text row that opens linkUrl1 from the CellHolder in the view's tag when
 * tapped. It matches the line-text cell except that title1 is shown as is, with no bold.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiList_Row_A_01 {
	
	public static View createListCell(Context context, JSONObject data, final CellCreator.OnCellClickListener cellClickListener){
		View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_list_row, null, false);
		
		// The listener expects a CellHolder in the view's tag; without one, the exception is
		// logged and no URL is loaded.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				try {
					GAOnClickListener.onClick(view);
					CellCreator.CellHolder ch = (CellCreator.CellHolder)view.getTag();
					HBComponentManager.getInstance().loadUrl(ch.data.optString("linkUrl1"));						
				} catch (Exception e) {
					Trace.e(e);
				}					
			}								
		});
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject data, View convertView, int position){
		PuiUtil.setPuiDesignForCell(context, convertView, data);

		// This row never shows the image view.
		convertView.findViewById(R.id.img).setVisibility(View.GONE);
		
		TextView textView = (TextView)convertView.findViewById(R.id.text);
		// A missing title1 gives an empty string from optString, so the row shows no text.
		textView.setText(data.optString("title1"));
	}
}
