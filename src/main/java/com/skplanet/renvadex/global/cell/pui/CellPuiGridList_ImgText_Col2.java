/*
 * Builds and binds a two-column grid item with an optional image and a title. createListCell
 * inflates the layout and registers a click that reads linkUrl1 from a holder on the view's tag.
 * updateListCell decides on each bind whether the photo shows, based only on whether imageUrl1 is
 * present.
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

public class CellPuiGridList_ImgText_Col2 {

    // 그리드 목록(2단) 이미지 텍스트형 셀표시 설정
    public static View createListCell(Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_grid_list_img_text_col2, null, false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    // Every statement of the handler sits inside the try, so a failed cast or
                    // lookup is logged and does not propagate out of the tap.
                    CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
                    HBComponentManager.getInstance().loadUrl(holder.data.optString("linkUrl1"));
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
        return convertView;
    }

    public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.photo);

        // The placeholder is set here rather than at creation, and only when the URL key exists.
        // Without imageUrl1 the photo is GONE and takes no room in the layout.
        if (opt.has("imageUrl1")) {
            niv.setDefaultImageResId(R.drawable.default_image);
            niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
            niv.setVisibility(View.VISIBLE);
        } else {
            niv.setVisibility(View.GONE);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(opt.optString("title1"));
    }
}
