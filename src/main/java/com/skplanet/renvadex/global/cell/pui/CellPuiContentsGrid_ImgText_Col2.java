/*
 * Builds and binds a two-column content grid cell that shows one image and one title from a JSON
 * object. createListCell inflates the layout once, registers a click that opens linkUrl1, attaches
 * a holder built from opt as the view's tag and sizes the photo to the screen width.
 * updateListCell then fills the image and title on each bind. The click reads its link from the
 * holder's data, which updateListCell never changes, so the link comes from the opt given at
 * creation.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiContentsGrid_ImgText_Col2 {

    // 콘텐츠 그리드형(2단) 이미지형 셀표시 설정
    public static View createListCell(Context context, final JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_contents_grid_img_text_col2, null, false);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    // The tag is attached further down in createListCell and read back here at
                    // click time. Any failure in this block, including a missing tag, is caught
                    // and logged, so the tap does not crash.
                    CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                    HBComponentManager.getInstance().loadUri(holder.data.optString("linkUrl1"));
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.photo);
        niv.setDefaultImageResId(R.drawable.default_image);

        // The holder wraps the view and opt with five zero ints. extraInt1 is set on it, but
        // nothing in this class reads it back.
        CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, opt, 0, 0, 0, 0, 0);
        cellHolder.extraInt1 = 12;
        convertView.setTag(cellHolder);

        // Keeps the photo at a 360:90 ratio of the screen width. Both dp values use the same
        // density, so only their ratio matters: a 1080 px wide screen gives 1080 * 90 / 360 = 270
        // px.
        float orgWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 360, context.getResources().getDisplayMetrics());
        float orgHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 90, context.getResources().getDisplayMetrics());
        niv.getLayoutParams().height = (int)(FlexScreen.getInstance().getScreenWidth() * orgHeight / orgWidth);

        return convertView;
    }

    public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.photo);
        TextView tv = (TextView) convertView.findViewById(R.id.title);

        // The values come from the opt passed to this call. A missing key becomes an empty string
        // through optString.
        niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
        tv.setText(opt.optString("title1"));
    }
}
