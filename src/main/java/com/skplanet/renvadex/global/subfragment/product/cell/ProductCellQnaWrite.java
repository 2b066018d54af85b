/*
 * Builds the write-buttons row of the Q&A list: a question button that reports action code 6, and
 * a second button reporting action code 56, shown only when the preload switch is on and the
 * list's tocAgreeYn is not N. Both buttons carry the row's CellHolder as their tag, and their
 * click handlers read it back from the clicked view.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.toucheffect.TouchEffectFrameLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellQnaWrite {
	public static View createListCell(Context context, JSONObject listObject, Object listItemObject, final CellCreator.OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_qna_write, null);
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject)listItemObject, 0, 0, 0, 0, 0);

		convertView.setTag(holder);
		
		
		TouchEffectFrameLayout qnaView = ((TouchEffectFrameLayout)convertView.findViewById(R.id.fl_qna_write));
		TouchEffectFrameLayout tocView =  ((TouchEffectFrameLayout)convertView.findViewById(R.id.fl_toc_write));
		qnaView.setTag(holder);
		qnaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	GAOnClickListener.onClick(v);
				try {
					CellCreator.CellHolder holder =(CellCreator.CellHolder) v.getTag();
					cellClickListener.onClick(holder, 6, 0);
				} catch(Exception e) {
					Trace.e(e);
				}
			}
		});
		
		// A missing tocAgreeYn defaults to N, so the second button stays hidden unless the list
		// object explicitly allows it; this is decided once, at creation.
		if(!PreloadData.getInstance().is11TocSwitchOn() || "N".equals(listObject.optString("tocAgreeYn", "N"))) {
			((TouchEffectFrameLayout)convertView.findViewById(R.id.fl_toc_write)).setVisibility(View.GONE);

			try {
				// With the second button gone, the question button's margins are cleared so it
				// spans the row; the cast assumes a LinearLayout parent, and a failure is only
				// logged.
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)qnaView.getLayoutParams();
				param.setMargins(0, 0, 0, 0);
				qnaView.setLayoutParams(param);
			} catch(Exception e) {
				Trace.e(e);
			}
		} else {
			((TouchEffectFrameLayout)convertView.findViewById(R.id.fl_toc_write)).setVisibility(View.VISIBLE);
			tocView.setTag(holder);
			
			tocView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	GAOnClickListener.onClick(v);
					try {
						CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
						cellClickListener.onClick(holder, 56, 0);
					} catch(Exception e) {
						Trace.e(e);
					}
				}
			});
		}
		
		return convertView;
	}

	public static void updateListCell(Context context, JSONObject listObject, Object listItemObject, View convertView, int index, final CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		// Position is refreshed and both buttons re-tagged, but holder.data is never replaced
		// here, so clicks report the item given at creation.
		if(holder != null) {
			holder.position = index;
			convertView.findViewById(R.id.fl_qna_write).setTag(holder);
			convertView.findViewById(R.id.fl_toc_write).setTag(holder);
		}
	}
}
