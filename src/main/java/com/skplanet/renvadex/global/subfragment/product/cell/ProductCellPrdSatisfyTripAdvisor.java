/*
 * Builds the TripAdvisor rating block of a travel product. createListCell tags the review_post
 * view with a CellHolder and makes it clickable, forwarding taps to the cell listener as event 27.
 * updateListCell reads tourInfo.tripAdvisor from the data to fill review_post with the rating
 * icons, the total review count and the numeric score.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellPrdSatisfyTripAdvisor {

	public static View createListCell(Context context, JSONObject data, Object cellData, final CellCreator.OnCellClickListener cellClickListener) {
		View cellView = LayoutInflater.from(context).inflate(R.layout.product_cell_prd_satisfy_trip_advisor, null);
		final View reviewPost = cellView.findViewById(R.id.review_post);
		reviewPost.setTag(new CellCreator.CellHolder(cellView, (JSONObject) cellData, 0, 0, 0, 0, 0));
		reviewPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try{
					cellClickListener.onClick((CellCreator.CellHolder)v.getTag(), 27, 0);
				} catch (Exception e) {
					Trace.e("ProductCellPrdSatisfyTripAdvisor", e);
				}
			}
		});
		return cellView;
	}

	/**
	 * The five icon views handed to DisplayUtil.drawSatisfyStar together with three drawables.
	 */
	private static int[] tripResId = new int[] {R.id.trip_review_1, R.id.trip_review_2, R.id.trip_review_3, R.id.trip_review_4, R.id.trip_review_5};
	public static void updateListCell(Context context, JSONObject data, Object cellData, View cellView, int position, final CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder) cellView.getTag();
		holder.position = position;

		try{
			View reviewPost = cellView.findViewById(R.id.review_post);
			int satisfyPoint = 0;
			try{
				// A missing tourInfo or tripAdvisor object, or a non-numeric score, throws here;
				// the inner catch keeps satisfyPoint at 0 so the rest of the block is still
				// filled.
				double tripAdvisorEvlScore = Double.parseDouble(data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorEvlScore", "0.0"));
				// The score is scaled by 20 and truncated to an int; for example, 4.5 becomes 90
				// and 3.33 becomes 66.
				satisfyPoint = (int) (tripAdvisorEvlScore*20);
			} catch (Exception e) {
				Trace.e("ProductCellPrdSatisfyTripAdvisor", e);
			}

			DisplayUtil.drawSatisfyStar(reviewPost, satisfyPoint, tripResId,
					new int[]{R.drawable.product_cell_prd_satisfy_trip_advisor_img, R.drawable.product_cell_prd_satisfy_trip_advisor_img_2, R.drawable.product_cell_prd_satisfy_trip_advisor_img_3});

			String reviewMaxCount = "0";
			// The review count is read only when prdReviewPost exists, and otherwise stays "0";
			// commas are stripped so that "1,234" parses as 1234.
			if(data.has("prdReviewPost")){
				reviewMaxCount = data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorTotalReviewCount", "0");
				reviewMaxCount = reviewMaxCount.replace(",", "");
			}

			if("".equals(reviewMaxCount)){
				reviewMaxCount = "0";
			}
			// A non-numeric count throws here, and the outer catch then skips the remaining steps,
			// leaving the count and score text unset.
			int maxCount = Integer.parseInt(reviewMaxCount);
			// Counts of 100000 and above are shown as a fixed "99,999+"; for example, 123456 shows
			// that text, while 99999 goes through comma formatting.
			if(maxCount >= 100000){
				((TextView) reviewPost.findViewById(R.id.max_point)).setText("99,999+");
			} else {
				((TextView) reviewPost.findViewById(R.id.max_point)).setText(CellCreator.commaInEvery3Digit(String.valueOf(maxCount)));
			}

			((TextView) reviewPost.findViewById(R.id.tri_name)).setText(String.valueOf(data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optDouble("tripAdvisorEvlScore")));
		}catch(Exception e){
			Trace.e("ProductCellPrdSatisfyTripAdvisor", e);
		}
	}
}
