/*
 * Shows a row of up to five text tab buttons from the "list" array, hiding the whole row when the
 * list is missing or empty. Each slot shows its title, a red box when selected and a new icon when
 * flagged. Clicking a slot logs it and then either swaps the carrier through
 * PuiUtil.replaceCarrier, when the entry has a "replaceUrl", or loads its "linkUrl1". The replace
 * path reads the adapter from convertView's own tag, which this class never sets, so that tag must
 * already be a CellHolder.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * 텍스트 (3단, 탭)
 *
 */
public class CellPuiTabs_RedBoxBtn_Col3 {

	/**
	 * Slot ids in display order; five slots cap the tabs shown, and extra entries are ignored.
	 */
	private static final int[] resId = {
		R.id.item1_layout,
		R.id.item2_layout,
		R.id.item3_layout,
		R.id.item4_layout,
		R.id.item5_layout
	};

	public static View createListCell(final Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_tabs_red_box_btn_col3, null, false);

		return convertView;
	}

 	public static void updateListCell(final Context context, JSONObject opt, final View convertView, int position) {

		PuiUtil.setPuiDesignForCell(context, convertView, opt);

		final JSONArray items = opt.optJSONArray("list");
 		// A null or empty list hides root_layout entirely rather than showing a row of empty
 		// slots.
 		if(items != null && items.length() > 0) {
			convertView.findViewById(R.id.root_layout).setVisibility(View.VISIBLE);

			for (int i = 0; i < resId.length; i++) {
				View curView = convertView.findViewById(resId[i]);
				if (i < items.length()) {
					View itemView = curView.findViewById(R.id.data_layout);

					View leftLine = itemView.findViewById(R.id.left_line);
					View iconNew = itemView.findViewById(R.id.icon_new);

					TouchEffectTextView titleTextView = (TouchEffectTextView) itemView.findViewById(R.id.title);
					titleTextView.setText(items.optJSONObject(i).optString("title1"));
					
					
					// Both the item view and the title are marked selected.
					if( "Y".equals(  items.optJSONObject(i).optString("selectedYN")  ) ) {	// 이 경우 빨간색으로 색깔을 칠한다
						itemView.setSelected(true);
						titleTextView.setSelected(true);
						titleTextView.setBackgroundResource(R.drawable.tab_red_box_selected);
					} else {
						itemView.setSelected(false);
						titleTextView.setSelected(false);
						// Resource 0 clears the background, so a recycled slot loses a red box
						// from an earlier selected entry.
						titleTextView.setBackgroundResource(0x0);
					}

					//isNew Y is NEW
					if( "Y".equals(  items.optJSONObject(i).optString("isNew")  ) ) {
						// Only the exact value "Y" in "isNew" shows the icon; any other value, or
						// none, hides it.
						iconNew.setVisibility(View.VISIBLE);
					}else{
						iconNew.setVisibility(View.GONE);
					}
					// A final copy of the loop index lets the click handler pass the slot index to
					// the log.
					final int findex = i;
					itemView.setTag(new CellCreator.CellHolder(convertView, items.optJSONObject(i), 0, 0, 0, 0, 0));
					itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
								// The log record gets the entry data, holder.position and the slot
								// index, in that order.
								GAOnClickListener.onClick(v, new Log20(holder.data, holder.position, findex));

								/**
								 * replaceUrl 이 있으면 캐리어를 교체하고, 없으면 linkUrl1 로 이동한다
								 */
								if( !TextUtils.isEmpty(holder.data.optString("replaceUrl")) ){
									// The adapter comes from the cell's tag on convertView, while
									// the entry data comes from the per-slot tag.
									PuiUtil.replaceCarrier(context, ((CellCreator.CellHolder) convertView.getTag()).adapter, convertView, holder.data, false);
								} else {
									HBComponentManager.getInstance().loadUri(holder.data.optString("linkUrl1"));
								}
							} catch (Exception e) {
								Trace.e(e);
							}
						}
					});
					// In this layout only the first tab shows a left line; all others hide it.
					if (i == 0) {
						leftLine.setVisibility(View.VISIBLE);
					} else {
						leftLine.setVisibility(View.GONE);
					}
					curView.setVisibility(View.VISIBLE);
				} else {
					curView.setVisibility(View.GONE);
				}
			}

		}else{
			convertView.findViewById(R.id.root_layout).setVisibility(View.GONE);
		}
	}
}
