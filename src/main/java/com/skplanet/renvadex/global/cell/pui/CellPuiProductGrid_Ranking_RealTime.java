/*
 * Builds a real-time ranking grid cell. createListCell sets the hbrly default image, a linkUrl1
 * click and the height by device type. updateListCell binds the design, image, info block and a
 * caption. It differs from the plain ranking cell by using setPuiCapB02 and by calling the caption
 * after the info block rather than before it.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiProductGrid_Ranking_RealTime {
    public static View createListCell(Context context, JSONObject jsonObject, CellCreator.OnCellClickListener onCellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_grid_ranking_realtime, null, false);

        ((NetworkImageView) convertView.findViewById(R.id.hbrly)).setDefaultImageResId(R.drawable.product_item_top_shadow);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    // The holder is read from the tag at tap time. Any failure in the cast, lookup
                    // or load is caught and logged.
                    JSONObject obj = ((CellCreator.CellHolder) v.getTag()).data;
                    String url = obj.optString("linkUrl1");
                    HBComponentManager.getInstance().loadUrl(url);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        // The tablet path halves the width first, so 720 px gives 360 * 160 / 360 = 160 px. A
        // phone with a 720 px screen gets 320 px.
        if(Mobile11stApplication.isTablet) {
            convertView.findViewById(R.id.hbrly).getLayoutParams().height = (int) (FlexScreen.getInstance().getScreenWidth()/2 * 160.0f / 360.0f);
        }else{
            convertView.findViewById(R.id.hbrly).getLayoutParams().height = (int) ((float)FlexScreen.getInstance().getScreenWidth() * 160.0f / 360.0f);
        }

        return convertView;
    }


    public static void updateListCell(Context context, JSONObject jsonObject, View convertView, int position) {
        PuiUtil.setPuiDesignForCell(context, convertView, jsonObject);

        PuiUtil.setPrdImg(context, convertView, jsonObject);
        PuiUtil.setPuiInfoB01(context, convertView, jsonObject);
        // The B02 caption is bound last, after the info block.
        PuiUtil.setPuiCapB02(context, convertView, jsonObject);
    }
}
