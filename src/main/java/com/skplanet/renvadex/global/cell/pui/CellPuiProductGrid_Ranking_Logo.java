/*
 * Builds a ranking grid cell like the brand one, except that the secondary region is bimg. The
 * cell opens linkUrl1 and bimg opens linkUrl2, and both taps pass -2 to GAOnClickListener.
 * createListCell sets the hbrly default image, both handlers and the height. updateListCell gives
 * bimg a CellHolder for the current item and binds the rest through PuiUtil, using
 * setPuiInfoRelA04_2 in place of the brand cell's RelA04_1.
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

public class CellPuiProductGrid_Ranking_Logo {
    public static View createListCell(Context context, JSONObject jsonObject, CellCreator.OnCellClickListener onCellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_grid_ranking_logo, null, false);

        ((NetworkImageView) convertView.findViewById(R.id.hbrly)).setDefaultImageResId(R.drawable.product_item_top_shadow);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The whole-cell handler here also uses the two-argument tracking call. The
                    // brand cell uses that form only for its secondary region.
                    GAOnClickListener.onClick(v, -2);
                    JSONObject obj = ((CellCreator.CellHolder) v.getTag()).data;
                    String url = obj.optString("linkUrl1");
                    HBComponentManager.getInstance().loadUrl(url);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        convertView.findViewById(R.id.bimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bimg has its own click listener, so a tap on it runs this handler instead of the
                // cell-wide one.
                try {
                    GAOnClickListener.onClick(v, -2);
                    JSONObject obj = ((CellCreator.CellHolder) v.getTag()).data;
                    String url = obj.optString("linkUrl2");
                    HBComponentManager.getInstance().loadUrl(url);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        // A 1080 px screen gives 240 px on a tablet and 480 px on a phone.
        if(Mobile11stApplication.isTablet) {
            convertView.findViewById(R.id.hbrly).getLayoutParams().height = (int) (FlexScreen.getInstance().getScreenWidth()/2 * 160.0f / 360.0f);
        }else{
            convertView.findViewById(R.id.hbrly).getLayoutParams().height = (int) ((float)FlexScreen.getInstance().getScreenWidth() * 160.0f / 360.0f);
        }

        return convertView;
    }


    public static void updateListCell(Context context, JSONObject jsonObject, View convertView, int position) {
        PuiUtil.setPuiDesignForCell(context, convertView, jsonObject);

        View relate = convertView.findViewById(R.id.bimg);
        // Without this tag, the cast in the bimg handler fails and the tap is only logged. The
        // variable name relate is reused here for bimg.
        relate.setTag(new CellCreator.CellHolder(convertView, jsonObject, 0, 0,0,0,0));

        PuiUtil.setPrdImg(context, convertView, jsonObject);
        PuiUtil.setPuiCapB01(context, convertView, jsonObject);
        PuiUtil.setPuiInfoB01(context, convertView, jsonObject);
        PuiUtil.setPuiInfoRelA04_2(context, convertView, jsonObject);
    }
}
