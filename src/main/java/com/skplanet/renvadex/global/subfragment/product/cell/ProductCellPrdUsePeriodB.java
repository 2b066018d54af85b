/*
 * Builds a one-line text cell for the usage period from the prdUsePeriod object, inflating the
 * same layout as the sale-period cell and showing the label in gray before the text. When
 * prdUsePeriod is missing, the text view is hidden. updateListCell only records the list position
 * in the CellHolder tagged on the root view.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class ProductCellPrdUsePeriodB {

	public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		View cellView = LayoutInflater.from(context).inflate(R.layout.product_cell_prd_sal_period_b, null);
		cellView.setTag(new CellCreator.CellHolder(cellView, (JSONObject) cellData, 0, 0, 0, 0, 0));
		try{
			// has is true even when the value is not an object; optJSONObject then returns null,
			// the next call throws, and the catch leaves the text view visible but unset.
			if(data.has("prdUsePeriod")){
				JSONObject prdSalPeriod = data.optJSONObject("prdUsePeriod");
				String label = prdSalPeriod.optString("label");
				
				// Separate a non-empty label from the text with a space.
				if (StringUtils.isNotEmpty(label)) {
					label += " ";
				}
				String point = prdSalPeriod.optString("text");
				SpannableStringBuilder builder = new SpannableStringBuilder(label+point);
				// The gray span ends at the label's length after the added space, so label "Use"
				// with text "30 days" colors "Use " and leaves "30 days" in the default color; an
				// empty label colors nothing.
				builder.setSpan( new ForegroundColorSpan(Color.parseColor("#999999")), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				TextView tv = (TextView) cellView.findViewById(R.id.text);
				tv.setText(builder);
			}else{
				cellView.findViewById(R.id.text).setVisibility(View.GONE);
			}
		}catch(Exception e){
			Trace.e("ProductCellPrdUsePeriod", e);
		}
		return cellView;
	}

	@SuppressLint("NewApi")
	public static void updateListCell(Context context, JSONObject data, Object cellData, View cellView, int position, CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder) cellView.getTag();
		holder.position = position;
	}
}
