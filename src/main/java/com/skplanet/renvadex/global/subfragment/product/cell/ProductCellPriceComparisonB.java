/*
 * Builds the price-comparison cell, showing a title, the number of offers and the lowest price
 * from the cell data. The cell data is stored on the "more" button as a keyed tag, first in
 * createListCell and again on each updateListCell. The button's click handler reads that tag to
 * load the item's timeHotelCatalogDetailUrl through HBComponentManager.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellPriceComparisonB {

	public static View createListCell(Context context, JSONObject data, final Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		View cellView = LayoutInflater.from(context).inflate(R.layout.product_cell_price_comparison_b, null);
		cellView.setTag(new CellCreator.CellHolder(cellView, (JSONObject) cellData, 0, 0, 0, 0, 0));
		// Storing the data under the R.id.price_compare_more key keeps it apart from the view's
		// plain tag.
		cellView.findViewById(R.id.price_compare_more).setTag(R.id.price_compare_more, cellData);

		cellView.findViewById(R.id.price_compare_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					GAOnClickListener.onClick(v);
					// The URL is read from the cell data of the latest update.
					JSONObject data = (JSONObject) v.getTag(R.id.price_compare_more);
					HBComponentManager.getInstance().loadUrl(data.optString("timeHotelCatalogDetailUrl"));
				}catch(Exception e){
					Trace.e("ProductCellPriceComparison", e);
				}
			}
		});
		return cellView;
	}

	public static void updateListCell(Context context, JSONObject data, Object cellData, View cellView, int position, CellCreator.OnCellClickListener cellClickListener) {
		try{
			CellCreator.CellHolder holder = (CellCreator.CellHolder) cellView.getTag();
			holder.position = position;
			JSONObject jData = (JSONObject) cellData;
			// Refreshing the keyed tag here makes a recycled cell open the URL of its current
			// item, not of the one it was created for.
			cellView.findViewById(R.id.price_compare_more).setTag(R.id.price_compare_more, jData);

			((TextView) cellView.findViewById(R.id.title)).setText(jData.optString("title"));

			// Values that already contain separators are shown as they are.
			if(jData.optString("timeHotelSelAmtCount").contains(","))
				((TextView) cellView.findViewById(R.id.amount)).setText(jData.optString("timeHotelSelAmtCount", "0") + "개 상품");
			else
				((TextView) cellView.findViewById(R.id.amount)).setText(CellCreator.commaInEvery3Digit(jData.optString("timeHotelSelAmtCount", "0"))+"개 상품");

			// As with the count above, a price string that already contains a comma is shown
			// unchanged, while others such as "15000" go through CellCreator.commaInEvery3Digit. A
			// missing key is tested as "" but formatted from the default "0".
			if(jData.optString("timeHotelLowSelAmt").contains(","))
				((TextView) cellView.findViewById(R.id.price)).setText(jData.optString("timeHotelLowSelAmt", "0"));
			else
				((TextView) cellView.findViewById(R.id.price)).setText(CellCreator.commaInEvery3Digit(jData.optString("timeHotelLowSelAmt", "0")));
		}catch(Exception e){
			Trace.e("ProductCellPriceComparison", e);
		}
	}
}
