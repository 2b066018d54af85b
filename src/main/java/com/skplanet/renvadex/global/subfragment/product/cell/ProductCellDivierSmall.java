/*
 * Provides a small divider cell. createListCell inflates its layout with no parent, and
 * updateListCell is empty, so the cell looks the same whatever data, cellData or position it is
 * bound with.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.payment.R;

import org.json.JSONObject;

public class ProductCellDivierSmall {

    public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
        return LayoutInflater.from(context).inflate(R.layout.product_cell_divier_small, null, false);
    }

    ;

    public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
    }

    ;

}
