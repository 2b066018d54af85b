/*
 * Renders retail delivery details from the retailDlvInfoArea object in data. The whole section is
 * hidden when that object is absent. Each optional text field is shown only when it is non-empty.
 * The isNowDlv flag decides whether text3 appears in the normal line or in the "now delivery"
 * line. The help button opens a WebViewDialog with the help title and URL. No CellHolder tag is
 * set, and updateListCell does nothing.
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

public class ProductCellDeliveryDueDate {

	public static View createListCell(Context context,final JSONObject data,Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		View convertView=LayoutInflater.from(context).inflate(R.layout.product_cell_delivery_due_date, null);
		
		// The listener is attached before the data is checked. The button is hidden further down
		// when helpLinkUrl is empty.
		convertView.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				GAOnClickListener.onClick(view);
				try {
					
					// The dialog is owned by Intro.instance rather than by the context passed in.
					final WebViewDialog d=new WebViewDialog(Intro.instance);
					// construct receives the help title, the help URL and two listeners. Each
					// listener logs the click and then dismisses the dialog.
					d.construct(data.optJSONObject("retailDlvInfoArea").optString("helpTitle"), data.optJSONObject("retailDlvInfoArea").optString("helpLinkUrl"), new View.OnClickListener() {
						public void onClick(View v) {
							try {
								GAOnClickListener.onClick(v);
								d.dismiss();
							} catch (Exception e) { Trace.e(e); }
						}
					},
					new View.OnClickListener() {
						public void onClick(View v) {
							try {
								GAOnClickListener.onClick(v);
								d.dismiss();
							} catch (Exception e) { Trace.e(e); }
						}
					});
					
					// show is called only after construct has configured the dialog.
					d.show();
				}catch(Exception e) {Trace.e(e);}
			}
		});
		JSONObject retailJson = data.optJSONObject("retailDlvInfoArea");
		if(retailJson != null) {
			convertView.findViewById(R.id.retail_delivery_layout).setVisibility(View.VISIBLE);

			TextView text3 = (TextView)convertView.findViewById(R.id.text3);
			TextView nowText3 = (TextView)convertView.findViewById(R.id.nowText3);
			// Only "N", in any case, selects the plain layout. Any other value, including a
			// missing flag that optString returns as "", shows the now-delivery layout.
			if("N".equalsIgnoreCase(retailJson.optString("isNowDlv"))) {
				convertView.findViewById(R.id.layoutDeliveryNow).setVisibility(View.GONE);
				nowText3.setVisibility(View.GONE);
				
				if(retailJson.optString("text3").length() > 0) {
					text3.setVisibility(View.VISIBLE);
					// text3 is wrapped in parentheses, so "오늘" displays as "(오늘)".
					text3.setText("("+retailJson.optString("text3")+")");
				} else {
					text3.setVisibility(View.GONE);
				}
			} else {
				convertView.findViewById(R.id.layoutDeliveryNow).setVisibility(View.VISIBLE);
				text3.setVisibility(View.GONE);

				if(retailJson.optString("text3").length() > 0) {
					nowText3.setVisibility(View.VISIBLE);
					nowText3.setText("("+retailJson.optString("text3")+")");
				} else {
					nowText3.setVisibility(View.GONE);
				}
			}

			TextView dlvDate = (TextView)convertView.findViewById(R.id.dlvDate);
			// The remaining fields follow one rule: a view is shown with its value when the string
			// is non-empty, and is otherwise GONE.
			if(retailJson.optString("dlvDate").length() > 0){
				dlvDate.setVisibility(View.VISIBLE);
				dlvDate.setText(retailJson.optString("dlvDate"));
			}else{
				dlvDate.setVisibility(View.GONE);
			}

			TextView text2 = (TextView)convertView.findViewById(R.id.text2);
			if(retailJson.optString("text2").length() > 0){
				text2.setVisibility(View.VISIBLE);
				text2.setText(retailJson.optString("text2"));
			}else{
				text2.setVisibility(View.GONE);
			}

			TextView subText = (TextView)convertView.findViewById(R.id.subText);
			if(retailJson.optString("subText").length() > 0){
				subText.setVisibility(View.VISIBLE);
				subText.setText(retailJson.optString("subText"));
			}else{
				subText.setVisibility(View.GONE);
			}

			TextView dlvDelayText = (TextView)convertView.findViewById(R.id.dlvDelayText);
			if(retailJson.optString("dlvDelayText").length() > 0){
				dlvDelayText.setVisibility(View.VISIBLE);
				dlvDelayText.setText(retailJson.optString("dlvDelayText"));
			}else{
				dlvDelayText.setVisibility(View.GONE);
			}

			if(retailJson.optString("helpLinkUrl").length() > 0){
				convertView.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.btnMore).setVisibility(View.GONE);
			}
			// The accessibility description is set from helpTitle even when the button is hidden.
			convertView.findViewById(R.id.btnMore).setContentDescription(retailJson.optString("helpTitle"));
		}else{
			convertView.findViewById(R.id.retail_delivery_layout).setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Nothing is rebound, so a reused view keeps the content from its creation.
	 */
	public static void updateListCell(Context context,final JSONObject data,Object cellData, View convertView,int position, CellCreator.OnCellClickListener cellClickListener) {
		
	}
}
