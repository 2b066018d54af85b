/*
 * Builds a map-layer cell with a title, a delivery address and a map image. createListCell
 * inflates the view and installs two listeners: the address button copies the address to the
 * clipboard, and the map image opens mapLinkUrl in a popup browser. updateListCell sets the
 * position, tags both views with the row object and writes the title and the address prefixed by a
 * dash. The map click depends on that tag, so updateListCell must run before the image can work.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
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

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * 
 * 이미지+description cell
 * 
 * 
 */
public class ProductCellMapLayerB {



	public static View createListCell(Context context, JSONObject data, Object obj, OnCellClickListener cellClickListener) {

		View convertView = null;
		convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_maplayer_b, null);
		// The holder keeps obj as its data; updateListCell later changes only its position.
		convertView.setTag(new CellHolder(convertView, (JSONObject) obj, 0, 0, 0, 0, 0));		
		convertView.findViewById(R.id.product_delivery_address_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					// The copied address comes from obj as captured at creation, not from the tag,
					// so a rebind with another row does not change what gets copied.
					JSONObject data = (JSONObject) obj;

					// Below API 11, the legacy text clipboard is used, since ClipData and
					// setPrimaryClip are only available from API 11.
					if (Build.VERSION.SDK_INT < 11) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText( data.optString("timeHotelAddress"));
					} else {
						ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(null, data.optString("timeHotelAddress"));
						clipboard.setPrimaryClip(clip);
					}
					Toast.makeText(v.getContext(), "주소가 복사되었습니다", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Trace.e("ProductCellMapLayer", e);
				}
			}
		});

		convertView.findViewById(R.id.product_map_img).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					GAOnClickListener.onClick(v);
					// The row object comes from the tag set in updateListCell. Before that, the
					// tag is null and the resulting exception is caught and logged.
					JSONObject data = (JSONObject)v.getTag();
					String url = "app://popupBrowser/open/";
					String qurl = data.optString("mapLinkUrl");
					// The popup payload is a JSON object with mapLinkUrl, the row title, showTitle
					// set to true and empty controls, built by concatenation.
					url+="{"
								+"\"url\":\""+qurl+"\","
								+"\"title\":\""+data.optString("title")+"\","
								+"\"showTitle\":true,"
								+"\"controls\":\"\""
							 +"}";					
					HBComponentManager.getInstance().loadUri(url);
					
				} catch (Exception e) {
					Trace.e("ProductCellMapLayer", e);
				}
			}
		});

		return convertView;
	}

	public static void updateListCell(Context context, JSONObject data, Object obj, View convertView, int position, OnCellClickListener cellClickListener) {
		CellHolder holder = (CellHolder)convertView.getTag();
		holder.position = position;
		JSONObject json = (JSONObject)obj;

		convertView.findViewById(R.id.product_map_img).setTag(json);
		convertView.findViewById(R.id.product_delivery_address_button).setTag(json);
		((TextView)convertView.findViewById(R.id.title)).setText(json.optString("title"));

		((TextView) convertView.findViewById(R.id.product_delivery_address)).setText("- "+json.optString("timeHotelAddress"));

	}
}
