/*
 * Builds and fills a list cell for a single deal product. createListCell inflates the layout once,
 * attaches a click handler that opens the item's linkUrl1, and sizes the hbrly container to half
 * the screen width. updateListCell then binds each JSON item onto that view through PuiUtil
 * helpers. The click handler reads its data from the view's tag at tap time, so it needs the tag
 * to hold a CellCreator.CellHolder.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiProductDeal_Shocking {
    public static View createListCell(Context context, JSONObject jsonObject, CellCreator.OnCellClickListener onCellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_deal_shocking, null, false);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    // If the tag is missing or is not a CellHolder, the exception is caught below
                    // and only logged, so the tap does nothing.
                    JSONObject obj = ((CellCreator.CellHolder) v.getTag()).data;
                    String url = obj.optString("linkUrl1");
                    HBComponentManager.getInstance().loadUrl(url);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        // The height is half the screen width: a 1080 px wide screen gives 1080 * 180 / 360 = 540
        // px.
        convertView.findViewById(R.id.hbrly).getLayoutParams().height = (int)((float)FlexScreen.getInstance().getScreenWidth() * 180.0f / 360.0f);

        return convertView;
    }


    public static void updateListCell(Context context, JSONObject jsonObject, View convertView, int position) {
        PuiUtil.setPuiDesignForCell(context, convertView, jsonObject);
        PuiUtil.setPrdImg(context, convertView, jsonObject);
        PuiUtil.setPuiCapB01(context, convertView, jsonObject);
        PuiUtil.setPuiInfoA01(context, convertView, jsonObject);
    }

}
