/*
 * Builds and fills a basic grid product cell in the same way as the deal cell. createListCell
 * wires a click that loads linkUrl1 and fixes the height of the image area. updateListCell fills
 * the design, image and info block through PuiUtil. Here the height depends on
 * Mobile11stApplication.isTablet, and update calls no caption helper.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiProductGrid_Basic {
    public static View createListCell(Context context, JSONObject jsonObject, CellCreator.OnCellClickListener onCellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_grid_basic, null, false);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    // The item is taken from the tag when the view is tapped, not captured from
                    // jsonObject at creation. The URL therefore follows whatever holder the tag
                    // has at that moment.
                    JSONObject obj = ((CellCreator.CellHolder) v.getTag()).data;
                    String url = obj.optString("linkUrl1");
                    HBComponentManager.getInstance().loadUrl(url);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        // Tablets halve the width before scaling, so a 1080 px screen gives 540 * 160 / 360 = 240
        // px. A phone of the same width gets 1080 * 160 / 360 = 480 px.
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
    }
}
