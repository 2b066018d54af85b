/*
 * Builds a "more images" toggle row and keeps its label and arrow in step with a show/hide flag
 * held in the row's data under ProductCellSnapshotMoreHide. createListCell puts the image count to
 * show into the holder and wires the toggle, which reports each press to cellClickListener with
 * code 23 and then flips the flag. updateListCell redraws label and arrow from the same flag and
 * hides the whole row when ProductCellSnapshotNoMore is "Y" or the images array is empty.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.payment.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotMoreC {

	public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		
		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_product_snapshot_more_group_c, null);
		
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject)cellData, 0, 0, 0, 0, 0);
		
		JSONObject prdDescImage = (JSONObject) cellData;
		// This event is sent each time a cell is created, not on click.
		GATracker.sendClickEvent("이미지더보기노출", "이미지더보기노출");
		// Number of images to show, 10 when dispImgCnt is absent; it travels in the holder that
		// the toggle hands to cellClickListener.
		holder.extraInt1 = prdDescImage.optInt("dispImgCnt", 10);
		
		convertView.setTag(holder);
		
		convertView.findViewById(R.id.cell_more_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				
				try {
					// The holder is taken from the view's tag, so the listener receives whatever
					// object the tag holds at click time.
					CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
					TextView moreText = ((TextView)convertView.findViewById(R.id.text));
					ImageView moreIcon = ((ImageView)convertView.findViewById(R.id.arrow_image));
					// The listener runs before the flag is flipped, so it acts on the old state:
					// "Y" (expanded) folds the images (1), otherwise they expand (0). Label and
					// arrow then offer the opposite action, as updateListCell does for the flag.
					if("Y".equals(data.optString("ProductCellSnapshotMoreHide"))) {
						cellClickListener.onClick(holder, 23, 1);
						data.put("ProductCellSnapshotMoreHide", "N");
						moreText.setText("이미지 정보 더보기");
						moreIcon.setImageResource(R.drawable.b_08);
					} else {
						cellClickListener.onClick(holder, 23, 0);
						data.put("ProductCellSnapshotMoreHide", "Y");
						moreText.setText("이미지 정보 접기");
						moreIcon.setImageResource(R.drawable.b_05);
					}
				} catch (Exception e) {
					Trace.e("ProductCellSnapshotMore", e);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Runs on each rebind and only sets visibility, label and arrow; the flag itself changes only
	 * in the click handler.
	 */
	public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
		
		if ("Y".equals(data.optString("ProductCellSnapshotNoMore"))) {
			convertView.findViewById(R.id.product_detail_more).setVisibility(View.GONE);
			
		} else {
			convertView.findViewById(R.id.product_detail_more).setVisibility(View.VISIBLE);
			
			TextView moreText = ((TextView)convertView.findViewById(R.id.text));
			ImageView moreIcon = ((ImageView)convertView.findViewById(R.id.arrow_image));
			if("Y".equals(data.optString("ProductCellSnapshotMoreHide"))) {
				moreText.setText("이미지 정보 접기");
				moreIcon.setImageResource(R.drawable.b_05);
			} else {
				moreText.setText("이미지 정보 더보기");
				moreIcon.setImageResource(R.drawable.b_08);
			}
		}
		
		// Checked after the flag branch, so an empty image list hides the row even when
		// ProductCellSnapshotNoMore is not "Y".
		if(((JSONObject)cellData).optJSONArray("images").length() == 0) {
			convertView.findViewById(R.id.product_detail_more).setVisibility(View.GONE);
		}

	}
}
