/*
 * Renders the row shown when a review option filter has no results, with a button that reopens the
 * filter dialog. The button carries the same CellHolder as the row, and updateListCell replaces
 * that holder's data and position on each bind, so a tap always works on the current item.
 * Choosing a filter stores its apiUrl in the holder and reports it through the cell click
 * listener.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductReviewOptionDialog;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellNoFilteredData {
    public static View createListCell(Context context, org.json.JSONObject data, Object cellData, final CellCreator.OnCellClickListener cellClickListener) {
        View v = LayoutInflater.from(context).inflate(R.layout.product_cell_no_filtered_data, null);

        CellCreator.CellHolder holder = new CellCreator.CellHolder(v, (org.json.JSONObject)cellData, 0,0,0, 0,0);
        v.setTag(holder);

        // The button shares the holder object itself rather than a copy, which keeps it in step
        // with later binds.
        v.findViewById(R.id.other_option_button).setTag(holder);
        v.findViewById(R.id.other_option_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
                try{
                    // Writes hasNoFilterResult "Y" into the optionFilter object before the dialog
                    // receives holder.data. If optionFilter is missing, the resulting exception is
                    // logged and the dialog still opens.
                    holder.data.optJSONObject("optionFilter").put("hasNoFilterResult", "Y");
                } catch(Exception e) {
                    Trace.e("ProductCellNoFilteredData", e);
                }
                ProductReviewOptionDialog dlg = new ProductReviewOptionDialog(Intro.instance, holder.data, v.getTag(), "", new ProductReviewOptionDialog.ReviewOptionCallback() {
                    @Override
                    public void onSelected(JSONObject filter, Object tag, int position) {
                        try{
                            // The tag given to the dialog is the row's holder, so it comes back
                            // here. extraString1 then carries the selected apiUrl to the listener
                            // along with code 57.
                            CellCreator.CellHolder holder = (CellCreator.CellHolder)tag;
                            holder.extraString1 = filter.optString("apiUrl");
                            cellClickListener.onClick(holder, 57, 0);
                        }catch(Exception e) {
                            Trace.e("ProductCellNoFilteredData", e);
                        }
                    }
                });
                dlg.show();
            }
        });
        return v;
    }

    public static void updateListCell(Context context, org.json.JSONObject data, Object cellData, View view, int position, CellCreator.OnCellClickListener cellClickListener) {
        CellCreator.CellHolder holder = (CellCreator.CellHolder)view.getTag();
        holder.position = position;
        holder.data = (org.json.JSONObject)cellData;
    }
}
