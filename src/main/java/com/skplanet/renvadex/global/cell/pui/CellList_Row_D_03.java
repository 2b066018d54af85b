/*
 * Row cell that shows an optional icon and a title, and opens the row's linkUrl1 when tapped.
 * createListCell only inflates the layout and wires the click; updateListCell binds each JSON
 * item.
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

public class CellList_Row_D_03 {
	public static View createListCell(Context context, JSONObject opt, CellCreator.OnCellClickListener cellClickListener) {
		View convertView =  LayoutInflater.from(context).inflate(R.layout.cell_pui_list_row, null, false);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view is reported to GAOnClickListener before the link is read from the
				// CellHolder on the clicked view's tag. A missing tag is logged and nothing opens.
				try {
					GAOnClickListener.onClick(v);
					CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					HBComponentManager.getInstance().loadUrl( holder.data.optString("linkUrl1") );
				} catch(Exception e) {
					Trace.e(e);
				}
			}
		});
		
		return convertView;
	}
	
	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {
		// The icon is shown whenever the key imageUrl1 exists, even with an empty value. Without
		// the key the icon is GONE, so it takes no space.
		if (opt.has("imageUrl1")) {
            ((NetworkImageView)convertView.findViewById(R.id.icon)).setImageUrl(opt.optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
            convertView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
		} else {
            convertView.findViewById(R.id.icon).setVisibility(View.GONE);
		}
        
        ((TextView)convertView.findViewById(R.id.text)).setText(opt.optString("title1"));
	}
}
