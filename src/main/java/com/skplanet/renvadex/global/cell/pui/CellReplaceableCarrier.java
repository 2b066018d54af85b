/*
 * Cell that draws nothing itself and instead passes its tagged holder to PuiUtil.replaceCarrier.
 * createListCell only inflates the layout. updateListCell hands over the holder's adapter, view
 * and data with the last flag set to true, while the tab cells' click handlers pass false.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;

import org.json.JSONObject;

/**
 * 캐리어를 교체하여 표시하는 셀
 *
 */
public class CellReplaceableCarrier{
	public static View createListCell(Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
		return LayoutInflater.from(context).inflate(R.layout.cell_replaceable_carrier, null, false);
	}
	
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
		
		// The tag must be a CellHolder before binding. Its own convertView field, not the
		// parameter, is the view passed on.
		CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		PuiUtil.replaceCarrier(context, holder.adapter, holder.convertView, holder.data, true);
	}
	
}
