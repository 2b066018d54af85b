/*
 * Shows a title header with an optional subtitle. It applies the shared PUI design from opt, sets
 * "title1" in the app font, and shows "title2" underneath only when it is non-empty.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;

/**
 * 타이틀 (왼쪽, 파란색) + 서브 타이틀
 *
 */
public class CellPuiTitleLeft_Blue {

	public static View createListCell(final Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_title_left_blue, null, false);

		return convertView;
	}

 	public static void updateListCell(final Context context, JSONObject opt, final View convertView, int position) {

		PuiUtil.setPuiDesignForCell(context, convertView, opt);

		TextView titleView = (TextView) convertView.findViewById(R.id.title);
		titleView.setText(opt.optString("title1"));
		DisplayUtil.set11stFont(titleView);
		TextView titleView2 = (TextView) convertView.findViewById(R.id.subtitle);

		// An empty or missing "title2" sets the subtitle to GONE, so it takes no space.
		if(StringUtils.isEmpty(opt.optString("title2"))){
			titleView2.setVisibility(View.GONE);
		} else {
			titleView2.setVisibility(View.VISIBLE);
			titleView2.setText(opt.optString("title2"));
		}

	}
}
