package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotTwoButton {

	public static View createListCell(final Context context, final JSONObject typeFormat, Object data, final OnCellClickListener cellClickListener) {
		
		View cell = LayoutInflater.from(context).inflate(R.layout.product_cell_snapshot_two_button, null);
		CellHolder cellHolder = new CellHolder(cell, (JSONObject) data, 0, 0, 0, 0, 0);
		cell.setTag(cellHolder);

		try{

			// Each button carries its link URL as tag and opens it in a popup browser
			View.OnClickListener onClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    GAOnClickListener.onClick(v);
					try {
						String url = "app://popupBrowser/open/";
						// The URL comes from the clicked view's tag, set below, and a missing key
						// gives an empty string. The text is inserted without escaping, so it must
						// not contain quotes or backslashes if the JSON is to stay valid.
						String qurl = (String)v.getTag();

						url += "{\"url\":\"" + qurl + "\",\"title\":\"상품판매 일반정보\",\"showTitle\":true,\"controls\":\"\"}";


						HBComponentManager.getInstance().loadUri(url);
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			};

			View.OnClickListener onClick2 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    GAOnClickListener.onClick(v);
					try {
						String url = "app://popupBrowser/open/";
						String qurl = (String)v.getTag();

						url += "{\"url\":\"" + qurl + "\",\"title\":\"상품정보 제공고시\",\"showTitle\":true,\"controls\":\"\"}";
						HBComponentManager.getInstance().loadUri(url);
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			};

			// Tags are read only on click, so their order relative to setting the listeners does
			// not matter.
			cell.findViewById(R.id.sale_info_button).setTag(typeFormat.optString("prdSelInfoLinkUrl"));
			cell.findViewById(R.id.info_notice_button).setTag(typeFormat.optString("prdInfoNoticeLinkUrl"));

			cell.findViewById(R.id.sale_info_button).setOnClickListener(onClick);
			cell.findViewById(R.id.info_notice_button).setOnClickListener(onClick2);

		} catch (Exception e) {

			Trace.e("ProductCellSnapshotTwoButton", e);
		}
		return cell;
	}
	
    @SuppressLint("NewApi")
    public static void updateListCell(final Context context, final JSONObject typeFormat, Object data, View cell, int position, final OnCellClickListener cellClickListener) {

		CellHolder cellHolder = (CellHolder) cell.getTag();
		cellHolder.position = position;


	}
}
