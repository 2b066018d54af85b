/*
 * Shows a store-ranking card made of a title row with two clickable titles, a rank text and three
 * product thumbnails. createListCell wires the title click handlers and sizes each thumbnail as a
 * square derived from the screen width. updateListCell binds up to three entries of the items
 * array, draws the styled titles and the rank, and puts on each title the CellHolder that its
 * click handler reads back through getTag. A title tap can only open a link after updateListCell
 * has tagged that title.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiProduct_StoreRanking {
	
	public static final String TAG = CellPuiProduct_StoreRanking.class.getSimpleName();

	/**
	 * These are the ids of the three item slots. updateListCell indexes them from 0 to 2, so the
	 * array must keep at least three entries.
	 */
	private static int[] resId = { 
		R.id.item, 
		R.id.item_1, 
		R.id.item_2 
	};

	public static View createListCell(Context context, JSONObject data, CellCreator.OnCellClickListener onCellClickListener) {

		// ===============================
		// ## 스토어랭킹
		// | 타이틀              더보기 > |
		// | 1 | 2 | 3 |
		// ===============================

		View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_product_store_ranking, null, false);
		// The handler takes linkUrl1 from the CellHolder that updateListCell sets as this title's
		// tag. If the tag is absent, the failure is caught and only logged.
		convertView.findViewById(R.id.store_ranking_title_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					String linkUrl = holder.data.optString("linkUrl1");
					HBComponentManager.getInstance().loadUrl(linkUrl);
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});

		convertView.findViewById(R.id.store_ranking_title_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Works like the first title's handler, but opens linkUrl2 and passes -2 to
					// the tracker.
					GAOnClickListener.onClick(v, -2);
					CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
					String linkUrl = holder.data.optString("linkUrl2");
					HBComponentManager.getInstance().loadUrl(linkUrl);
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});

		// The dp paddings below are converted to pixels with the display metrics before they are
		// subtracted from this width.
		int widthDp = FlexScreen.getInstance().getScreenWidth();
		// 리스트 좌측 사이드 여백
		int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, context.getResources()
				.getDisplayMetrics());
		// 가운데 여백
		int centerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources()
				.getDisplayMetrics());
		// 우측 여백
		int rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources()
				.getDisplayMetrics());

		// 좌, 우 여백을 뺀 컨텐츠 너비
		int contentsWidth = widthDp - leftPadding - centerPadding;
		// Example at density 2 with a width of 1080: 96dp and 32dp become 192 and 64 px, the
		// contents are 1080-192-64=824, a third is 274 after integer division, and removing 32 px
		// of right padding leaves a 242 px square.
		int avgWidth = contentsWidth / 3;

		// 3등분 너비에서 우측 여백을 뺀 값
		int wRightMargin = avgWidth - rightPadding;

		// 아이템 이미지 크기
		for (int i : resId) {
			// Width and height get the same value, which makes each thumbnail square. The cast
			// assumes prd_img sits inside a LinearLayout.
			View item = convertView.findViewById(i);
			View icon = item.findViewById(R.id.prd_img);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) icon.getLayoutParams();
			param.width = wRightMargin;
			param.height = wRightMargin;
		}

		return convertView;
	}

	public static void updateListCell(final Context context, final JSONObject data, View convertView, final int position) {

		// The shared PUI design is applied before the try block, so it still runs when items is
		// missing.
		PuiUtil.setPuiDesignForCell(context, convertView, data);
		
		// getJSONArray throws when items is absent or not an array. That skips all the binding
		// below, including the titles and the rank, and the error is only logged.
		try {

			// items 리스트가 3개 미만일 수 있으므로 처리
			JSONArray items = data.getJSONArray("items");

			// The loop always visits three slots. Indexes past items.length() become INVISIBLE
			// rather than GONE, so they keep their space and the columns stay aligned.
			for (int i = 0; i < 3; i++) {

				View view = convertView.findViewById(resId[i]);


				// 이미지
				if (i < items.length()) {

					// The item is final so the click listener below captures it. A tap then
					// follows this item's linkUrl1, and an empty or missing link does nothing.
					final JSONObject item = items.getJSONObject(i);

					// getString throws if an item lacks imageUrl1, which stops the remaining slots
					// and the title setup.
					String image = item.getString("imageUrl1");
					NetworkImageView prdImg = (NetworkImageView) view.findViewById(R.id.prd_img);
					prdImg.setImageUrl(image, VolleyInstance.getInstance().getImageLoader());

					// --- 온클릭 리스너 ---
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String linkUrl = item.optString("linkUrl1");
							if (!TextUtils.isEmpty(linkUrl) ){
								HBComponentManager.getInstance().loadUrl(linkUrl);
							}
						}
					});
					PuiUtil.setPuiInfoD09(context, view, item);
					view.setVisibility(View.VISIBLE);

				} else {
					// The D09 helper gets an empty object for an unused slot instead of the data
					// of an earlier bind.
					PuiUtil.setPuiInfoD09(context, view, new JSONObject());
					view.setVisibility(View.INVISIBLE);
				}
			}
			
			TextView rankText = (TextView) convertView.findViewById(R.id.rank_text);
			TextView title1Text = (TextView) convertView.findViewById(R.id.store_ranking_title_1);
			TextView title2Text = (TextView) convertView.findViewById(R.id.store_ranking_title_2);
			
			if (title1Text != null){
				// For a title1 of "Best" the text becomes "Best >". Characters 0 to 4 are bold and
				// the last two, " >", are drawn in gray #bbbbbb.
				String title1 = data.optString("title1") + " >";
				Spannable spannable = new SpannableString(title1);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, title1.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#bbbbbb")), title1.length()-2, title1.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				title1Text.setText(spannable);
				// The first title's click handler reads this holder. It is rebuilt at every bind,
				// so it always carries the current data.
				title1Text.setTag(new CellCreator.CellHolder(convertView, data, 0, 0, 0, 0, 0));
			}
			if (title2Text != null) {
				String title2 = data.optString("title2");
				if (!TextUtils.isEmpty(title2) ) {
					title2Text.setText(title2);
					title2Text.setVisibility(View.VISIBLE);
					
				} else {
					// INVISIBLE keeps the second title's space in the row when title2 is empty.
					title2Text.setVisibility(View.INVISIBLE);
				}
				title2Text.setTag(new CellCreator.CellHolder(convertView, data, 0, 0, 0, 0, 0));
				
			}
			// A missing rank key yields an empty rank text.
			if (rankText != null){
				rankText.setText(data.optString("rank"));
			}

		} catch (JSONException e) {
			Trace.e(e);
		}		
	}
}
