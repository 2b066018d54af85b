/*
 * Builds the mini-mall banner cell of a product list. createListCell inflates the view and
 * attaches a CellCreator.CellHolder as its tag. It fills the seller nickname and label from the
 * miniMall object of the page data, and hides the section when that object is absent or its dispYn
 * is not "Y". A tap on the more area logs the click and passes the stored link to
 * HBComponentManager. updateListCell only refreshes the holder position, so the banner text stays
 * as it was bound at creation.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellMinimallB {

    public static View createListCell(Context context, org.json.JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.product_cell_minimall_b, null);

        CellCreator.CellHolder holder = new CellCreator.CellHolder(view, (org.json.JSONObject)cellData, 0, 0, 0, 0, 0);
        view.setTag(holder);

        View minimallLayout = view.findViewById(R.id.section_layout);
        final View minimallMoreLayout = view.findViewById(R.id.product_cell_minimall_b_minimall_more_layout);

        // The visible content is read from the page data argument, not from cellData; the holder
        // keeps cellData, but nothing shown here comes from it.
        org.json.JSONObject miniMall = data.optJSONObject("miniMall");
        // The dispYn check ignores case, so "y" also shows the section; any other value, or a
        // missing miniMall object, hides it.
        if(miniMall != null && "Y".equalsIgnoreCase(miniMall.optString("dispYn")) ) {
            minimallLayout.setVisibility(View.VISIBLE);
            ((TextView)minimallLayout.findViewById(R.id.minimall_seller_nick)).setText(miniMall.optString("selNickNm").trim());
            ((TextView)minimallLayout.findViewById(R.id.minimall_label)).setText(miniMall.optString("label"));

            // The listener is attached only when a link exists. With an empty or missing
            // minimallLinkUrl, the more area stays visible but does nothing on tap.
            if(miniMall.optString("minimallLinkUrl").length() > 0 ) {
                minimallMoreLayout.setTag(miniMall.optString("minimallLinkUrl"));
                minimallMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAOnClickListener.onClick(v);
                        try {
                            // The URL is read back from the view tag when the tap happens, and any
                            // failure while loading it is only logged.
                            String uri = (String)minimallMoreLayout.getTag();
                            HBComponentManager.getInstance().loadUri(uri);
                        } catch(Exception e) {
                            Trace.e("ProductCellMinimallB", e);
                        }
                    }
                });
            }
        } else {
            minimallLayout.setVisibility(View.GONE);
        }

        return view;
    }

    public static void updateListCell(Context context, org.json.JSONObject data, Object cellData, View view, int position, CellCreator.OnCellClickListener cellClickListener) {
        CellCreator.CellHolder holder = (CellCreator.CellHolder)view.getTag();
        holder.position = position;
    }
}
