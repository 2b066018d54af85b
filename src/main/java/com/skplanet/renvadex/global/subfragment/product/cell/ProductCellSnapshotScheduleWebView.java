/*
 * Shows a product schedule page inside a WebView list cell. createDefaultJson wraps a URL as cell
 * data. createListCell inflates the layout, enables JavaScript and installs a client that handles
 * link clicks itself. It launches "tel:" links as a view intent, turns "mailto:" links into a send
 * intent and drops every other link. updateListCell loads the schedule URL found under the item's
 * tourInfo.tourTypeOptionInfo, and only when it differs from the page already shown.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotScheduleWebView {

	public static JSONObject createDefaultJson(String url) {
		JSONObject json = new JSONObject();
		try {
			// putOpt skips a null value, so a null url gives an empty object.
			json.putOpt("url", url);
		} catch (JSONException e) {
			Trace.e("ProductCellSnapshotScheduleWebView", e);
		}
		return json;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static View createListCell(Context context, JSONObject item,
			Object param, CellCreator.OnCellClickListener cellClickListener) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.product_cell_snapshot_schedule_webview, null);
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject)param, 0, 0, 0, 0, 0);
		convertView.setTag(holder);

		WebView webView = (WebView)convertView.findViewById(R.id.webview);
		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		if(Build.VERSION.SDK_INT > 14){
			// Pins text zoom at 100 percent, applied only on SDK levels above 14.
			set.setTextZoom(100);
		}
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				if(url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						Intro.instance.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Trace.e("ProductCellSnapshotScheduleWebView", e);
					}
				}else if(url.startsWith("mailto:")){
					String email="";
					// Everything after "mailto:", up to any query part, is used as the
					// address.
					email=url.replace("mailto:", "");
					email=email.split("\\?", 2)[0];
					
					Intent intent=new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
					try {
						// Activities start from the shared Intro.instance, not from the WebView's
						// context, so a missing handler is only logged.
						Intro.instance.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Trace.e("ProductCellSnapshotScheduleWebView", e);
					}
				}
				// Returning true for every URL keeps the WebView from navigating on any link. Only
				// loadUrl in updateListCell changes the page.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		return convertView;
	}

	public static void updateListCell(Context context, JSONObject item,
			Object param, View convertView, int position,
			final CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder)convertView.getTag();
		holder.position = position;
		WebView webView = (WebView)convertView.findViewById(R.id.webview);

		// Both nested objects must exist, or the chain throws a NullPointerException. A missing
		// prdScheduleDefaultUrl gives "".
		JSONObject tourInfo = item.optJSONObject("tourInfo");
        JSONObject tourTypeOptInfo = tourInfo.optJSONObject("tourTypeOptionInfo");
		String url = tourTypeOptInfo.optString("prdScheduleDefaultUrl", "");
		// Comparing against the current URL avoids reloading when the same view is rebound to the
		// same schedule.
		if(!url.equals(webView.getUrl())){
			webView.loadUrl(url);
		}
		

		
	}

}
