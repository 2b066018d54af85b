/*
 * Builds and binds a one-line text row: creation inflates the layout with no parent, and each bind
 * copies the "text" field of the row data's "rentalGuideArea" object into the title view.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.payment.R;

import org.json.JSONObject;

public class ProductCellRentalGuideArea {
    public static View createListCell(Context context, final JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
        return LayoutInflater.from(context).inflate(R.layout.dr_list_cell_text1, null);
    }

    public static void updateListCell(Context context, final
                                      JSONObject data, Object cellData, View convertView,
                                      int position, CellCreator.OnCellClickListener cellClickListener) {
        ((TextView)convertView.findViewById(R.id.title)).setText(data.optJSONObject("rentalGuideArea").optString("text"));
    }
}
