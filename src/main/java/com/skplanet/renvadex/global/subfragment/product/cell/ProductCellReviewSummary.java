/*
 * Builds a review summary cell that shows the average score with stars and up to three category
 * slots, each with its highlighted item. All binding happens once in createListCell, from
 * objAttribute. updateListCell does nothing, so the view keeps the data it was created with.
 * Without a barList, the grid parts are hidden and the star block is centred.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.util.DisplayUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellReviewSummary {

	public static View createListCell(final Context context, JSONObject objAttribute, final Object viewType, final CellCreator.OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.com_e11st_prod_cell_review_summary, null);
		// The holder takes viewType as its data, while the displayed content comes from
		// objAttribute.
		final CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject)viewType, 0,0,0,0, 0);
		
		convertView.setTag(holder);
		
		

		try {
			String satisEvalStr = objAttribute.optString("satisEvalStr", "0.0");
			int pnt = 0;
			
			try{
				// Same scaling as the satisfaction cell: "4.0" gives 80, and an unparsable string
				// leaves 0 while the raw text is still shown.
				pnt = (int)(Double.parseDouble(satisEvalStr) * 20.0);
			}catch(Exception e){
				Trace.e("ProductCellReviewSummary", e);
			}
			
			
			final int[] LARGE_STAR_RES = {R.drawable.com_skplanet_global_star_h_2,
					R.drawable.com_skplanet_global_star_h_1,
					R.drawable.com_skplanet_global_star_h_0
			};
			int[] smallStar = {R.id.com_e11st_prod_review_tab_rating_star1,
					R.id.com_e11st_prod_review_tab_rating_star2,
					R.id.com_e11st_prod_review_tab_rating_star3,
					R.id.com_e11st_prod_review_tab_rating_star4,
					R.id.com_e11st_prod_review_tab_rating_star5
			};
			// pnt, the five star view ids and the three drawables go to
			// DisplayUtil.drawSatisfyStar.
			DisplayUtil.drawSatisfyStar(convertView, pnt, smallStar, LARGE_STAR_RES);
			((TextView)convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_point)).setText(satisEvalStr);
			
			JSONArray barArrays = objAttribute.optJSONArray("barList"); 
			if(barArrays != null && barArrays.length() > 0){
				convertView.findViewById(R.id.rating_grid_part_1).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.rating_grid_part_2).setVisibility(View.VISIBLE);
				// At most three levels fill the three grid slots, and extra entries are ignored.
				int barCount = Math.min(GRID_CONTENT_RESID.length, barArrays.length());
				for( int i = 0 ; i < barCount ; i ++){
					final View contentResView = convertView.findViewById(GRID_CONTENT_RESID[i]);
					contentResView.setVisibility(View.VISIBLE);
					JSONObject levelObj = barArrays.optJSONObject(i);
					JSONObject subAObj = null;
					JSONArray subAArrays = levelObj.optJSONArray("items");
					if(subAArrays != null && subAArrays.length() > 0){
						// Only bgColor is checked here, on at most three items, and the last item
						// with a non-empty bgColor becomes subAObj.
						int subACount = Math.min(GRID_CONTENT_RESID.length, subAArrays.length());
						for( int j = 0 ; j < subACount ; j ++){
							JSONObject innerObj = subAArrays.optJSONObject(j);
							if(innerObj.optString("bgColor").length() > 0){
								subAObj = innerObj;
							}
						}
						if(subAObj != null){
							contentResView.findViewById(R.id.com_e11st_prod_review_tab_rating_grid_layout).setVisibility(View.VISIBLE);
						 	TextView labelView = ((TextView)contentResView.findViewById(R.id.com_e11st_prod_cell_label));
						 	TextView sublabelView = ((TextView)contentResView.findViewById(R.id.com_e11st_prod_cell_sublabel));
						 	TextView percentView = ((TextView)contentResView.findViewById(R.id.com_e11st_prod_cell_percent));
						 	
						 	// Labels longer than three characters are cut: "ABCDE" shows "ABC".
						 	if(levelObj.optString("label").length() > 3){
						 		labelView.setText(levelObj.optString("label").substring(0,3));
						 	}else{
						 		labelView.setText(levelObj.optString("label"));
						 	}
						 	sublabelView.setText("\""+subAObj.optString("subLabelText")+"\"");
						 	// The number is shown without '%'.
						 	percentView.setText(String.valueOf(subAObj.optInt("subLabelPnt", 0)));
						}else{
							contentResView.findViewById(R.id.com_e11st_prod_review_tab_rating_grid_layout).setVisibility(View.GONE);
						}
					
					}
				}
			}else{
				convertView.findViewById(R.id.rating_grid_part_1).setVisibility(View.GONE);
				convertView.findViewById(R.id.rating_grid_part_2).setVisibility(View.GONE);
				LinearLayout centerMenuLayout = (LinearLayout)convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_star_layout);
				// With no bars, the star block is centred in place of sitting beside the grid.
				centerMenuLayout.setGravity(Gravity.CENTER);
			}
		} catch (Exception e) {
			// A failure partway leaves the parts already set, and the view is still returned.
			Trace.e("ProductCellReviewSummary", e);
		}
		
		return convertView;
	}
	
	private static final int[] GRID_CONTENT_RESID = {
		R.id.com_e11st_prod_review_tab_rating_grid_detail_A1,
		R.id.com_e11st_prod_review_tab_rating_grid_detail_A2,
		R.id.com_e11st_prod_review_tab_rating_grid_detail_A3
	};
	
	
	/**
	 * Empty, so binding a recycled view again does not refresh its content.
	 */
	public static void updateListCell(Context context, JSONObject objAttribute, Object viewType, View convertView, int position, final CellCreator.OnCellClickListener cellClickListener) {

	}
}
