/*
 * Builds and fills one product cell of a four-column sliding block list from a JSON item.
 * createListCell inflates the layout once and tags it with a CellHolder. updateListCell then binds
 * each item's name, image, price and price label onto that same view, so it must run on a view
 * that createListCell produced.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.view.CTextView;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;

public class CellBlockListSlide_4col_A_01 {
	public static View createListCell(Context con, JSONObject data, OnCellClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(con);
		View lay = inflater.inflate(R.layout.item_block_list_slide_4col_a_01, null, false);

		NetworkImageView niv = (NetworkImageView) lay.findViewById(R.id.image);
		niv.setDefaultImageResId(R.drawable.noimg_216);

		CellHolder holder = new CellHolder(lay, data, 0, 0, 0, 0, 0);
		// When a grid's first item is built through CellCreator, CellGrid.initializeUI turns
		// extraInt1 into left and right padding in dp.
		holder.extraInt1 = 15;

		lay.setTag(holder);
		return lay;
	}

	public static void updateListCell(Context con, JSONObject data, View view, int pos) {
		((CTextView) view.findViewById(R.id.tvContent)).setText(data.optString("prdNm"));
        // The product name doubles as the accessibility description.
        view.setContentDescription(data.optString("prdNm"));
		((NetworkImageView) view.findViewById(R.id.image)).setImageUrl(PreloadData.getInstance().createImgUrl(data.optString("imageUrl1")), VolleyInstance.getInstance().getImageLoader());

		// The layout may lack a price view, so the price is filled only when that view is found.
		if (view.findViewById(R.id.tvPrice) != null) {
			((TextView) view.findViewById(R.id.tvPrice)).setText(CellCreator.commaInEvery3Digit(data.optString("finalDscPrice")));
		}
		
		// The currency label follows the raw price field: an empty or missing finalDscPrice hides
		// it and any other value shows it again, since a recycled view keeps its last visibility.
		if(StringUtils.isEmpty(data.optString("finalDscPrice"))) {
			view.findViewById(R.id.tvWon).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.tvWon).setVisibility(View.VISIBLE);
		}
		
		DisplayUtil.setPriceTilt(data.optString("optPrcText"), view, R.id.tvTilt);
	}
}
