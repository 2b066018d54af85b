/*
 * Builds and binds a product review satisfaction cell: an average score with stars and a rater
 * count, a per-score distribution list, and an expandable panel of per-category bars with one
 * highlighted item per category. createListCell inflates the layout once, stores a CellHolder as
 * the view tag and makes the detail bar an open/close toggle. updateListCell then fills that view
 * from the JSON passed as viewType. The two methods share state through the holder: extraInt1
 * records whether the panel is open, and extraInt2 records whether it has ever been opened, which
 * updateListCell reads to choose the progress-bar speed. A failure while building the lists is
 * logged and skips the rest of that bind.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.global.anim.MorphAnimation;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.view.CustomProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellReviewSatisfyB2 {

	
	public static View createListCell(final Context context, JSONObject objAttribute, final Object viewType, final CellCreator.OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.com_e11st_prod_cell_review_satisfy_b2, null);
		// The holder's data is the viewType JSON, and the same object is later read by
		// updateListCell.
		final CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject)viewType, 0,0,0,0, 0);
		
		// extraInt1 is the open flag (0 closed, 1 open); extraInt2 is set to 1 on the first open
		// and is only reset here, so a fresh cell starts collapsed.
		holder.extraInt1 = 0;
		holder.extraInt2 = 0;
		
		
		convertView.setTag(holder);
		
		// The panel and its divider start hidden to match extraInt1 == 0.
		convertView.findViewById(R.id.com_e11st_prod_review_tab_rates_list_layout).setVisibility(View.GONE);
		convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_line).setVisibility(View.GONE);
		
		// The holder is set on the bar itself, so the listener reads the toggle state through
		// v.getTag().
		convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_detail_bar).setTag(holder);
		convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_detail_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					CellCreator.CellHolder pholder = (CellCreator.CellHolder)v.getTag();
					ImageView imgViewIcon = (ImageView)v.findViewById(R.id.com_e11st_prod_review_tab_rating_detail_bar_img);
					LinearLayout resultView = (LinearLayout)convertView.findViewById(R.id.com_e11st_prod_review_tab_rates_list_layout);
					// On open, the panel and divider are shown only if updateListCell added level
					// rows; with none, only the icon changes.
					if(pholder.extraInt1 == 0){
						pholder.extraInt1 = 1;
						// extraInt2 stays 1 from here on, so every later bind uses the faster
						// progress speed.
						pholder.extraInt2 = 1;
						imgViewIcon.setBackgroundResource(R.drawable.com_e11st_prod_review_tab_rating_detail_bt_close);
						if(resultView.getChildCount() > 0){
							resultView.setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_line).setVisibility(View.VISIBLE);
						}
						GAOnClickListener.onClick(v, new Log20("click.review.detail_open"));


					}else{
						// On close, the panel and divider are hidden whatever their content, and
						// extraInt2 is left as it is.
						pholder.extraInt1 = 0;
						imgViewIcon.setBackgroundResource(R.drawable.com_e11st_prod_review_tab_rating_detail_bt_open);
						resultView.setVisibility(View.GONE);
						convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_line).setVisibility(View.GONE);
						GAOnClickListener.onClick(v, new Log20("click.review.detail_close"));
					}
					
					// The morph runs in both branches, after the visibility has changed.
					MorphAnimation.morph(resultView);
				} catch (Exception e) {
					Trace.e("ProductCellReviewSatisfyB2", e);
				}
			}
		});
		
		return convertView;
	}
	
	private static final int[] START_PNT_RESID = new int[]{R.id.com_e11st_prod_review_tab_rating_peculiar_text1, 
		R.id.com_e11st_prod_review_tab_rating_peculiar_text2, 
		R.id.com_e11st_prod_review_tab_rating_peculiar_text3, 
		R.id.com_e11st_prod_review_tab_rating_peculiar_text4, 
		R.id.com_e11st_prod_review_tab_rating_peculiar_text5
	};
	
	private static final int[] GRID_CONTENT_RESID = {
					R.id.com_e11st_prod_review_tab_rating_grid_detail_A1,
					R.id.com_e11st_prod_review_tab_rating_grid_detail_A2,
					R.id.com_e11st_prod_review_tab_rating_grid_detail_A3
	};
	
	

	
	/**
	 * Requires a view from createListCell because it reads the CellHolder tag, and it binds from
	 * viewType, not objAttribute. Both lists are cleared before they are rebuilt, so repeated
	 * binds on a recycled view do not stack rows.
	 */
	public static void updateListCell(Context context, JSONObject objAttribute, Object viewType, View convertView, int position, final CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
		
		
		holder.data = (JSONObject)viewType;
		holder.position = position;
		
		try {
	
			
			int count = holder.data.optInt ("totalCnt", 0);
			String satisEvalStr = holder.data.optString("satisEvalStr", "0.0");
			int pnt = 0;
			try{
				// The score is scaled by 20 and truncated: "4.5" gives 90 and "3.33" gives 66. An
				// unparsable string leaves pnt at 0, but the raw string is still shown as the
				// score text.
				pnt = (int)(Double.parseDouble(satisEvalStr) * 20.0);
			}catch(Exception e){
				Trace.e("ProductCellReviewSatisfyB2", e);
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
			
			// pnt, the five star view ids and the three drawables are handed to
			// DisplayUtil.drawSatisfyStar. The count gets separators from commaInEvery3Digit
			// before the suffix is added.
			DisplayUtil.drawSatisfyStar(convertView, pnt, smallStar, LARGE_STAR_RES);
			((TextView)convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_point)).setText(satisEvalStr);
			((TextView)convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_people)).setText(CellCreator.commaInEvery3Digit(String.valueOf(count)) + "명 평가");
			
			
			
			//초기화 진행
			
			LinearLayout personaList = (LinearLayout)convertView.findViewById(R.id.com_e11st_prod_review_tab_peculiar_layout);
			
			JSONArray pntArrays = holder.data.optJSONArray("pntList");
			// Rows from an earlier bind are cleared; rows are rebuilt only for a non-empty
			// pntList.
			personaList.removeAllViews();
			if(pntArrays != null && pntArrays.length() > 0){
				LinearLayout maxRateItemView = null;
				// maxRateToPnt starts at 0 and the test is strict, so the first entry wins a tie,
				// and no row is highlighted when every rate is 0.
				int maxRateToPnt = 0;
				for( int i = 0 ; i < pntArrays.length() ; i ++){
					final LinearLayout pntItemView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.com_e11st_prod_cell_review_satisfy_b2_content, null, false);
					JSONObject pntObj = pntArrays.optJSONObject(i);
					// name and pntRate must be integer strings, and pntRate has any '%' stripped
					// first ("35%" becomes 35). Otherwise parseInt throws, and the outer catch
					// ends the bind, so barList is not processed.
					int pntStar = Integer.parseInt(pntObj.optString("name","0"));
					String toPntStr = pntObj.optString("pntRate","0").replace("%","");
					int toPnt = Integer.parseInt(toPntStr);
					
					if(toPnt > maxRateToPnt){
						maxRateToPnt = toPnt;
						maxRateItemView = pntItemView;
					}
					
					
					// START_PNT_RESID is used here only for its length, so the score label is set
					// just for names 1 through 5; any other value keeps the layout's default text.
					if(pntStar > 0 && pntStar <= START_PNT_RESID.length){
						((TextView)pntItemView.findViewById(R.id.com_e11st_prod_cell_star_point)).setText(pntStar+"점");
					}
					CustomProgress progressbar =  (CustomProgress)pntItemView.findViewById(R.id.com_e11st_prod_cell_progressbar);
					// The bar maximum is a fraction: a rate of 35 gives 0.35.
					progressbar.setMaximumPercentage(toPnt * 0.01f);
					progressbar.setProgressBackgroundColor(Color.parseColor("#e7e7e7"));
					progressbar.setProgressColor(Color.parseColor("#f8b907"));
					
					// Speed 100 applies once the panel has been opened at least once; otherwise it
					// is 30.
					if(holder.extraInt2 > 0){
						progressbar.setSpeed(100);
					}else{
						progressbar.setSpeed(30);
					}
					
					String pntPercent = toPntStr+"%";
					SpannableString content = new SpannableString(pntPercent);
					StyleSpan bs = new StyleSpan(Typeface.BOLD);
					// Only the digits are bold: for "35%", the span covers the first two
					// characters.
					content.setSpan(bs, 0, toPntStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					((TextView)pntItemView.findViewById(R.id.com_e11st_prod_cell_percent)).setText(content);
					 ((TextView)pntItemView.findViewById(R.id.com_e11st_prod_cell_percent)).setTextColor(Color.parseColor("#666666"));
					
					personaList.addView(pntItemView);
					
				}
				
				// The highlight colour is applied after the loop, so it overrides the default
				// colour set inside it for the winning row.
				if(maxRateItemView != null) {
					((TextView)maxRateItemView.findViewById(R.id.com_e11st_prod_cell_percent)).setTextColor(Color.parseColor("#f2ac00"));
				}
			}
			
			
			JSONArray barArrays = holder.data.optJSONArray("barList"); 
			final LinearLayout resultView = (LinearLayout)convertView.findViewById(R.id.com_e11st_prod_review_tab_rates_list_layout);
			// Level rows and all three grid slots are reset first, so levels missing from the new
			// data disappear.
			resultView.removeAllViews();
			for(int gridResId : GRID_CONTENT_RESID){
				View gridView = convertView.findViewById(gridResId);
				if(gridView != null){
					gridView.setVisibility(View.GONE);
				}
			}
			if(barArrays != null && barArrays.length() > 0){
				convertView.findViewById(R.id.com_e11st_prod_review_tab_grid_line0).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.com_e11st_prod_review_tab_grid_line1).setVisibility(View.VISIBLE);
				// At most three levels are shown, one per grid slot, and extra entries are
				// ignored.
				int barCount = Math.min(GRID_CONTENT_RESID.length, barArrays.length());
				for( int i = 0 ; i < barCount ; i ++){
					final View contentResView = convertView.findViewById(GRID_CONTENT_RESID[i]);
					contentResView.setVisibility(View.VISIBLE);
					JSONObject levelObj = barArrays.optJSONObject(i);
					JSONObject subAObj = null;
					JSONArray subAArrays = levelObj.optJSONArray("items");
					// A level without items adds no panel row.
					if(subAArrays != null && subAArrays.length() > 0){
						// Items per level are also capped at three, using the grid array's length.
						int subACount = Math.min(GRID_CONTENT_RESID.length, subAArrays.length());
						LinearLayout aLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.com_e11st_prod_cell_review_satisfy_b2_level_item, null, false);
						resultView.addView(aLayout);
						((TextView)aLayout.findViewById(R.id.com_e11st_prod_cell_label)).setText(levelObj.optString("label"));
						final LinearLayout subAResultLayout = (LinearLayout)aLayout.findViewById(R.id.com_e11st_prod_cell_label_layout);
						for( int j = 0 ; j < subACount ; j ++){
							final View subAItem = LayoutInflater.from(context).inflate(R.layout.com_e11st_prod_cell_review_satisfy_b2_level_detail_item, null, false);
							subAResultLayout.addView(subAItem);
							
							JSONObject innerObj = subAArrays.optJSONObject(j);
							String subLabelText = innerObj.optString("subLabelText");
							int subLabelPnt = innerObj.optInt("subLabelPnt",0);
							String subLabelPntStr = String.valueOf(subLabelPnt);
							
							((TextView)subAItem.findViewById(R.id.com_e11st_prod_cell_sublabel)).setText(subLabelText);
							SpannableString content = new SpannableString(subLabelPntStr+"%");
							StyleSpan bs = new StyleSpan(Typeface.BOLD);
							// The bold span covers the digits only, as in the distribution rows.
							content.setSpan(bs, 0, subLabelPntStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							((TextView)subAItem.findViewById(R.id.com_e11st_prod_cell_percent)).setText(content);
							 
							CustomProgress progressbar =  (CustomProgress)subAItem.findViewById(R.id.com_e11st_prod_cell_progressbar);
							 progressbar.setMaximumPercentage(subLabelPnt * 0.01f);
							 progressbar.setProgressBackgroundColor(Color.parseColor("#dbdbdb"));
							 
							 if(holder.extraInt2 > 0){
								 progressbar.setSpeed(100);
							 }else{
								 progressbar.setSpeed(30);
							 }
							
							// An item with a non-empty bgColor gets the accent colours. If several
							// items have one, subAObj ends as the last of them, and that item
							// fills the grid summary.
							if(innerObj.optString("bgColor").length() > 0){
								subAObj = innerObj;
								((TextView)subAItem.findViewById(R.id.com_e11st_prod_cell_percent)).setTextColor(Color.parseColor("#5676da"));
								progressbar.setProgressColor(Color.parseColor("#5676da"));
								
							}else{
							 	((TextView)subAItem.findViewById(R.id.com_e11st_prod_cell_percent)).setTextColor(Color.parseColor("#666666"));
							 	progressbar.setProgressColor(Color.parseColor("#999999"));
								
							}
							
							
						}
						if(subAObj != null){
								contentResView.findViewById(R.id.com_e11st_prod_review_tab_rating_grid_layout).setVisibility(View.VISIBLE);
							 	TextView labelView = ((TextView)contentResView.findViewById(R.id.com_e11st_prod_cell_label));
							 	TextView sublabelView = ((TextView)contentResView.findViewById(R.id.com_e11st_prod_cell_sublabel));
							 	TextView percentView = ((TextView)contentResView.findViewById(R.id.com_e11st_prod_cell_percent));
							 	// Labels longer than three characters are cut to their first
							 	// three: "ABCDE" shows "ABC".
							 	if(levelObj.optString("label").length() > 3){
							 		labelView.setText(levelObj.optString("label").substring(0,3));
							 	}else{
							 		labelView.setText(levelObj.optString("label"));
							 	}
							 	sublabelView.setText("\""+subAObj.optString("subLabelText")+"\"");
							 	// The summary shows the bare number, without '%'.
							 	percentView.setText(String.valueOf(subAObj.optInt("subLabelPnt", 0)));
						
						}else{
								contentResView.findViewById(R.id.com_e11st_prod_review_tab_rating_grid_layout).setVisibility(View.GONE);
						}
					
					}
				}
			}else{
				convertView.findViewById(R.id.com_e11st_prod_review_tab_grid_line0).setVisibility(View.GONE);
				convertView.findViewById(R.id.com_e11st_prod_review_tab_grid_line1).setVisibility(View.GONE);
			}
			// The detail bar is hidden only when no distribution row and no level row were added.
			if(personaList.getChildCount()<=0 && resultView.getChildCount()<=0){
				convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_detail_bar).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.com_e11st_prod_review_tab_rating_detail_bar).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Trace.e("ProductCellReviewSatisfyB2", e);
		}
		
	}
}
