/*
 * Shows a text banner whose link text comes either from the row's benefitAd object or from a JSON
 * response fetched at benefitAdLinkUrl. Both paths store the link target in the text view's tag:
 * updateListCell stores a String, and the response handler stores the response JSONObject, whose
 * LURL1 holds the address. The click handlers accept either form. The tag set last wins, so a
 * response that arrives after a rebind replaces the URL set by updateListCell.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellTextBanner {

	public static View createListCell(Context context, final JSONObject data, final Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		
		final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_text_banner, null);
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject) cellData, 0, 0, 0, 0, 0);
		convertView.setTag(holder);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				GAOnClickListener.onClick(v);
				
				try {
					
					Object tag = convertView.findViewById(R.id.text).getTag();
					// Reads the target from the text view's tag at click time, so the cell follows
					// whichever binding ran last, and opens it with loadUrl.
					String qurl = tag instanceof JSONObject ? ((JSONObject) tag).optString("LURL1") : (String) tag;
					HBComponentManager.getInstance().loadUrl(qurl);
				} catch (Exception e) {
					
					Trace.e("ProductCellTextBanner", e);
				}
			}
		});
		
		// The request is sent only once, at creation, and only when benefitAdLinkUrl is present
		// and non-empty; rebinding does not repeat it.
		if(data.has("benefitAdLinkUrl") && !"".equals(data.optString("benefitAdLinkUrl"))) {
			
			StringRequestWithCookie request = new StringRequestWithCookie(context, data.optString("benefitAdLinkUrl"), "UTF-8", new Response.Listener<String>() { 
				
				@Override 
				public void onResponse(String response) { 
				
					try {
						
						JSONObject ajaxData = new JSONObject(response);
						// The whole TEXT value is underlined. An absent TEXT yields an empty
						// string and an empty span range.
						SpannableString ss = new SpannableString(ajaxData.optString("TEXT"));
						ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						((TextView) convertView.findViewById(R.id.text)).setText(ss);
						convertView.findViewById(R.id.text).setVisibility(View.VISIBLE);
						
						convertView.findViewById(R.id.text).setTag(ajaxData);
						convertView.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							
								GAOnClickListener.onClick(v);
								try {
									
									Object tag = v.getTag();
									String qurl = tag instanceof JSONObject ? ((JSONObject) tag).optString("LURL1") : (String) tag;
									// The text view's own handler opens the same target through
									// loadUri rather than loadUrl.
									HBComponentManager.getInstance().loadUri(qurl);
								} catch (Exception e) {
									
									Trace.e("ProductCellTextBanner", e);
								}
							}
						});
					} catch (Exception e) {
						
						Trace.e("ProductCellTextBanner", e);
					} 
				} 
		    }, new Response.ErrorListener() {
		    	
				// On a request error nothing is changed, so the text keeps whatever updateListCell
				// set.
				@Override 
				public void onErrorResponse(VolleyError error) { 
					
				} 
			});
			
			VolleyInstance.getInstance().getRequestQueue().add(request);
		}
		
		return convertView;
	}
	
	public static void updateListCell(Context context, final JSONObject data, final Object cellData, final View convertView, int position, final CellCreator.OnCellClickListener cellClickListener) {
		
		try {
			
			// Without benefitAd nothing is changed, leaving any text and tag from the fetched
			// response in place.
			if (data.has("benefitAd")) {
				
				((TextView) convertView.findViewById(R.id.text)).setText(data.optJSONObject("benefitAd").optString("adLinkText"));
				((TextView) convertView.findViewById(R.id.text)).setTag(data.optJSONObject("benefitAd").optString("adLinkUrl"));
			}
		} catch (Exception e) {
			
			Trace.e("ProductCellTextBanner", e);
		}
	}
}
