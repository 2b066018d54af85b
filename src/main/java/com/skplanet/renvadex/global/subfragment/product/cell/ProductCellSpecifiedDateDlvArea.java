/*
 * Shows one line of text for specified-date delivery and an optional help button that opens the
 * help page in a WebViewDialog. createListCell only inflates the layout and sets no holder tag.
 * updateListCell does all binding from data's specifiedDateDlvArea object, and any exception there
 * is logged, leaving the view only partly bound.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.WebViewDialog;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellSpecifiedDateDlvArea {

	public static View createListCell(Context context, final JSONObject data, final Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		
		return LayoutInflater.from(context).inflate(R.layout.product_cell_specified_date_dlv_area, null);
	}
	
	public static void updateListCell(final Context context, final JSONObject data, final Object cellData, final View convertView, int position, final CellCreator.OnCellClickListener cellClickListener) {

		try {
			
			final JSONObject cellJson = data.optJSONObject("specifiedDateDlvArea");

			((TextView)convertView.findViewById(R.id.text)).setText(cellJson.optString("text"));
			
			// The help button is visible only when the helpLinkUrl key is present, even if its
			// value is empty.
			if(cellJson.has("helpLinkUrl")) {
				
				convertView.findViewById(R.id.btn_help).setVisibility(View.VISIBLE);
			} else {
				
				convertView.findViewById(R.id.btn_help).setVisibility(View.GONE);
			}
			
			// The button's tag carries the current JSON, so the click handler reads title and URL
			// from the latest binding.
			convertView.findViewById(R.id.btn_help).setTag(cellJson);
			convertView.findViewById(R.id.btn_help).setContentDescription(cellJson.optString("helpTitle", "희망일배송 안내"));
			
			convertView.findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					GAOnClickListener.onClick(v);
					
					try {
						
						final JSONObject cellJson = (JSONObject) v.getTag();
						
						final WebViewDialog d = new WebViewDialog(Intro.instance);
						// Both callbacks given to construct log the click and dismiss the dialog.
						// The title falls back to the same default used for the content
						// description.
						d.construct(cellJson.optString("helpTitle", "희망일배송 안내"), cellJson.optString("helpLinkUrl"), 
								new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								GAOnClickListener.onClick(v);
								d.dismiss();
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								GAOnClickListener.onClick(v);
								d.dismiss();
							}
						});
						
						d.show();
					} catch (Exception e) {
						
						Trace.e(e);
					}
				}
			});
		} catch (Exception e) {
			
			Trace.e("ProductCellSpecifiedDateDlvArea", e);
		}
	}
}
