/*
 * Builds a list cell for one option row from a fixed layout, keeping the row's JSON on a
 * CellHolder tagged to the view. createListCell stores the creation data, and updateListCell
 * replaces position and data for each row bound; the layout itself is not filled here.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;

import org.json.JSONObject;

public class ProductCellSnapshotSmartOptionRow {

	public static View createListCell(final Context context, final JSONObject typeFormat, Object data, final OnCellClickListener cellClickListener) {
		
		View cell = LayoutInflater.from(context).inflate(R.layout.product_cell_snapshot_smart_option_row, null);
		// data must be a JSONObject or the cast throws.
		CellHolder cellHolder = new CellHolder(cell, (JSONObject) data, 0, 0, 0, 0, 0);
		cell.setTag(cellHolder);
		
		return cell;
	}
	
	public static void updateListCell(final Context context, final JSONObject typeFormat, Object data, View cell, int position, final OnCellClickListener cellClickListener) {
		
		CellHolder cellHolder = (CellHolder) cell.getTag();
		cellHolder.position = position;
		cellHolder.data = (JSONObject) data;
	}
}
