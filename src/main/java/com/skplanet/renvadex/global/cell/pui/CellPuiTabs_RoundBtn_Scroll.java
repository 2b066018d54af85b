/*
 * Binds one rounded text tab of a scrolling tab strip to a single JSON object. createListCell tags
 * the view with a CellHolder that carries "#fafafa" in extraString1 and 16 in extraInt1.
 * updateListCell sets the title and the selected state from "selectedYN".
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.payment.R;

import org.json.JSONObject;

/**
 * 텍스트 (스크롤형, 탭)
 *
 */
public class CellPuiTabs_RoundBtn_Scroll {

	public static View createListCell(final Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_tabs_round_btn_scroll, null, false);

		final CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, opt, 0, 0, 0, 0, 0);
		cellHolder.extraString1 = "#fafafa";
		cellHolder.extraInt1 = 16;
		convertView.setTag(cellHolder);


		return convertView;
	}

 	public static void updateListCell(final Context context, JSONObject opt, final View convertView, int position) {

		View itemView = convertView.findViewById(R.id.data_layout);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.title);

		titleTextView.setText(opt.optString("title1"));

		// updateListCell 일때 selectedYN 을 확인해서 선택된 항목을 표시 selectedYN Y is selected
		if("Y".equals(opt.optString("selectedYN"))){
			// The item and title selected flags are set in both branches, so any value other than
			// "Y", including none, clears a state left by an earlier binding.
			itemView.setSelected(true);
			titleTextView.setSelected(true);
		}else {
			itemView.setSelected(false);
			titleTextView.setSelected(false);
		}
	}
}
