/*
 * Shows an empty-state row with a message and an optional image. createDefaultJson builds the cell
 * data that updateListCell later reads, holding the text and the showImg flag. createListCell only
 * inflates the layout and stores a holder; the content is set on each bind.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.payment.R;

import skt.tmall.mobile.util.Trace;

public class ProductCellNoData {

    public static org.json.JSONObject createDefaultJson(String text, boolean showImg) {
        org.json.JSONObject data = new org.json.JSONObject();
        try{
            // putOpt skips a null value, so a null text leaves the key out. updateListCell then
            // reads an empty string and shows a blank message.
            data.putOpt("text", text);
            data.putOpt("showImg", showImg);
        }catch(Exception e) {
            Trace.e(e);
        }
        return data;
    }

    public static View createListCell(Context context, org.json.JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.product_cell_no_data, null);

        CellCreator.CellHolder holder = new CellCreator.CellHolder(v, (org.json.JSONObject)cellData, 0,0,0, 0,0);
        v.setTag(holder);

        return v;
    }

    public static void updateListCell(Context context, org.json.JSONObject data, Object cellData, View view, int position, CellCreator.OnCellClickListener cellClickListener) {
        CellCreator.CellHolder holder = (CellCreator.CellHolder)view.getTag();
        holder.position = position;
        holder.data = (org.json.JSONObject)cellData;

        try{
            TextView text = (TextView)view.findViewById(R.id.text);
            text.setText(String.valueOf(holder.data.optString("text")));
            // A missing showImg reads as false, which hides the image.
            if(holder.data.optBoolean("showImg")) {
                view.findViewById(R.id.img).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.img).setVisibility(View.GONE);
            }
        }catch(Exception e) {
            Trace.e("ProductCellNoData",e);
        }
    }
}
