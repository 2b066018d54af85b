/*
 * Builds a ranking grid cell in the same way as the basic grid. createListCell attaches a linkUrl1
 * click handler and sets the height of the image container by device type. updateListCell binds
 * the design, product image, a caption and the info block through PuiUtil. Compared with the basic
 * grid, the only addition is the setPuiCapB01 call.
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

public class CellPuiProductGrid_Ranking {
    public static View createListCell(Context context, JSONObject jsonObject, CellCreator.OnCellClickListener onCellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_grid_ranking, null, false);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    // The data comes from the tag at tap time. A wrong or missing tag throws, and
                    // the catch below turns the tap into a logged no-op.
                    JSONObject obj = ((CellCreator.CellHolder) v.getTag()).data;
                    String url = obj.optString("linkUrl1");
                    HBComponentManager.getInstance().loadUrl(url);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        // On a tablet the height is screenWidth / 2 * 160 / 360, so 1080 px gives 240 px. On a
        // phone it is screenWidth * 160 / 360, so 1080 px gives 480 px.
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
        // The caption is bound before the info block, the same order the deal cell uses.
        PuiUtil.setPuiCapB01(context, convertView, jsonObject);
        PuiUtil.setPuiInfoB01(context, convertView, jsonObject);
    }
}
