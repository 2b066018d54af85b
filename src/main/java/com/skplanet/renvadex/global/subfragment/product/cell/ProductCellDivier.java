/*
 * Inflates a divider cell with no parent. On each bind, updateListCell shows or hides the divider
 * view according to the Boolean passed as cellData.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellDivier {

    public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
        return LayoutInflater.from(context).inflate(R.layout.product_cell_divier, null, false);
    }

    ;

    public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {

        try {
            // cellData must be a Boolean. A null fails the unboxing and any other type fails the
            // cast. Either exception is traced and leaves the divider's visibility unchanged.
            boolean falg = (Boolean) cellData;

            if (falg) {
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Trace.e("ProductCellDivier", e);
        }

    }

    ;

}
