/*
 * Binds one image-and-text tab of a horizontally scrolling tab strip, with each cell bound to a
 * single JSON object rather than a list. createListCell inflates the view, tags it with a
 * CellHolder and fixes its width by device class. updateListCell sets the image and title and
 * highlights the tab whose "selectedYN" is "Y".
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.pui.PuiFrameLayout;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

/**
 * 이미지 + text (스크롤형, 탭)
 *
 */
public class CellPuiTabs_ImgText_Scroll {

	public static View createListCell(Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_tabs_img_text_scroll, null, false);

		// The holder tag carries the cell's JSON and the colour string "#fafafa" in extraString1.
		CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, opt, 0, 0, 0, 0, 0);
		cellHolder.extraString1 = "#fafafa";
		convertView.setTag(cellHolder);


		View rootView = convertView.findViewById(R.id.root_layout);
		//PUI Layout Size
		if(Mobile11stApplication.isTablet){
			rootView.getLayoutParams().width = PuiFrameLayout.getPx(130);
		}else{
			rootView.getLayoutParams().width = PuiFrameLayout.getPx(78);
		}
		return convertView;
	}

	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
		NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.image);
		TextView tv = (TextView) convertView.findViewById(R.id.text);
		View focusLine = convertView.findViewById(R.id.focus_line);

		niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
		tv.setText(opt.optString("title1"));
		// The underline uses the same colour as a selected title, so the two match when the tab is
		// highlighted.
		focusLine.setBackgroundColor(Color.parseColor("#8c6f6b"));
		convertView.setContentDescription(opt.optString("title1"));
		// updateListCell 일때 selectedYN 을 확인해서 선택된 항목을 표시 selectedYN Y is selected
		if("Y".equals(opt.optString("selectedYN"))){
			tv.setTextColor(Color.parseColor("#8c6f6b"));
			focusLine.setVisibility(View.VISIBLE);
		}else {
			tv.setTextColor(Color.parseColor("#333333"));
			focusLine.setVisibility(View.GONE);
		}
	}
}
