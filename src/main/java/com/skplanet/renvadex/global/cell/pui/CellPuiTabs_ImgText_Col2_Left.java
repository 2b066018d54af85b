/*
 * Shows one tab with the image on the left and the title beside it, and opens linkUrl1 when
 * tapped. createListCell inflates the layout and attaches a click handler that takes the data from
 * the view's CellHolder tag, which must be set outside this file. updateListCell shows or hides
 * the image depending on whether imageUrl1 is present and always sets the title.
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

public class CellPuiTabs_ImgText_Col2_Left {

    public static View createListCell(Context context, JSONObject data,
                                      CellCreator.OnCellClickListener onCellClickListener) {

    	//==============================================
    	//	==    이미지+텍스트     ==
    	//	 (이미지)   타이틀
    	//  (이미지)   타이틀
    	//==============================================

    	View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_tabs_img_text_col2_left, null, false);
		// The holder is read when the tap happens, so the link opened follows the data most
		// recently attached to the view. A missing tag fails inside the try block and is only
		// logged.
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

		// Only the key's presence is checked: an empty imageUrl1 keeps the image visible, while a
		// missing key hides it on a reused view.
		if(data.has("imageUrl1")) {

			((NetworkImageView) convertView.findViewById(R.id.img)).setImageUrl(data.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
			convertView.findViewById(R.id.img).setVisibility(View.VISIBLE);

		} else {
			convertView.findViewById(R.id.img).setVisibility(View.GONE);
		}

		((TextView)convertView.findViewById(R.id.text)).setText(data.optString("title1"));
    }
    

}
