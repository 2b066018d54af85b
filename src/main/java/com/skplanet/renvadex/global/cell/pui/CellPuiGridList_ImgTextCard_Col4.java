/*
 * Builds and binds a four-column card grid item with a square image and a title. createListCell
 * inflates the layout, registers a click that opens linkUrl1 from the holder on the view's tag,
 * attaches that holder and scales both the card height and the image to the screen width.
 * updateListCell only fills the image and title. All sizing happens once at creation, so a view
 * reused across binds keeps its first measurements.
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

public class CellPuiGridList_ImgTextCard_Col4 {
    public static View createListCell(Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_grid_list_img_text_card_col4, null, false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAOnClickListener.onClick(v);
                    CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                    HBComponentManager.getInstance().loadUri(holder.data.optString("linkUrl1"));
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.photo);
        // The default drawable fills the photo until a Volley load completes.
        niv.setDefaultImageResId(R.drawable.default_image);

        CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(convertView, opt, 0, 0, 0, 0, 0);
        cellHolder.extraInt1 = 13;
        convertView.setTag(cellHolder);

        // The card height follows a 360:92 ratio of the screen width: a 1080 px screen gives 1080
        // * 92 / 360 = 276 px. Both dp values go through the same density, so only their ratio
        // matters.
        View layout = convertView.findViewById(R.id.layout);
        float orgWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 360, context.getResources().getDisplayMetrics());
        float orgHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 92, context.getResources().getDisplayMetrics());
        layout.getLayoutParams().height = (int)(FlexScreen.getInstance().getScreenWidth() * orgHeight / orgWidth);

        // orgHeight is reused for the image side against the same 360 dp base. The photo becomes a
        // square of 1080 * 48 / 360 = 144 px on a 1080 px screen.
        orgHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 48, context.getResources().getDisplayMetrics());
        int imgSize = (int)(FlexScreen.getInstance().getScreenWidth() * orgHeight / orgWidth);
        niv.getLayoutParams().width = imgSize;
        niv.getLayoutParams().height = imgSize;

        return convertView;
    }

    public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.photo);
        TextView tv = (TextView) convertView.findViewById(R.id.title);

        niv.setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
        tv.setText(opt.optString("title1"));
    }
}
