/*
 * Builds the like and share buttons of a product page. createListCell attaches one shared click
 * listener to both layouts. updateListCell must run afterwards, because it stores the CellHolder
 * as each layout's tag and the listener reads that tag to report the click. updateListCell also
 * sets the like icon's selected state, its accessibility text and the like count from the prdLike
 * object, and showIndicatorLike shows a bubble over the like button and hands it to an animation
 * helper.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.subfragment.product.LikeFadeAnimationForView2;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellPrdLikeShare {
	public static View createListCell(Context context, JSONObject data, Object cellData, final CellCreator.OnCellClickListener cellClickListener) {
		View cellView = LayoutInflater.from(context).inflate(R.layout.product_cell_prd_like_share, null);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Before the first updateListCell the layouts carry no tag, so holder is null
					// then.
					CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					if(v.getId() == R.id.like_layout) {
						// The tracking event carries the product number from the data captured at
						// creation, not from later updates.
						GAOnClickListener.onClick(v, new Log20("click.atf.like", 7, data.optString("prdNo")));
						// Both buttons send event code 32 to the cell listener and are told apart
						// by the last argument: 0 for like, 2 for share.
						cellClickListener.onClick(holder, 32, 0);
					}else if(v.getId() == R.id.share_layout) {
						GAOnClickListener.onClick(v, new Log20("click.atf.share", 7, data.optString("prdNo")));
						cellClickListener.onClick(holder, 32, 2);
					}
				}catch(Exception e){
					Trace.e("ProductCellPrdLikeShare", e);
				}
			}
		};
		cellView.findViewById(R.id.like_layout).setOnClickListener(onClickListener);
		cellView.findViewById(R.id.share_layout).setOnClickListener(onClickListener);
		cellView.setTag(new CellCreator.CellHolder(cellView, (JSONObject) cellData, 0, 0, 0, 0, 0));

		return cellView;
	}

	public static void updateListCell(Context context, JSONObject data, Object cellData, View cellView, int position, CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder) cellView.getTag();
		holder.position = position;
		holder.data = (JSONObject) cellData;

		cellView.findViewById(R.id.like_layout).setTag(holder);
		cellView.findViewById(R.id.share_layout).setTag(holder);

		JSONObject json = data.optJSONObject("prdLike");
		// Checking has first keeps the null json from being dereferenced when prdLike is missing.
		// A likeYn of "Y" in any letter case marks the icon selected and switches its content
		// description to the other of its two fixed texts.
		if(data.has("prdLike") && "Y".equalsIgnoreCase(json.optString("likeYn"))) {
			cellView.findViewById(R.id.like_icon).setSelected(true);
			cellView.findViewById(R.id.like_icon).setContentDescription("좋아요 상품 등록을 해제합니다.");
		} else {
			cellView.findViewById(R.id.like_icon).setSelected(false);
			cellView.findViewById(R.id.like_icon).setContentDescription("좋아요 상품으로 등록합니다.");
		}
		
		// The count is hidden when prdLike is missing or likeCnt is "0" or empty; any other
		// string, such as "12", is shown as given.
		if(json == null || "0".equals(json.optString("likeCnt")) || "".equals(json.optString("likeCnt"))) {
			cellView.findViewById(R.id.like_count_text).setVisibility(View.GONE);
		} else {
			cellView.findViewById(R.id.like_count_text).setVisibility(View.VISIBLE);
			TextView likeCnt = ((TextView) cellView.findViewById(R.id.like_count_text));
			likeCnt.setText(json.optString("likeCnt"));
		}
	}

	public static void showIndicatorLike(View view) {
		try {
            view.findViewById(R.id.like_bubble).setVisibility(View.VISIBLE);
            LikeFadeAnimationForView2.move(view.findViewById(R.id.like_bubble));
		} catch (Exception e) {
            Trace.e("ProductCellPrdLikeShare", e);
		}
	}
}
