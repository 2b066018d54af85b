/*
 * Builds and binds a two-column flat text button cell with an optional photo. createListCell
 * inflates the layout, registers a click that opens the linkUrl1 read from the tagged holder, and
 * attaches that holder. updateListCell shows or hides the photo depending on whether imageUrl1 is
 * present, then sets the title text.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiFlatBtn_Text_Col2 {

    // 플랫 버튼 텍스트형(2단) 셀표시 설정
    public static View createListCell(Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_flat_btn_text_col2, null, false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    // The holder is attached below, before any click can arrive. Its data is the
                    // opt given at creation, so later binds do not change which link opens.
                    CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                    HBComponentManager.getInstance().loadUrl(holder.data.optString("linkUrl1"));
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        // The color string is stored in the holder's extra field and is not read in this class.
        CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, opt, 0, 0, 0, 0, 0);
        cellHolder.extraString2 = "#e4e4e4";
        convertView.setTag(cellHolder);

        return convertView;
    }

    public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
        // has() checks only that the key exists, so a key holding an empty string still shows the
        // photo with an empty URL. Without the key the photo is GONE and takes no room in the
        // layout.
        if (opt.has("imageUrl1")) {
            NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.photo);
            niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
            convertView.findViewById(R.id.photo).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.photo).setVisibility(View.GONE);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(opt.optString("title1"));
    }
}
