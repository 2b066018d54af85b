/*
 * Fills a product summary cell from the row's data: up to five benefit badges, the product name, a
 * sale status line and the price block. createListCell only inflates the layout and tags it with a
 * holder. All content is set in updateListCell, which runs on each rebind and sets visibility in
 * both branches of every check, so nothing left from a previously bound product stays visible.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCellSnapshotProduct {

	/**
	 * View ids of the five badge slots, filled in order; badges in data beyond the fifth are not
	 * shown.
	 */
	private static final int[] ICON_TAG = new int[] {
			R.id.icon0, R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4
	} ;
	
	public static View createListCell(Context context, JSONObject data, Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		
		final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_product_snapshot_product, null);
		
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject)cellData, 0, 0, 0, 0, 0);
		convertView.setTag(holder);
		return convertView;
	}
	
	@SuppressLint("NewApi")
	public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
		
		CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		holder.position = position;
		
		if(data.has("prdBenfitIcon")) {
			convertView.findViewById(R.id.icon_container).setVisibility(View.VISIBLE);
			JSONArray prdBenfitIcons = data.optJSONArray("prdBenfitIcon");
			
			int i=0;
			// Stops at the shorter of the two lengths, and i lives outside the loop so the next
			// loop hides the unused slots; e.g. two badges fill icon0 and icon1, then icon2 to
			// icon4 are hidden.
			for(; i < prdBenfitIcons.length() &&  i < ICON_TAG.length; i++) {
				JSONObject item = prdBenfitIcons.optJSONObject(i);
				convertView.findViewById(ICON_TAG[i]).setVisibility(View.VISIBLE);
				TextView icon = ((TextView)convertView.findViewById(ICON_TAG[i]));
				icon.setText(item.optString("label"));
				// Colors arrive as "0xFF0000"; removing "0x" and prefixing "#" gives "#FF0000" for
				// Color.parseColor, which throws on any other format.
				icon.setTextColor(Color.parseColor("#" + item.optString("textColor").replace("0x", "")));
				 
				 int bgColor = Color.parseColor("#" + item.optString("bgcolor").replace("0x", ""));
				 // Two equal gradient colors give a flat fill, which can also carry a stroke.
				 GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP , new int[] {bgColor, bgColor});
					if(item.has("borderColor")){
					 int borderColor = Color.parseColor("#" + item.optString("borderColor").replace("0x", ""));
					 // The stroke width comes from the application's dp1 value.
					 gd.setStroke(Mobile11stApplication.dp1, borderColor);
					}
				 
				 // setBackground needs API 16, so older devices fall back to
				 // setBackgroundDrawable; this check is why the NewApi lint warning is suppressed.
				 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					 icon.setBackground(gd);
				 } else {
					 icon.setBackgroundDrawable(gd);
				 }
				
			}
			
			for(; i < ICON_TAG.length; i++) {
				convertView.findViewById(ICON_TAG[i]).setVisibility(View.GONE);
			}
			
		} else {
			convertView.findViewById(R.id.icon_container).setVisibility(View.GONE);
		}
		
		
		TextView title = (TextView)convertView.findViewById(R.id.title);
		title.setText(data.optString("prdNm"));
		
		if(data.has("selStatStmt")) {
			convertView.findViewById(R.id.stat_stmt).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.stat_stmt)).setText(data.optString("selStatStmt"));
		} else {
			convertView.findViewById(R.id.stat_stmt).setVisibility(View.GONE);
		}
		
		JSONObject prdPrice =  data.optJSONObject("prdPrice");

		String discountRate = prdPrice.optString("discountRate");
		// discountRate also works as a mode: "판매가" hides every rate view, "특별가" shows only
		// price_etc, and any other value is shown as the rate text with its unit.
		if("판매가".equals(discountRate)) {
			convertView.findViewById(R.id.discount_rate).setVisibility(View.GONE);
			convertView.findViewById(R.id.discount_rate_unit).setVisibility(View.GONE);
			convertView.findViewById(R.id.price_etc).setVisibility(View.GONE);
		
		} else if ("특별가".equals(discountRate)) {
			convertView.findViewById(R.id.discount_rate).setVisibility(View.GONE);
			convertView.findViewById(R.id.discount_rate_unit).setVisibility(View.GONE);
			convertView.findViewById(R.id.price_etc).setVisibility(View.VISIBLE);


		} else {
			convertView.findViewById(R.id.discount_rate).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.discount_rate_unit).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.price_etc).setVisibility(View.GONE);
			((TextView)convertView.findViewById(R.id.discount_rate)).setText(discountRate);
		}
		
		// The original price and its strike line appear only when selPrc exists, and the value is
		// formatted through CellCreator.commaInEvery3Digit.
		if(prdPrice.has("selPrc")) {
			convertView.findViewById(R.id.discount_price).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.discount_line).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.discount_price)).setText(CellCreator.commaInEvery3Digit(prdPrice.optString("selPrc")));
		} else {
			convertView.findViewById(R.id.discount_price).setVisibility(View.GONE);
			convertView.findViewById(R.id.discount_line).setVisibility(View.GONE);
		}
		
		((TextView)convertView.findViewById(R.id.buy_price)).setText(CellCreator.commaInEvery3Digit(prdPrice.optString("finalDscPrc")));
		
	}

}
