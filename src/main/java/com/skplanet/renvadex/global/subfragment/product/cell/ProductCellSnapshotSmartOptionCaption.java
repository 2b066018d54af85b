/*
 * Builds a list cell from a fixed caption layout that shows no row-specific content.
 * createListCell inflates it and tags it with a CellHolder whose data is the typeFormat.
 * updateListCell only records the new position on that holder, so the layout is never rebound.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class ProductCellSnapshotSmartOptionCaption {
	
	public static View createListCell(final Context context, final JSONObject typeFormat, Object data, final OnCellClickListener cellClickListener) {
		
		View cell = LayoutInflater.from(context).inflate(R.layout.product_cell_snapshot_smart_option_caption, null);
		CellHolder cellHolder = new CellHolder(cell, typeFormat, 0, 0, 0, 0, 0);
		cell.setTag(cellHolder);
		
		return cell;
	}
	
	public static void updateListCell(final Context context, final JSONObject typeFormat, Object data, View cell, int position, final OnCellClickListener cellClickListener) {
		
		CellHolder cellHolder = (CellHolder) cell.getTag();
		// Position is the only per-row state, kept current on recycling so anything reading the
		// holder from the tag sees this row's index.
		cellHolder.position = position;
		
	}

}
