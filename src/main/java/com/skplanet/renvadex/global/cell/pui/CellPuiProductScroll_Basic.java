/*
 * Builds a product cell that has no click handler of its own. createListCell attaches a CellHolder
 * tag with extraInt1 set to 12. updateListCell binds only the product image and info block and
 * does not call setPuiDesignForCell.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;

import org.json.JSONObject;

public class CellPuiProductScroll_Basic {
    public static View createListCell(Context context, JSONObject jsonObject, CellCreator.OnCellClickListener onCellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_scroll_basic, null, false);

        // The holder wraps the JSON passed at creation, and updateListCell does not replace it.
        CellCreator.CellHolder data = new CellCreator.CellHolder(convertView, jsonObject, 0, 0,0, 0,0);
        data.extraInt1 = 12;
        convertView.setTag(data);

        return convertView;
    }


    public static void updateListCell(Context context, JSONObject jsonObject, View convertView, int position) {
        PuiUtil.setPrdImg(context, convertView, jsonObject);
        PuiUtil.setPuiInfoB01(context, convertView, jsonObject);
    }
}
