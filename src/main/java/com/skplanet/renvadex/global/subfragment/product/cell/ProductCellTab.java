/*
 * Builds and rebinds the product page's tab bar of detail, review, Q&A and seller tabs, plus a
 * fifth tab for non-rental products. createListCell picks the four-tab layout when rentalPrdYn is
 * Y and the five-tab layout otherwise, tags each label with its index and shares one click
 * listener among them. A click stores the index as selectedTabIndex in the holder's JSON and
 * reports it to cellClickListener. updateListCell replaces the holder's JSON with cellData,
 * reselects the stored tab through setSelectedIndex and fills the review and Q&A counts. Both
 * steps rely on the CellHolder tag set at the end of createListCell.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellTab {

	public static View createListCell(Context context, final JSONObject data, final Object cellData, final CellCreator.OnCellClickListener cellClickListener) {
		
		View vv = null;
		if("Y".equals(data.optString("rentalPrdYn"))) {
			
			vv = LayoutInflater.from(context).inflate(R.layout.product_cell_tab, null);
		} else {
			
			vv = LayoutInflater.from(context).inflate(R.layout.product_cell_tab_2, null);
		}
		
		final View convertView = vv;
		
		View.OnClickListener onClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					
					CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
					// Tags are the indexes 0 to 4 set below. Only 0 to 3 send a Log20 event, so
					// the fifth tab reaches the listener without a log entry.
					Integer index = (Integer) v.getTag();
					
					if(index == 0) {
						
						GAOnClickListener.onClick(v, new Log20("click.tab.detail", 7, data.optString("prdNo")));
					} else if(index == 1) {
						
						GAOnClickListener.onClick(v, new Log20("click.tab.review", 7, data.optString("prdNo")));
					} else if(index == 2) {
						
						GAOnClickListener.onClick(v, new Log20("click.tab.qna", 7, data.optString("prdNo")));
					} else if(index == 3) {
						
						GAOnClickListener.onClick(v, new Log20("click.tab.seller_info", 7, data.optString("prdNo")));
					}
					
					// The index is written into the holder's JSON before the listener runs, so the
					// next updateListCell reselects this tab from cellData.
					holder.data.put("selectedTabIndex", index);
					cellClickListener.onClick(holder, 1, index);
				} catch (Exception e) {
					
					Trace.e("ProductCellTab", e);
				}
			}
		};
		convertView.findViewById(R.id.product_tab_label_1).setOnClickListener(onClick);
		convertView.findViewById(R.id.product_tab_label_1).setTag(0);

		convertView.findViewById(R.id.product_tab_label_2).setOnClickListener(onClick);
		convertView.findViewById(R.id.product_tab_label_2).setTag(1);
		
		convertView.findViewById(R.id.product_tab_label_3).setOnClickListener(onClick);
		convertView.findViewById(R.id.product_tab_label_3).setTag(2);
		
		convertView.findViewById(R.id.product_tab_label_4).setOnClickListener(onClick);
		convertView.findViewById(R.id.product_tab_label_4).setTag(3);
		
		if (!"Y".equals(data.optString("rentalPrdYn"))) {
			convertView.findViewById(R.id.product_tab_label_5).setOnClickListener(onClick);
			convertView.findViewById(R.id.product_tab_label_5).setTag(4);
		}

		convertView.setTag(new CellCreator.CellHolder(convertView, (JSONObject) cellData, 0, 0, 0, 0, 0));
		
		return convertView;
	}
	
	public static void updateListCell(Context context, final JSONObject data, final Object cellData, View convertView, int position, final CellCreator.OnCellClickListener cellClickListener) {

		CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		holder.position = position;
		// holder.data now points at cellData, so selectedTabIndex is read from and written to the
		// current row's object. A missing value reads as 0, which selects the first tab.
		holder.data = (JSONObject) cellData;
		
		try {
			
			int selectedIndex = holder.data.optInt("selectedTabIndex");
			setSelectedIndex(selectedIndex, convertView);
			
			// The review total adds prdReviewPost.totalCount and, when it is displayed, the tour
			// review count: 40 and "15" give 55. If the tour count does not parse, the inner catch
			// keeps the first figure.
			int total = 0;
			
			if (data.has("prdReviewPost")) {
				
				total = data.optJSONObject("prdReviewPost").optInt("totalCount", 0);
			}
			
			try {
				
				if(data.has("tourInfo")) {
					
					JSONObject tripAdvisorData = data.optJSONObject("tourInfo").optJSONObject("tripAdvisor");					
					
					if ("Y".equals(tripAdvisorData.optString("tripAdvisorReviewDisplayYn"))) {

						total = total + Integer.parseInt(tripAdvisorData.optString("tripAdvisorReviewCount"));
					}
				}
			} catch (Exception e) {
				
				Trace.e("ProductCellTab", e);
			}
			// Zero shows no count and 100000 or more shows 99,999+, so a total of 123456 displays
			// as 99,999+.
			if (total == 0) {
				
				((TextView)convertView.findViewById(R.id.product_tab_review_count)).setText("");
			} else if(total >= 100000) {

				((TextView)convertView.findViewById(R.id.product_tab_review_count)).setText("99,999+");
			} else {	
			
				((TextView)convertView.findViewById(R.id.product_tab_review_count)).setText(CellCreator.commaInEvery3Digit(String.valueOf(total)));
			}

			// The Q&A totalCount is compared as the string "0". A value that does not parse as an
			// integer throws, and the outer catch then skips all the visibility settings below.
			if("0".equals(data.optJSONObject("prdQna").optString("totalCount"))) {

				((TextView)convertView.findViewById(R.id.product_tab_qna_count)).setText("");
			} else if (Integer.parseInt(data.optJSONObject("prdQna").optString("totalCount")) >= 100000) {

				((TextView)convertView.findViewById(R.id.product_tab_qna_count)).setText("99,999+");
			} else {
				
				((TextView)convertView.findViewById(R.id.product_tab_qna_count)).setText(CellCreator.commaInEvery3Digit(data.optJSONObject("prdQna").optString("totalCount")));
			}
			
			if ("N".equals(data.optString("reviewPostDispYN"))) {
				
				convertView.findViewById(R.id.product_tab_review_count).setVisibility(View.GONE);
			} else {
				
				convertView.findViewById(R.id.product_tab_review_count).setVisibility(View.VISIBLE);
			}
			
			// Type 29 shows tab 5 in place of tab 4, and type 30 relabels label 4. Other types
			// show tab 4 and hide tab 5 only on the non-rental layout.
			if("29".equals(data.optString("prdTypCd"))) {
				
				convertView.findViewById(R.id.product_tab_5).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.product_tab_4).setVisibility(View.GONE);
				convertView.findViewById(R.id.product_tab_seller_divider).setVisibility(View.INVISIBLE);
			} else if("30".equals(data.optString("prdTypCd"))) {
				
				((TextView)convertView.findViewById(R.id.product_tab_label_4)).setText("판매정보");
				convertView.findViewById(R.id.product_tab_seller_divider).setVisibility(View.INVISIBLE);
			} else {
				
				if (!"Y".equals(holder.data.optString("rentalPrdYn"))) {
					convertView.findViewById(R.id.product_tab_5).setVisibility(View.GONE);
				}
				
				convertView.findViewById(R.id.product_tab_4).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			
			Trace.e("ProductCellTab", e);
		}
	}
	
	/**
	 * Selects exactly the tab at index and clears the others. An index beyond the list, such as 4
	 * on the four-tab rental layout, leaves none selected. The index is also stored in the
	 * holder's JSON, which must be non-null.
	 */
	public static void setSelectedIndex(int index, View convertView) {
		
		CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		try {
			
			holder.data.put("selectedTabIndex", index);
		} catch (Exception e) {
			
			Trace.e("ProductCellTab", e);
		}
		
		int[] tabIds = new int[]{R.id.product_tab_1, R.id.product_tab_2, R.id.product_tab_3, R.id.product_tab_4, R.id.product_tab_5};
		if ("Y".equals(holder.data.optString("rentalPrdYn"))) {
			
			tabIds = new int[]{R.id.product_tab_1, R.id.product_tab_2, R.id.product_tab_3, R.id.product_tab_4};
		}
		
		for (int i = 0; i < tabIds.length; i++) {

			if(i == index) {
				
				convertView.findViewById(tabIds[i]).setSelected(true);
			} else {
				
				convertView.findViewById(tabIds[i]).setSelected(false);
			}
		}
	}
}
