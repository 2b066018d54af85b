/*
 * Builds a ranking grid cell with a second tappable region, relate, which leads to a separate
 * link. createListCell gives the hbrly image a default drawable, wires the whole cell to linkUrl1
 * and relate to linkUrl2, and sizes hbrly. updateListCell is what puts a CellHolder on relate's
 * tag, so it must run before relate can open anything. Each handler reads the JSON from its own
 * view's tag, so the two tags are independent.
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

public class CellPuiProductGrid_Ranking_Brand {
    public static View createListCell(Context context, JSONObject jsonObject, CellCreator.OnCellClickListener onCellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_grid_ranking_brand, null, false);

        ((NetworkImageView) convertView.findViewById(R.id.hbrly)).setDefaultImageResId(R.drawable.product_item_top_shadow);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    JSONObject obj = ((CellCreator.CellHolder) v.getTag()).data;
                    String url = obj.optString("linkUrl1");
                    HBComponentManager.getInstance().loadUrl(url);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        convertView.findViewById(R.id.relate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tracking on relate passes -2 to GAOnClickListener, while the whole-cell
                    // handler uses the one-argument form.
                    GAOnClickListener.onClick(v, -2);
                    JSONObject obj = ((CellCreator.CellHolder) v.getTag()).data;
                    // linkUrl2 is read from the same item JSON as linkUrl1. A missing key yields
                    // an empty string, which is passed to loadUrl.
                    String url = obj.optString("linkUrl2");
                    HBComponentManager.getInstance().loadUrl(url);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        // A 1080 px screen gives 240 px on a tablet (540 * 160 / 360) and 480 px on a phone.
        if(Mobile11stApplication.isTablet) {
            convertView.findViewById(R.id.hbrly).getLayoutParams().height = (int) (FlexScreen.getInstance().getScreenWidth()/2 * 160.0f / 360.0f);
        }else{
            convertView.findViewById(R.id.hbrly).getLayoutParams().height = (int) ((float)FlexScreen.getInstance().getScreenWidth() * 160.0f / 360.0f);
        }

        return convertView;
    }


    public static void updateListCell(Context context, JSONObject jsonObject, View convertView, int position) {
        PuiUtil.setPuiDesignForCell(context, convertView, jsonObject);

        View relate = convertView.findViewById(R.id.relate);
        // A new holder on every bind points relate at the current item, so linkUrl2 follows
        // rebinds. The zero arguments fill the holder's remaining fields.
        relate.setTag(new CellCreator.CellHolder(convertView, jsonObject, 0, 0,0,0,0));

        PuiUtil.setPrdImg(context, convertView, jsonObject);
        PuiUtil.setPuiCapB01(context, convertView, jsonObject);
        PuiUtil.setPuiInfoB01(context, convertView, jsonObject);
        // This cell uses the related-info helper RelA04_1, while the logo cell uses RelA04_2.
        PuiUtil.setPuiInfoRelA04_1(context, convertView, jsonObject);
    }
}
