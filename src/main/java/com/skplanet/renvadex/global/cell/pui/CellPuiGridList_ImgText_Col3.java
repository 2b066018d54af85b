/*
 * Builds and binds a three-column grid item with an image and a title. createListCell inflates the
 * layout, registers a click that opens linkUrl1 from the holder on the view's tag, and sets the
 * placeholder image. updateListCell loads the image and uses the title both as the label text and
 * as the image's content description.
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

public class CellPuiGridList_ImgText_Col3 {

    // 그리드 목록(3단) 이미지 텍스트형 셀표시 설정
    public static View createListCell(Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_grid_list_img_text_col3, null, false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
                    HBComponentManager.getInstance().loadUri(holder.data.optString("linkUrl1"));
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        // The placeholder is set once at creation. On a reused view, later setImageUrl calls show
        // it until each new image arrives.
        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.photo);
        niv.setDefaultImageResId(R.drawable.default_image);

        return convertView;
    }

    public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.photo);
        niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
        // Accessibility services read the title for the image. An absent title1 leaves the
        // description empty.
        niv.setContentDescription(opt.optString("title1"));

        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(opt.optString("title1"));
    }
}
