/*
 * Builds a cell whose notice button opens the seller notice link from sellerNotiLinkUrl in a popup
 * browser. updateListCell has nothing to refresh, so the cell keeps what createListCell set up.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.payment.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import java.net.URLEncoder;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotNotice {

	public static View createListCell(Context context, final JSONObject data, Object cellData, final CellCreator.OnCellClickListener cellClickListener) {

		// No CellHolder is stored as this view's tag.
		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_product_snapshot_notice, null);

		convertView.findViewById(R.id.product_notice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					// Read at click time, so a later change to sellerNotiLinkUrl in data is picked
					// up without rebuilding the cell.
					String url = data.optString("sellerNotiLinkUrl");
					String spopupUrl = "app://popupBrowser/open/";
					// The whole JSON payload is URL-encoded as UTF-8 before it is appended, and it
					// is passed to loadUrl rather than loadUri.
					spopupUrl += URLEncoder.encode("{\"url\":\"" + url + "\",\"title\":\"판매자공지\",\"showTitle\":true,\"controls\":\"\"}", "utf-8");
					HBComponentManager.getInstance().loadUrl(spopupUrl);
				} catch (Exception e) {
					// Encoding or loading failures are only logged.
					Trace.e("ProductCellSnapshotNotice", e);
				}
			}
		});

		return convertView;
	}

	public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {

	}

}
