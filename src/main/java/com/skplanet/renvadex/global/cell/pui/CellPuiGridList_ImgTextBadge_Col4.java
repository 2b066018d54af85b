/*
 * Builds and binds a four-column grid item with an image, a title and an optional count badge.
 * createListCell inflates the layout, attaches a holder built from opt and registers a click that
 * opens the holder's linkUrl1. updateListCell loads the image, sets the title, shows or hides the
 * badge and paints the cell background on each bind.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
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
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class CellPuiGridList_ImgTextBadge_Col4 {

    // 그리드 목록(4단) 이미지 텍스트 배지형 셀표시 설정
    public static View createListCell(Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_grid_list_img_text_badge_col4, null, false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
                    HBComponentManager.getInstance().loadUrl(holder.data.optString("linkUrl1"));
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, opt, 0, 0, 0, 0, 0);
        // The color string is stored in the holder's extra field and is not read in this class.
        cellHolder.extraString2 = "#8f877f";
        convertView.setTag(cellHolder);

        return convertView;
    }

    public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.photo);
        niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());

        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(opt.optString("title1"));

        // The badge shows only when countIcon is non-empty and is not the string "0". For example,
        // "3" shows the badge, while "0" or a missing key hides it.
        if (!StringUtils.isEmpty(opt.optString("countIcon")) && !"0".equals(opt.optString("countIcon"))) {
            // tv is reused for the badge view once the title has been set.
            tv = (TextView) convertView.findViewById(R.id.countIcon);
            tv.setText(opt.optString("countIcon"));

            convertView.findViewById(R.id.countIcon).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.countIcon).setVisibility(View.GONE);
        }

        // The background is set on every bind, which overrides whatever the layout or an earlier
        // bind applied.
        convertView.setBackgroundColor(Color.parseColor("#968e86"));
    }
}
