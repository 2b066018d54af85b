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
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.intro.Intro;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBSchemeManager;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.Trace;

public class ProductCellSmartOptionWebView {
	/**
	 * Wraps the address as {"url": durl}; putOpt adds nothing when durl is null, so the cell would
	 * later load an empty string.
	 */
	public static JSONObject createDefaultJson(String durl){
		JSONObject r = new JSONObject();
		try {
			r.putOpt("url", durl);
		} catch (JSONException e) {
			Trace.e("ProductCellWebView", e);
		}
		return r;
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static View createListCell(Context context, JSONObject data, Object cellData, OnCellClickListener cellClickListener){

		final View convertView = LayoutInflater.from(context).inflate(
                com.renvadex.R.layout.product_cell_smartoption_webview, null);
		// The tag holds the cell JSON so updateListCell can find the holder.
		convertView.setTag(new CellHolder(convertView, (JSONObject)cellData, 0, 0,0 ,0 ,0));
		WebView webview  = (WebView)convertView.findViewById(R.id.webview);
	        final WebSettings settings = webview.getSettings();
	        // JavaScript is enabled because the embedded page is expected to run scripts.
	        settings.setJavaScriptEnabled(true);
	        
	        // setTextZoom exists from API 14; this check applies it only above 14 and pins text to
	        // 100% regardless of the system font scale.
	        if (Build.VERSION.SDK_INT > 14) {
	            settings.setTextZoom(100);
	        }
	        
	        webview.loadUrl(((JSONObject)cellData).optString("url"));
	     
		UserAgentManager.getInstance().setUserAgentForApp(webview, false);

		  webview.setWebViewClient(new WebViewClient(){          
	        	@Override            
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {                               
	        		
	        		// Returning true after each handled scheme keeps the WebView from trying to
	        		// load that URL itself.
	        		if (url.startsWith("tel:")) {    
	    				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    				try {
	    					// Activities are started from Intro.instance; with no app to handle
	    					// the intent the error is logged and the link does nothing.
	    					Intro.instance.startActivity(i);
	    				} catch (ActivityNotFoundException e) {
	    					Trace.e("ProductCellWebView", e);
	    				}
		        		return true;       
	    			}else if(url.startsWith("mailto:")){
	    				// The recipient is the URL with the "mailto:" prefix and any query part removed.
	    				String email =  url.replace("mailto:", "");
	    				email = email.split("\\?", 2)[0];
	    				Intent i = new Intent(Intent.ACTION_SEND);
	    				i.setType("text/plain");
	    				i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
	    				try {
	    					Intro.instance.startActivity(i);
	    				} catch (ActivityNotFoundException e) {
	    					Trace.e("ProductCellWebView", e);
	    				}
		                 return true;        	    				
	    			}else if (url.startsWith("app://")){
		    				HBSchemeManager.getInstance().openHybridScheme(view, url, Intro.instance);
		    				return true;
	        		}else{    				
	    				// The base implementation lets the WebView load ordinary links in place.
	    				return super.shouldOverrideUrlLoading(view,url);
	    			}                
	        	}          
	          
	          @Override
	          public void onPageFinished(WebView view, String url) {
	          	super.onPageFinished(view, url);

	             
	          }
	   });  	
		  		

		return convertView;
	}

	public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position, OnCellClickListener cellClickListener) {

		// Only the position is refreshed; the page is not reloaded when the row is rebound.
		CellHolder holder = (CellHolder) convertView.getTag();
		holder.position = position;
		
	}

}
