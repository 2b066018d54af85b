/*
 * Builds and binds a scrolling theme-category cell with one image and one title. createListCell
 * only inflates the layout and attaches a holder with fixed extra values; it adds no click
 * handling. updateListCell fills the photo and title from the opt it is given on each bind.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

public class CellPuiContentsScroll_ThemeCategory {

    // 콘텐츠 스크롤형 테마(기획전) 카테고리 셀표시 설정
    public static View createListCell(Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_contents_scroll_theme_category, null, false);

        // The holder carries opt plus a color string and an int in its extra fields. Nothing in
        // this class reads them back.
        CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, opt, 0, 0, 0, 0, 0);
        cellHolder.extraString1 = "#ffffff";
        cellHolder.extraInt1 = 12;
        convertView.setTag(cellHolder);

        return convertView;
    }

    public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.photo);
        TextView tv = (TextView) convertView.findViewById(R.id.title);

        // An absent imageUrl1 or title1 becomes an empty string through optString.
        niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
        tv.setText(opt.optString("title1"));
    }
}
