/*
 * Renders a "more reviews" footer row with four display states kept as "state" in its row data:
 * list, loading, complete and failed. createDefaultJson builds that data, and a click passes the
 * view's CellHolder to the cell click listener. The three public status methods write a new state
 * into the holder data and rebind the view in place. For a state change to survive a later rebind,
 * the holder data must be the same object as the list's cellData.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellReviewMore {
    /**
     * Default row data with the given title and a "state" of 0. putOpt skips null values, so a
     * null title adds no key.
     */
    public static JSONObject createDefaultJson(String title) {
        JSONObject r = new JSONObject();
        try {
            r.putOpt("state", 0);
            r.putOpt("title", title);
        } catch (Exception e) {
            Trace.e(e);
        }
        return r;
    }

    public static View createListCell(Context context, JSONObject data, Object cellData, final CellCreator.OnCellClickListener cellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.dr_list_cell_review_more, null);

        // holder
        convertView.setTag(new CellCreator.CellHolder(convertView, (JSONObject)cellData,0,0,0,0,0));

        // event
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                try {
                    // click
                    CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
                    // The listener receives the holder with the fixed values 44 and 0. A null
                    // listener only leads to a logged exception.
                    cellClickListener.onClick(holder, 44, 0);
                } catch (Exception e) {
                    Trace.e(ProductCellReviewMore.class.getSimpleName(), e);
                }
            }
        });
        return convertView;
    }

    public static void updateListCell(Context context, final
                                      JSONObject data, Object cellData, View convertView,
                                      int position, CellCreator.OnCellClickListener cellClickListener) {
        // holder
        CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
        holder.position = position;
        holder.data = (JSONObject) cellData;

        // convertview gone, visible
        String title = "";
        // A missing title shows as an empty string, and in the failed state as the retry suffix
        // alone.
        if (holder.data.has("title")) {
            title = holder.data.optString("title");
        }
        // A missing or non-numeric state defaults to 2, so data without a state renders as the
        // collapsed complete row. Values outside 0 to 3 change nothing.
        int state = holder.data.optInt("state", 2);
        switch(state) {
        case 0: // list
            convertView.findViewById(R.id.first).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.more).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.loading).setVisibility(View.GONE);
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(com.skplanet.payment.R.id.title)).setText(title);
            break;
        case 1: // loading
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.first).setVisibility(View.GONE);
            convertView.findViewById(R.id.more).setVisibility(View.GONE);
            convertView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            break;
        case 2: // loading complete
            convertView.findViewById(R.id.line).setVisibility(View.GONE);
            convertView.findViewById(R.id.first).setVisibility(View.GONE);
            convertView.findViewById(R.id.more).setVisibility(View.GONE);
            convertView.findViewById(R.id.loading).setVisibility(View.GONE);
            // No other case sets padding, so once a view reaches this state its padding stays
            // zero.
            convertView.setPadding(0,0,0,0);
            break;
        case 3: // loading fail
            // The failed state shows the row again with the retry suffix but leaves the line view
            // as the previous state set it.
            convertView.findViewById(R.id.first).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.more).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.loading).setVisibility(View.GONE);
            ((TextView)convertView.findViewById(com.skplanet.payment.R.id.title)).setText(title + "(다시시도)");
            break;
        }
    }
    
    //// public api
    public static void loadingStatus(View convertView) throws JSONException {
        // All three status methods follow the same steps. They write the state into the holder
        // data, then rebind with the holder's own data and position. The null context, data and
        // listener are never read by updateListCell. A view without a CellHolder tag or holder
        // data throws.
        CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
        holder.data.put("state", 1);
        updateListCell(null, null, holder.data, convertView, holder.position, null);
    }
    
    public static void loadingCompleteStatus(View convertView) throws JSONException {
        CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
        holder.data.put("state", 2);
        updateListCell(null, null, holder.data, convertView, holder.position, null);
    }
    
    public static void loadingFailStatus(View convertView) throws JSONException {
        CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
        holder.data.put("state", 3);
        updateListCell(null, null, holder.data, convertView, holder.position, null);
    }
}
