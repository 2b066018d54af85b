/*
 * Inflates a static loading row; it binds no data, so updating it does nothing.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

public class ProductCellLoading {



	public static View createListCell(Context context, JSONObject data, Object json, OnCellClickListener cellClickListener) {

		return LayoutInflater.from(context).inflate(R.layout.product_cell_loading, null);
	}

	public static void updateListCell(Context context, JSONObject data, Object json, View convertView, int position, OnCellClickListener cellClickListener) {

	}
}
