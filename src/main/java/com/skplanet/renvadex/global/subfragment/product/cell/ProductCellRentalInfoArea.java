/*
 * Builds and binds a two-line text row: creation only inflates the layout, and each bind fills the
 * title and text views from the "text" and "description" fields of the row data's "rentalInfoArea"
 * object.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.payment.R;

import org.json.JSONObject;

public class ProductCellRentalInfoArea {
    public static View createListCell(Context context, final JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
        return LayoutInflater.from(context).inflate(R.layout.dr_list_cell_text2, null);
    }

    /**
     * Both views are set on every call, so a recycled view always shows the current row; an absent
     * field shows as an empty string.
     */
    public static void updateListCell(Context context, final
                                      JSONObject data, Object cellData, View convertView,
                                      int position, CellCreator.OnCellClickListener cellClickListener) {
        ((TextView)convertView.findViewById(R.id.title)).setText(data.optJSONObject("rentalInfoArea").optString("text"));
        ((TextView)convertView.findViewById(R.id.text)).setText(data.optJSONObject("rentalInfoArea").optString("description"));
    }
}
