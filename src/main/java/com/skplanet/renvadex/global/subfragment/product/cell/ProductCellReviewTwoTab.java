/*
 * Builds a two-button tab header that switches between the store's reviews and TripAdvisor
 * reviews. createListCell tags both buttons with the cell's CellHolder and forwards clicks to the
 * supplied listener with 9 and a tab value. updateListCell fills the button labels from
 * objAttribute and marks one button selected according to the Integer in viewType. The tab values
 * sent on click, 0 and 2, are the same values updateListCell branches on.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.toucheffect.TouchEffectLinearLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellReviewTwoTab {

	public static View createListCell(final Context context, JSONObject objAttribute, final Object viewType, final CellCreator.OnCellClickListener cellClickListener){
		
		View convertView = LayoutInflater.from(context).inflate(R.layout.com_e11st_prod_cell_review_two_tab, null);
		
		// Unlike the other review cells, the holder's data here is objAttribute.
		final CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, objAttribute, 0,0,0,0, 0);
		convertView.setTag(holder);
		
		// Both buttons carry the same holder, so a click handler can pass it straight to the
		// listener.
		convertView.findViewById(R.id.com_e11st_prod_filter_btn).setTag(convertView.getTag());
		convertView.findViewById(R.id.com_e11st_prod_filter_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					// The click is tracked before it is forwarded.
					GAOnClickListener.onClick(v);
					
					final CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
					// If cellClickListener is null, this call throws and the error is only logged.
					cellClickListener.onClick(holder, 9, 0);
				} catch(Exception e) {
					Trace.e("ProductCellReviewTwoTab", e);
				}
			}
		});
		
		
		convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn).setTag(convertView.getTag());
		convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					
					final CellCreator.CellHolder holder = (CellCreator.CellHolder)v.getTag();
					cellClickListener.onClick(holder, 9, 2);
				} catch(Exception e) {
					Trace.e("ProductCellReviewTwoTab", e);
				}
			}
		});
		
		
		return convertView;
	}
	
	
	
	public static void updateListCell(Context context, JSONObject objAttribute, Object viewType, View convertView, int position, final CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
		
		holder.position = position;
		holder.data = objAttribute;

		try {
			String reviewTotalCnt = "0";
			
			// Without prdReviewPost, or with a missing, empty or non-numeric totalCount, the
			// count is "0".
			if(objAttribute.has("prdReviewPost")) {
				reviewTotalCnt = String.valueOf(objAttribute.optJSONObject("prdReviewPost").optInt("totalCount", 0));
			}

			// Counts of 100000 or more get a fixed label, so 123456 shows "99,999+", while 4321
			// goes through commaInEvery3Digit.
			if(Integer.parseInt(reviewTotalCnt) >= 100000) {
				reviewTotalCnt = "99,999+";
			}
			else {
				reviewTotalCnt = CellCreator.commaInEvery3Digit(reviewTotalCnt);
			}
			
			// A reviewPostDispYN of "N" drops the count from the review label.
			if("N".equals(objAttribute.optString("reviewPostDispYN"))) {
				((TextView)convertView.findViewById(R.id.com_e11st_prod_filter_btn)).setText("리뷰");
			}
			else {
				((TextView)convertView.findViewById(R.id.com_e11st_prod_filter_btn)).setText("리뷰" + "(" + reviewTotalCnt +")");
			}
			
			// tourInfo.tripAdvisor is read without null checks. If either object is missing, the
			// call throws, the catch logs it, and the TripAdvisor button keeps the visibility it
			// had before.
			if("Y".equals(objAttribute.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorReviewDisplayYn"))) {
				String tripAdvisorReviewCount = objAttribute.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorReviewCount");
				// The count string is formatted as received, with no cap like the review count's.
				tripAdvisorReviewCount = CellCreator.commaInEvery3Digit(tripAdvisorReviewCount);
				((TextView)convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn_text)).setText("TripAdvisor" + "(" + tripAdvisorReviewCount +")");
				convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn).setVisibility(View.VISIBLE);
			}
			else {
				convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn).setVisibility(View.GONE);
			}
			
		} catch(Exception e) {
			Trace.e("ProductCellReviewTwoTab", e);
		}
		
		// This runs outside the try, so the selected tab is applied even when label binding
		// failed. viewType must be an Integer, and values other than 0 and 2 change no selection.
		if((Integer)viewType == 0) {
			((TextView)convertView.findViewById(R.id.com_e11st_prod_filter_btn)).setSelected(true);
			((TouchEffectLinearLayout)convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn)).setSelected(false);
			((TouchEffectLinearLayout)convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn)).setBackgroundResource(R.drawable.bt_button_wh_l);
			((TextView)convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn_text)).setTextColor(Color.parseColor("#666666"));
		}
		else if((Integer)viewType == 2) {
			((TextView)convertView.findViewById(R.id.com_e11st_prod_filter_btn)).setSelected(false);
			// Besides the selected state, the background and text colour are set explicitly for
			// the TripAdvisor button.
			convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn).setSelected(true);
			((TouchEffectLinearLayout)convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn)).setBackgroundResource(R.drawable.bt_button_bl_l);
			((TextView)convertView.findViewById(R.id.com_e11st_prod_tripadvisor_btn_text)).setTextColor(Color.parseColor("#ffffff"));
		}
	}
}
