/*
 * Builds a row of up to five image-and-text tabs from the "list" array of the cell's JSON.
 * createListCell only inflates the layout, and updateListCell fills one slot per list entry,
 * hiding any slot past the end of the array. Each filled slot is tagged with a CellHolder that
 * carries its own entry, and its click handler reads that tag back to open the entry's "linkUrl1".
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * 이미지 + Text (3단, 탭)
 *
 */
public class CellPuiTabs_ImgText_Col3_NoBg {
	/**
	 * Slot container ids in display order; the array length caps the tabs at five, so list entries
	 * past the fifth are never shown.
	 */
	private static final int[] resId = {
		R.id.item1_layout,
		R.id.item2_layout,
		R.id.item3_layout,
		R.id.item4_layout,
		R.id.item5_layout
	};

	public static View createListCell(Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
		return LayoutInflater.from(context).inflate(R.layout.cell_pui_tabs_img_text_col3_no_bg, null, false);
	}

	public static void updateListCell(Context context, JSONObject opt, View convertView, int position) {

		PuiUtil.setPuiDesignForCell(context, convertView, opt);
		JSONArray items = opt.optJSONArray("list");
		// A missing "list" becomes an empty array, so the loop hides every slot instead of failing
		// on null.
		if (items == null) {
			items = new JSONArray();
		}

		for (int i = 0 ; i < resId.length ; i++) {
			View curView = convertView.findViewById(resId[i]);

			if (i < items.length()) {
				View itemView = curView.findViewById(R.id.data_layout);

				NetworkImageView niv = (NetworkImageView) itemView.findViewById(R.id.image);
				// optString returns "" for an absent key, so a missing or empty "imageUrl1" hides
				// the image and leaves a text-only tab.
				if(!"".equals(items.optJSONObject(i).optString("imageUrl1"))){
					niv.setDefaultImageResId(R.drawable.default_image);
					niv.setImageUrl(items.optJSONObject(i).optString("imageUrl1"), VolleyInstance.getInstance().getImageLoader());
					niv.setVisibility(View.VISIBLE);
				}else {
					niv.setVisibility(View.GONE);
				}

				TextView textView = (TextView) itemView.findViewById(R.id.text);
				textView.setText(items.optJSONObject(i).optString("title1"));
				
				// The tag holds this entry so the shared-style listener below opens the link of
				// whatever entry the view shows at click time, even after the view is rebound.
				itemView.setTag(new CellCreator.CellHolder(convertView, items.optJSONObject(i), 0, 0, 0, 0, 0));
				itemView.setOnClickListener(new View.OnClickListener() {
					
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

				View leftLine = itemView.findViewById(R.id.left_line);
				// The first tab gets no left divider; every later tab shows one to separate it
				// from its left neighbour.
				if (i == 0) {
					leftLine.setVisibility(View.GONE);
				} else {
					leftLine.setVisibility(View.VISIBLE);
				}


				curView.setVisibility(View.VISIBLE);
			} else {
				// For example, with three entries, slots four and five are hidden.
				curView.setVisibility(View.GONE);
			}
		}
	}
}
