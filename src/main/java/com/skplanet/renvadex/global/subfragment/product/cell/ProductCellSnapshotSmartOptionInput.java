/*
 * Builds a list cell for an option input field from a fixed layout. createListCell tags the cell
 * with a CellHolder holding the typeFormat, and a tap on the edit text only reports to
 * GAOnClickListener. updateListCell records the row position and rebinds nothing else.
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
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class ProductCellSnapshotSmartOptionInput {
	
	public static View createListCell(final Context context, final JSONObject typeFormat, Object data, final OnCellClickListener cellClickListener) {
		
		View cell = LayoutInflater.from(context).inflate(R.layout.product_cell_snapshot_smart_option_input, null);
		CellHolder cellHolder = new CellHolder(cell, typeFormat, 0, 0, 0, 0, 0);
		cell.setTag(cellHolder);
		
		View editText = cell.findViewById(R.id.product_cell_snapshot_smart_option_input_edit_text);
		editText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The click is only passed to the tracker; no cell listener is called and no state
				// changes.
				GAOnClickListener.onClick(v);
				
			}
		});
		
		return cell;
	}
	
	public static void updateListCell(final Context context, final JSONObject typeFormat, Object data, View cell, int position, final OnCellClickListener cellClickListener) {
		
		CellHolder cellHolder = (CellHolder) cell.getTag();
		cellHolder.position = position;
		
		
	}

}
