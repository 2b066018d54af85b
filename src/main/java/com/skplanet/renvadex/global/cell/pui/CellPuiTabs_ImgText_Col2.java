/*
 * Shows one image-and-title tab in a two-column grid and opens linkUrl1 when tapped.
 * createListCell inflates the layout and attaches a click handler that reads the data from the
 * view's CellHolder tag, which this file does not set. updateListCell shows the image only when
 * the item has imageUrl1 and always sets the title.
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

public class CellPuiTabs_ImgText_Col2 {

    public static View createListCell(Context context, JSONObject data,
                                      CellCreator.OnCellClickListener onCellClickListener) {

    	//==============================================
    	//	==    이미지+타이틀     ==
    	//	 (이미지)    (이미지)
    	//	 (타이틀)     (타이틀)
    	//==============================================

    	View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_tabs_img_text_col2, null, false);
    	// The tag is read at click time, so the link opened comes from whatever data the holder
    	// carries then. A missing tag fails inside the try block and is only logged.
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

    public static void updateListCell(final Context context, JSONObject data, final View convertView, final int position) {

		// has checks only that the key is present, so an empty imageUrl1 still shows the image
		// view. A missing key hides it, which keeps a reused view from showing an earlier picture.
		if(data.has("imageUrl1")) {

			((NetworkImageView) convertView.findViewById(R.id.img)).setImageUrl(data.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
			convertView.findViewById(R.id.img).setVisibility(View.VISIBLE);

		} else {
			convertView.findViewById(R.id.img).setVisibility(View.GONE);
		}

		((TextView)convertView.findViewById(R.id.text)).setText(data.optString("title1"));
    }
}
