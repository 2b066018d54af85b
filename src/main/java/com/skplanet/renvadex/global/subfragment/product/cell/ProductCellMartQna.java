/*
 * Shows a mart contact cell with the mart name and phone number. createListCell inflates the view
 * and wires the phone number so that a click reports a call action to the cell listener.
 * updateListCell fills the name and number from the page's martInfo object and tags the number
 * view with a holder carrying that page data, which the click passes on.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellMartQna  {



	public static View createListCell(final Context context, JSONObject data, Object obj, final OnCellClickListener cellClickListener) {

		final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_mart_qna, null);
		// The root holder carries obj, and updateListCell later resets its data and position.
		convertView.setTag(new CellHolder(convertView, (JSONObject) obj, 0, 0, 0, 0, 0));		
		convertView.findViewById(R.id.tel_no).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					TelephonyManager tmgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					// Devices without telephony get a toast and the listener is not called.
					if (tmgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
						Toast.makeText(context, R.string.text_toast_unable_to_call, Toast.LENGTH_SHORT).show();
					} else {
						// 45: call action
						cellClickListener.onClick((CellHolder) v.getTag(), 45, 0);
					}
				} catch (Exception e) {
					Trace.e("ProductCellMartQna", e);
				}

			}
		});


		return convertView;
	}

	/**
	 * The root holder takes obj, but the phone view's holder built below takes data, so the call
	 * listener receives the page object that holds martInfo.
	 */
	public static void updateListCell(Context context, JSONObject data, Object obj, View convertView, int position, final OnCellClickListener clickListener) {
		CellHolder holder = (CellHolder)convertView.getTag();
		holder.position = position;
		holder.data = (JSONObject)obj;

		try {
			String martNm = "";
			// martNo values 1 to 6 each map to a fixed name, and any other number leaves the title
			// empty. A missing martInfo raises a null pointer exception that is caught below,
			// leaving the title and number unchanged.
			if(data.optJSONObject("martInfo").optInt("martNo") == 1) {
				martNm = "롯데마트";
			}else if(data.optJSONObject("martInfo").optInt("martNo") == 2) {
				martNm = "명절롯데마트";
			}else if(data.optJSONObject("martInfo").optInt("martNo") == 3) {
				martNm = "GS리테일";
			}else if(data.optJSONObject("martInfo").optInt("martNo") == 4) {
				martNm = "crewmate";
			}else if(data.optJSONObject("martInfo").optInt("martNo") == 5) {
				martNm = "홈플러스";
			}else if(data.optJSONObject("martInfo").optInt("martNo") == 6) {
				martNm = "hometesco";
			}

			((TextView)convertView.findViewById(R.id.title)).setText(martNm);
			String tel = data.optJSONObject("martInfo").optString("tel");
			((TextView)convertView.findViewById(R.id.tel_no)).setText(tel);
			// A fresh holder with position 0 is tagged on every bind, so the click always sees the
			// latest page data.
			convertView.findViewById(R.id.tel_no).setTag(new CellHolder(convertView, data, 0, 0, 0, 0, 0));
		} catch (Exception e) {
			Trace.e("ProductCellMartQna", e);
		}

	}

}
