/*
 * Builds a product-page cell listing the entries of a book series. createListCell inflates the
 * layout, writes the block's label and adds one inflated row per entry of the bookSeriesLayer
 * array, and each thumbnail carries its link URL as its view tag. Tapping a thumbnail logs the
 * click and opens that URL in a popup browser. All content is fixed at creation; updateListCell
 * only records the list position in the CellHolder that createListCell attached as the root view's
 * tag.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellPrdBookSeries {

	public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		View cellView = LayoutInflater.from(context).inflate(R.layout.product_cell_prd_book_series, null);
		cellView.setTag(new CellCreator.CellHolder(cellView, (JSONObject) cellData, 0, 0, 0, 0, 0));
		try{
			// If prdBookSeries or bookSeriesLayer is absent, the next dereference throws, the
			// catch logs it, and the inflated cell is returned with whatever was filled so far.
			JSONObject prdBookData = data.optJSONObject("prdBookSeries");
			TextView tv = (TextView) cellView.findViewById(R.id.text);
			tv.setText(prdBookData.optString("label"));
			JSONArray bookList = prdBookData.optJSONArray("bookSeriesLayer");
			((LinearLayout) cellView.findViewById(R.id.pdp_item_layout)).removeAllViews();
			for(int i = 0; i<bookList.length(); i++){
				View bookItemLayout = LayoutInflater.from(context).inflate(R.layout.product_cell_prd_book_series_2, null);
				JSONObject seriesItem = bookList.optJSONObject(i);
				TextView title = (TextView) bookItemLayout.findViewById(R.id.title);
				title.setText(seriesItem.optString("label"));
				bookItemLayout.findViewById(R.id.pdp_book_series_thumb).setTag(seriesItem.optString("linkUrl"));
				bookItemLayout.findViewById(R.id.pdp_book_series_thumb).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						try{
							// The URL is read back from the thumbnail's tag rather than captured,
							// so each row's listener opens its own entry.
							String url = (String)v.getTag();
							// The URL is percent-encoded as UTF-8 so its quotes and slashes cannot
							// break the hand-built JSON command string; for example, "a/b" becomes
							// "a%2Fb".
							String param = "open/{\"url\":\""+URLEncoder.encode(url, "UTF-8")+"\",\"title\":\"상세보기\",\"showTitle\":true,\"controls\":\"\"}";
							HBSchemeManager.getInstance().popupBrowser(param, Intro.instance);

						} catch (Exception e) {
							Trace.e("ProductCellPrdBookSeries", e);
						}
					}
				});
				((LinearLayout) cellView.findViewById(R.id.pdp_item_layout)).addView(bookItemLayout);
			}

		}catch(Exception e){
			Trace.e("ProductCellPrdBookSeries", e);
		}
		return cellView;
	}

	@SuppressLint("NewApi")
	public static void updateListCell(Context context, JSONObject data, Object cellData, View cellView, int position, CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder) cellView.getTag();
		holder.position = position;

	}
}
