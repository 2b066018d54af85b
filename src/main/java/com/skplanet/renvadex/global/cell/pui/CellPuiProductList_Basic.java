/*
 * Builds a basic product list row. createListCell sets the hbrly default image and a click that
 * opens linkUrl1 from the tagged CellHolder. updateListCell binds the design, product image and
 * info block through PuiUtil. Unlike the grid cells, no height is computed here, so hbrly keeps
 * the size declared in its layout.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiProductList_Basic {
    public static View createListCell(Context context, JSONObject jsonObject, CellCreator.OnCellClickListener onCellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_list_basic, null, false);

        ((NetworkImageView) convertView.findViewById(R.id.hbrly)).setDefaultImageResId(R.drawable.product_item_top_shadow);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    // A missing or wrong tag makes this lookup throw. The catch below only logs
                    // the exception, so the tap is ignored.
                    JSONObject obj = ((CellCreator.CellHolder) v.getTag()).data;
                    String url = obj.optString("linkUrl1");
                    HBComponentManager.getInstance().loadUrl(url);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        return convertView;
    }


    public static void updateListCell(Context context, JSONObject jsonObject, final View convertView, int position) {
        PuiUtil.setPuiDesignForCell(context, convertView, jsonObject);
        PuiUtil.setPrdImg(context, convertView, jsonObject);
        PuiUtil.setPuiInfoB01(context, convertView, jsonObject);
    }
}
