/*
 * Builds the delivery-promotion line of a product page, and only for products whose
 * martInfo.isMart is "Y". When prdPromotion exists, the cell shows its label in gray followed by a
 * promotion name. When prdPromotion is absent, the promotion layout is hidden, and for other
 * products the layout is left as inflated. updateListCell does nothing, so the text is set once at
 * creation.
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

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class ProductCellPrdDeliveryDumB {

	public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		View cellView = LayoutInflater.from(context).inflate(R.layout.product_cell_prd_delivery_dum_b, null);
		CellCreator.CellHolder holder = new CellCreator.CellHolder(cellView, (JSONObject) cellData, 0, 0, 0, 0, 0);
		cellView.setTag(holder);
		try{
			if (data.has("martInfo") && "Y".equals(data.optJSONObject("martInfo").optString("isMart"))) {
				if (data.has("prdPromotion")) {
					// Writes the selected index into the shared data object itself, so any other
					// reader of data sees SELECTED_DUM_INDEX as 0 after this cell is built.
					data.put("SELECTED_DUM_INDEX", 0);
					JSONObject prdPromotion = data.optJSONObject("prdPromotion");
					String label = prdPromotion.optString("label");
					String promtNm = prdPromotion.optString("text");
					cellView.findViewById(R.id.prod_dum_layout).setVisibility(View.VISIBLE);
					JSONArray promotionLayer = prdPromotion.optJSONArray("promotionLayer");
					int selectedDumIndex = -1;
					if(data.has("SELECTED_DUM_INDEX")){
						selectedDumIndex = data.optInt("SELECTED_DUM_INDEX");
					}
					// With the index just set to 0, the loop replaces the text with martPrmtNm of
					// the first promotionLayer item; a missing or empty promotionLayer keeps
					// prdPromotion's own text.
					for(int i = 0; selectedDumIndex != -1 && promotionLayer != null && i<promotionLayer.length(); i++){
						JSONObject promotionItem = promotionLayer.optJSONObject(i);
						if(selectedDumIndex == i){
							promtNm = promotionItem.optString("martPrmtNm");
						}
					}

					// Separate a non-empty label from the text with a space.
					if (StringUtils.isNotEmpty(label)) {
						label += " ";
					}
					SpannableStringBuilder builder = new SpannableStringBuilder(label + promtNm);
					// The gray span covers the label and its added space. For example, label "Fee"
					// and text "Free" give "Fee Free" with the first four characters gray, and an
					// empty label gives a zero-length span.
					builder.setSpan( new ForegroundColorSpan(Color.parseColor("#999999")), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
					TextView tv = (TextView) cellView.findViewById(R.id.text);
					tv.setText(builder);

				} else {
					cellView.findViewById(R.id.prod_dum_layout).setVisibility(View.GONE);
				}
			}
		}catch(Exception e){
			Trace.e("ProductCellPrdDeliveryDum", e);
		}
		return cellView;
	}

	@SuppressLint("NewApi")
	public static void updateListCell(Context context, JSONObject data, Object cellData, View cellView, int position, CellCreator.OnCellClickListener cellClickListener) {
	}
}
