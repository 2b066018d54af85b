/*
 * Builds and rebinds a list cell that shows a product description page in an embedded WebView.
 * createDefaultJson produces the object holding the page address under webViewUrl, the key that
 * createListCell and updateListCell read from data's prdDescImage entry. createListCell inflates
 * the layout, attaches a CellHolder tag, configures and loads the WebView, and installs clients
 * that send tapped links to other apps or to the app's own navigation and that show page alert and
 * confirm dialogs on Intro.instance. updateListCell rebinds a recycled view and reloads only when
 * the address changed. startActivityWithService starts PaymentService before launching an intent.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.service.PaymentService;
import skt.tmall.mobile.hybrid.util.HBProcessUtil;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class ProductCellSnapshotWebView {

	/**
	 * Wraps the address under webViewUrl. putOpt skips a null durl, so the result is then an empty
	 * object, and a JSONException is only logged.
	 */
	public static JSONObject createDefaultJson(String durl) {
		
		JSONObject r = new JSONObject();
		
		try {
			
			r.putOpt("webViewUrl", durl);
		} catch (JSONException e) {
			
			Trace.e("ProductCellSnapshotWebView", e);
		}
		
		return r;
	}
	
	@TargetApi(14)
	public static View createListCell(Context context, final JSONObject data, final Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		
		final View convertView;
		
		convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_snapshot_web_view, null);
		
		// The holder tag must be set here because updateListCell casts convertView.getTag() to
		// CellHolder to store the new position.
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject) cellData, 0, 0, 0, 0, 0);
	    convertView.setTag(holder);
	    
	    WebView webview = (WebView) convertView.findViewById(R.id.webview);
		WebSettings settings = webview.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		// Fixes text zoom at 100 percent so the device font-size setting does not rescale the
		// page.
		if (Build.VERSION.SDK_INT > 14) {
			
			settings.setTextZoom(100);
		}
		
		try {
			
	        // Third-party cookies and mixed content are set per WebView only from API 21 on; any
	        // failure is logged and setup continues.
	        if (Build.VERSION.SDK_INT >= 21) {
	        	
	            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
	            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
	        }
		} catch (Exception e) {
			
			Trace.e(e);
		}

		webview.loadUrl(data.optJSONObject("prdDescImage").optString("webViewUrl"));
		
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {

				// true means the WebView does not load the URL itself. Only the javascript branch
				// can change it, by taking the default result from super. Branches are tried in
				// order, so an earlier match wins.
				boolean r = true;
				
				try {

					String path = String.valueOf(Uri.parse(url).getPath()).toLowerCase(Locale.US);
					if(url.endsWith(".apk")) {
						
						Intro.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else if(url.startsWith("http") && (path.endsWith(".mp4") || path.endsWith(".m3u8") || path.endsWith(".3gp") || path.endsWith(".ts") 
							|| path.endsWith(".webm") || path.endsWith(".mkv"))) {
						
						Intent i = new Intent(android.content.Intent.ACTION_VIEW);
						i.setDataAndType(Uri.parse(url), "video/*"); 
						Intro.instance.startActivity(i);
					} else if(Build.VERSION.SDK_INT>=19 && (url.startsWith("http://tsto.re"))) {
						
						Intro.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}  else if(url.startsWith("tel:")) {

						Intro.instance.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
					} else if(url.startsWith("mailto:")) {
						
						String email = url.replace("mailto:", "");
						email = email.split("\\?", 2)[0];
						final Intent mailIntent = new Intent(Intent.ACTION_SEND);
						mailIntent.setType("text/plain");
						mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
						Intro.instance.startActivity(mailIntent);
					} else if(url.startsWith("javascript")) {
						
						r = super.shouldOverrideUrlLoading(webview, url);
					} else if(url.startsWith("http") || url.startsWith("app")) {
						//11ST navigation 처리

						HBComponentManager.getInstance().loadUrl(url);
					} else {
						
						// Any other scheme is parsed as an intent URI. Clearing component and
						// selector leaves only the intent's other fields to choose the target. The
						// activity is started only if queryIntentActivities finds at least one
						// match.
						Intent i = Intent.parseUri(url, 0);
						i.setComponent(null);
						i.setSelector(null);
						final List<ResolveInfo> listInfo = 
								Intro.instance.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
						boolean isIntentSafe = listInfo!=null && !listInfo.isEmpty();

						if (isIntentSafe) {
							
							Intro.instance.startActivity(i);
						} else {
							
							// With no matching activity, an intent: URL falls back to the store
							// page of the package it names. It first tries the market scheme and,
							// if no app handles that, opens the web store page through
							// startActivityWithService.
							if(i!=null && url.startsWith("intent:")) {
								
								String appPackageName = i.getPackage();
								try {
									
									Intro.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								} catch (ActivityNotFoundException anfe) {
									
									Trace.e("ProductCellSnapshotWebView", anfe);
									ProductCellSnapshotWebView.startActivityWithService(new Intent(Intent.ACTION_VIEW, 
											Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
								}
							}
						}
					}
				} catch (Exception e) {
					
					// Parse errors and failed launches in any branch are logged, and the method
					// still returns r.
					Trace.e(e);
				}				
				
				return r;
			}

			@Override
			public void onPageFinished(WebView webview, String url) {

				super.onPageFinished(webview, url);
			}
		});
		
		webview.setWebChromeClient(new WebChromeClient() {

			public boolean onConsoleMessage(ConsoleMessage cm) {

				Trace.v("ProductCellSnapshotWebView", "console: " + cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
				// Returning true marks the console message as handled after logging it.
				return true;
			}
	
			// Returning true tells the WebView that the app shows the alert itself. The page
			// script waits until result is confirmed by the button or cancelled when the dialog is
			// dismissed.
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
				
				AlertUtil alert = new AlertUtil(Intro.instance, message);
	
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						
						try {
							result.cancel();
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				});
				alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						result.confirm();
					}
				});
				alert.setCancelable(true);
				alert.show(Intro.instance);
				return true;
			}
			
			// OK maps to result.confirm, and Cancel or dismissal map to result.cancel, so the
			// page's confirm() call gets true or false accordingly.
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				
				AlertUtil alert = new AlertUtil(Intro.instance, message);
	
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						
						try {
							result.cancel();
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				});
				
				alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						try {
							result.confirm();
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				}); 
				
				alert.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						try {
							result.cancel();
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				});
				
				alert.setCancelable(true);
				alert.show(Intro.instance);
				return true;
			}
		});
		
		return convertView;
	}

	/**
	 * Requires a view from createListCell, whose tag is a CellHolder. The page is reloaded only
	 * when the new address differs from the WebView's current URL, so rebinding the same row keeps
	 * the loaded page.
	 */
	public static void updateListCell(Context context, final JSONObject data, final Object cellData, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
		
		CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		holder.position = position;
		
		WebView webview = (WebView) convertView.findViewById(R.id.webview);
		
		String url = data.optJSONObject("prdDescImage").optString("webViewUrl");
		if(!url.equals(webview.getUrl()))
			webview.loadUrl(url);
	}

	/**
	 * The service is started before the activity launch, and both use Intro.instance as context.
	 */
	public static void startActivityWithService(Intent i) {
		
		HBProcessUtil.startSerivce(Intro.instance, PaymentService.class);
		Intro.instance.startActivity(i);
	}
}
