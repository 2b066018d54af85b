/*
 * Shows a seller minimall entry from the page data's miniMall object. createListCell only inflates
 * the view and attaches a holder. updateListCell decides visibility from dispYn, fills the seller
 * nickname and label, and puts the link in cell_root's tag. The click listener reads that tag when
 * it is clicked.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellMinimall {
		
	public static View createListCell(final Context context, final JSONObject data, Object obj, final OnCellClickListener cellClickListener) {
		
		View convertView = null;
		convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_minimall, null);
		// The holder keeps obj; updateListCell only updates its position.
		convertView.setTag(new CellHolder(convertView, (JSONObject) obj, 0, 0, 0, 0, 0));

		return convertView;
	}

	public static void updateListCell(Context context, final JSONObject data, Object obj, View convertView, final int position, final OnCellClickListener cellClickListener) {

		CellHolder holder = (CellHolder)convertView.getTag();
		holder.position = position;

		final View cellRoot = convertView.findViewById(R.id.cell_root);
		JSONObject miniMall = null;
		miniMall = data.optJSONObject("miniMall");

		// The entry is shown only when miniMall exists and dispYn equals Y, ignoring case; a
		// missing object or any other flag hides it.
		if (null != miniMall && "Y".equalsIgnoreCase(miniMall.optString("dispYn"))) {
			cellRoot.setVisibility(View.VISIBLE);
			((TextView)cellRoot.findViewById(R.id.text_minimall)).setText(miniMall.optString("selNickNm"));
			((TextView) cellRoot.findViewById(R.id.summary_left)).setText(miniMall.optString("label"));

			// With an empty link no tag or listener is set, so any tag and listener from an
			// earlier bind of this view remain.
			if (miniMall.optString("minimallLinkUrl").length()>0) {

				cellRoot.setTag(miniMall.optString("minimallLinkUrl"));
				cellRoot.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						try {
							// The URL is read from the tag at click time, so a later bind that
							// changes the link is picked up by this listener.
							String url = (String) cellRoot.getTag();
							HBComponentManager.getInstance().loadUri(url);
						} catch (Exception e) {
							Trace.e("ProductCellMinimall", e);
						}
					}
				});
			}
		} else {
			cellRoot.setVisibility(View.GONE);
		}
	}
}
