/*
 * Empty-result cell. It inflates a fixed layout and, on update, applies the shared design and
 * shows title1 and title2 of the JSON's "emptyResult" object.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;

public class CellNoInformation {
	public static View createListCell(Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener) {
		View convertView =  LayoutInflater.from(context).inflate(R.layout.cell_no_information, null, false);
		
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
		PuiUtil.setPuiDesignForCell(context, convertView, opt);
		((TextView)convertView.findViewById(R.id.text)).setText(opt.optJSONObject("emptyResult").optString("title1"));
		// optString gives "" for a missing title2, so a missing key and an empty value both hide
		// the second line.
		if (StringUtils.isEmpty(opt.optJSONObject("emptyResult").optString("title2"))) {
			convertView.findViewById(R.id.text2).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.text2).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.text2)).setText(opt.optJSONObject("emptyResult").optString("title2"));
		}
	}
}
