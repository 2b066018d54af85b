/*
 * Builds and binds a right-side MORE flat button cell. createListCell inflates the layout and
 * registers a click that looks up the holder on the view's tag to open linkUrl1. updateListCell
 * applies the shared design from opt through PuiUtil and then sets the title text.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

// 플랫 버튼 MORE형 셀표시 설정
public class CellPuiFlatButtonRight_More {
    public static View createListCell(Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_flat_button_right_more, null, false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                    HBComponentManager.getInstance().loadUrl(holder.data.optString("linkUrl1"));
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
        return convertView;
    }

    public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
        // PuiUtil reads its design settings from the full opt on every bind, so the styling
        // follows the data passed to this call, not the data used at creation.
        PuiUtil.setPuiDesignForCell(context, convertView, opt);
        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(opt.optString("title1"));
    }
}
