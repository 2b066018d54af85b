/*
 * Builds a grid cell with a square thumbnail and optional rank and text badges. createListCell
 * inflates the layout, wires a click that opens linkUrl1 from the tagged CellHolder, and sizes the
 * thum image once. updateListCell sets the design, loads imageUrl1 through the shared Volley image
 * loader, toggles the two badges, and calls two PuiUtil info helpers. Each badge gets an explicit
 * GONE or VISIBLE on every bind, so a reused view does not keep an earlier item's badge state.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiProductGrid_NowDelivery_Col3 {
    public static View createListCell(Context context, JSONObject jsonObject, CellCreator.OnCellClickListener onCellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_grid_nowdelivery_col3, null, false);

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

        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.thum);
        // Both values are converted with the same display density, so the factor cancels. The size
        // is screenWidth * 104 / 360, so a 1080 px screen gives 312 px.
        float original = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(float)360, context.getResources().getDisplayMetrics());
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(float)104, context.getResources().getDisplayMetrics());
        niv.getLayoutParams().width = (int) ((float)FlexScreen.getInstance().getScreenWidth() * width / original);
        // Width and height use the same formula, which keeps the thumbnail square.
        niv.getLayoutParams().height = (int) ((float)FlexScreen.getInstance().getScreenWidth() * width / original);

        return convertView;
    }


    public static void updateListCell(Context context, JSONObject jsonObject, View convertView, int position) {
        PuiUtil.setPuiDesignForCell(context, convertView, jsonObject);

        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.thum);
        // The default drawable is shown until the network image is set.
        niv.setDefaultImageResId(R.drawable.product_item_top_shadow);
        niv.setImageUrl(jsonObject.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());

        TextView tagRank = (TextView) convertView.findViewById(R.id.img_ranking_text);

        // optString returns an empty string for a missing key, so an absent tagRank hides the
        // badge just as an empty one does.
        if("".equals(jsonObject.optString("tagRank"))) {
            tagRank.setVisibility(View.GONE);
        }else{
            tagRank.setText(jsonObject.optString("tagRank"));
            tagRank.setVisibility(View.VISIBLE);
        }

        TextView tagText = (TextView) convertView.findViewById(R.id.img_text);

        // The same rule applies to tagText: a missing or empty value hides the text badge.
        if("".equals(jsonObject.optString("tagText"))) {
            tagText.setVisibility(View.GONE);
        }else{
            tagText.setText(jsonObject.optString("tagText"));
            tagText.setVisibility(View.VISIBLE);
        }

        PuiUtil.setPuiInfoD07(context, convertView, jsonObject);

        PuiUtil.setPuiInfoRelF01(context, convertView, jsonObject);

    }
}
