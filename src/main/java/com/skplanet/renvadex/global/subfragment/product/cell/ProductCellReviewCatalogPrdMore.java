/*
 * Renders a tappable "more" row whose target is fixed at creation. The row's cellData is stored as
 * the view tag. A click logs through GAOnClickListener and then loads the tag as a URI. Update
 * does nothing, so a recycled view keeps its first URL.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellReviewCatalogPrdMore {
    public static View createListCell(Context context, final JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.dr_list_cell_review_catalog_prd_more, null);

        // data
        convertView.setTag(cellData);
        
        // event
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                try {
                    String url = (String) v.getTag();
                    HBComponentManager.getInstance().loadUri(url);
                } catch (Exception e) {
                    Trace.e(ProductCellReviewCatalogPrdMore.class.getSimpleName(), e);
                }
            }
        });

        return convertView;
    }

    public static void updateListCell(Context context, final
                                      JSONObject data, Object cellData, View convertView,
                                      int position, CellCreator.OnCellClickListener cellClickListener) {

    }
}
