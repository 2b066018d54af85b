/*
 * Shows a cancelable share dialog and sends the current page or product link to a chosen target
 * app, SMS, the clipboard or the system chooser. Callers run setMode first, which inflates the
 * layout, and then setData, which stores the JSON and wires the buttons. Each share method first
 * calls dataParse to fill the title, text, image and URL fields for the current mode. It then
 * either launches an intent right away or first queues a Volley request for a shortened URL and
 * launches from the response callback. Most paths end by calling dismiss().
 */
package com.skplanet.renvadex.global.share;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.URLUtil;

/**
 * Acts as its own click listener for every button in the share layout; iMode decides how share
 * data is read and whether a shortened URL is requested first.
 */
public class ShareModule extends Dialog implements View.OnClickListener {

	private final String TAG = "ShareModule";
	
	/**
	 * Mode codes are only compared inside this class; setMode maps the incoming share_type strings
	 * onto them.
	 */
	private final int MODE_DETAIL = 0;
	private final int MODE_URL = 1;
	private final int MODE_POINTPLUS = 2;
	private final int MODE_SHOPPING_TALK = 3;
	private final int MODE_JSON = 4;
	private final int MODE_PRODUCT_WEB = 5;
	private final int MODE_WEB_SCRIPT = 6;
	private final int MODE_WEB = 7;
	
	
	/**
	 * Stays 0 (MODE_DETAIL) until setMode runs.
	 */
	private int iMode;
	
	/**
	 * Filled by the dataParse helpers. In most modes fullUrl is the prefix placed before the
	 * encoded webUrl when asking for a short URL, and webUrl is the link that is shared.
	 */
	private String price = "";
	private String title;
	private String text;
	private String imgUrl;
	private String webUrl;
	private String fullUrl;
	private String currentUrl;
	private JSONObject jsonData;
	/**
	 * Set only by the detail and product-web parsers; onClick sends analytics only when this is
	 * non-empty.
	 */
	private String prdNo;
	private String selMemNo;
	/**
	 * Read only on the KakaoTalk path; true means webUrl is shared as-is without a short-URL
	 * request.
	 */
	private boolean shortUrlYN = false;

	/**
	 * No content view is set here, so setMode must run before any view lookup.
	 */
	public ShareModule(Context context) {
		super(context, R.style.ShareModuleDialog);
		setCancelable(true);
	}
	
	/**
	 * Must follow setMode, because init looks up buttons in the layout that setMode inflates.
	 */
	public void setData(JSONObject jsondata){
		jsonData = jsondata;
		init();
	}

	/**
	 * Matching ignores case, and anything unmatched, including null, falls back to MODE_URL:
	 * "PRODUCTWEB" gives MODE_PRODUCT_WEB, while null gives MODE_URL. Every call re-inflates the
	 * layout, which drops earlier listeners, so dataParse calls init again after calling it.
	 */
	public void setMode(String share_type) {
				
		if("detail".equalsIgnoreCase(share_type)){
			iMode = MODE_DETAIL;
		}else if("web".equalsIgnoreCase(share_type)){
			iMode = MODE_WEB;
		}else if("pointplus".equalsIgnoreCase(share_type)){
			iMode = MODE_POINTPLUS;
		}else if("shoppingtalk".equalsIgnoreCase(share_type)){
			iMode = MODE_SHOPPING_TALK;
		}else if("json".equalsIgnoreCase(share_type)){
			iMode = MODE_JSON;
		}else if("productweb".equalsIgnoreCase(share_type)){
			iMode = MODE_PRODUCT_WEB;
		}else if("webscript".equalsIgnoreCase(share_type)){
			iMode = MODE_WEB_SCRIPT;
		}else{
			iMode = MODE_URL;
		}
		
		setContentView(R.layout.share_module);
	}
	
	/**
	 * If the layout has not been inflated, findViewById returns null and the resulting
	 * NullPointerException is caught and logged, leaving the buttons unwired.
	 */
	private void init(){
		try{
			// 공유 버튼 및 닫기 버튼
			findViewById(R.id.share_kakaotalk).setOnClickListener(this);
			findViewById(R.id.share_band).setOnClickListener(this);
			findViewById(R.id.share_cancel).setOnClickListener(this);
			findViewById(R.id.share_etc).setOnClickListener(this);
			findViewById(R.id.share_facebook).setOnClickListener(this);
			findViewById(R.id.share_kakaostory).setOnClickListener(this);
			findViewById(R.id.share_sms).setOnClickListener(this);
			findViewById(R.id.share_url_copy).setOnClickListener(this);
			// The close area and the outer layout are both registered; share_layout has no case in
			// onClick, so tapping it only reaches the analytics check.
			findViewById(R.id.share_close_area).setOnClickListener(this);
			findViewById(R.id.share_layout).setOnClickListener(this);
		}catch(Exception e){
			Trace.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		// Each share case parses the data inside the share method, so prdNo can already be set by
		// the time the analytics check below runs.
		switch(v.getId()){
			case R.id.share_kakaotalk: shareKakaoTalk(); sendLog(); break;
			case R.id.share_kakaostory: shareKakaoStory(); sendLog(); break;
			case R.id.share_band: shareBand();		sendLog(); 	break;
			case R.id.share_facebook: shareFacebook();	sendLog();	break;
			case R.id.share_sms: shareSms(); sendLog(); 		break;
			case R.id.share_url_copy: shareUrlCopy();	sendLog();	break;
			case R.id.share_etc: shareEtc();		sendLog();	break;
			case R.id.share_close_area:case R.id.share_cancel:dismiss();		break;
		}
		
		// Runs for every clicked view, cancel included, once a detail or product-web parse has
		// found a prdNo.
		if(StringUtils.isNotEmpty(prdNo)){
			GAOnClickListener.onClick(v, new Log20("click.atf.shared_with", 7, prdNo));
		}
	}
	
	private void sendLog() {
	}
	
	/**
	 * Builds the message objects in order: a label when title or text is non-empty (joined by a
	 * newline, where a null side prints as "null"), a 300x300 image when imgUrl is set, and a
	 * button and a link both pointing at p when p is non-empty. The array is UTF-8 URL-encoded
	 * into the objs parameter and launched. Any failure is rethrown as KakaoCoreException.
	 */
	private void shareKakaoTalkCore(String p) throws KakaoCoreException{
		try{
			// object
			JSONArray jsonArr = new JSONArray();
			JSONObject jsonObj = null;
			if(StringUtils.isNotEmpty(title) || StringUtils.isNotEmpty(text)){
				jsonObj = new JSONObject();
				jsonObj.put("objtype", "label");
				jsonObj.put("text", title + "\n" + text);
				jsonArr.put(jsonObj);
			}
			if(StringUtils.isNotEmpty(imgUrl)){
				jsonObj = new JSONObject();
				jsonObj.put("objtype", "image");
				jsonObj.put("src", imgUrl);
				jsonObj.put("width", 300);
				jsonObj.put("height", 300);	
				jsonArr.put(jsonObj);
			}
			if(StringUtils.isNotEmpty(p)){
				// button
				JSONObject btnObj = new JSONObject();
				btnObj.put("objtype", "button");
				btnObj.put("text", "ExampleShop 열기");
				
				JSONObject btnAction = new JSONObject();
				btnAction.put("type", "web");
				btnAction.put("url", p);
				
				btnObj.put("action", btnAction);
				jsonArr.put(btnObj);
				
				// link
				JSONObject linkObj = new JSONObject();
				linkObj.put("objtype", "link");
				linkObj.put("text", p);
				
				JSONObject linkAction = new JSONObject();
				linkAction.put("type", "web");
				linkAction.put("url", p);
				
				linkObj.put("action", linkAction);
				jsonArr.put(linkObj);
			}
			
			// URLEncoder turns spaces into '+' and escapes the JSON punctuation, so the array fits
			// in one query parameter.
			String s = URLEncoder.encode(jsonArr.toString(), "utf-8");
			
			// The #Intent;package=...;end; tail makes Intent.parseUri produce an intent restricted
			// to that package.
			String scheme = "intent:kakaolink://send?appkey=YOUR_KAKAO_APP_KEY&appver=1.0&apiver=3.0&linkver=3.5&extras=%7B%22KA%22%3A%22sdk%2F1.0.20%20os%2Fjavascript%20lang%2Fko-KR%20device%2FLinux_armv7l%22%2C%22origin%22%3A%22http%3A%2F%2Fm.shop.example%22%7D&objs=" + s + "#Intent;package=com.kakao.talk;end;";
			if(scheme != null){
				startIntentScheme(scheme);
			}
			// Dismisses even when startIntentScheme could not start anything, since its result is
			// not checked.
			dismiss();
		}catch(Exception e){
			Trace.e(TAG, e);
			throw new KakaoCoreException(e.getMessage());
		}
	}
	
	/**
	 * When shortUrlYN is true (JSON or web mode with shortUrlYn "Y", and always in product-web and
	 * web-script modes), webUrl goes straight to the core. Otherwise the server is asked for a
	 * short URL with snsType "kakao".
	 */
	private void shareKakaoTalk(){
		
		try{
			
			if(dataParse()){
					
				if(shortUrlYN){
					shareKakaoTalkCore(webUrl);
				}else{
					String shotUrl = "http://global.m.shop.example/MW/jsp/api/product/version1/getShotUrl.jsp?snsType={{snsType}}&snsFullURL={{snsFullUrl}}";
					shotUrl = shotUrl.replace("{{snsType}}", "kakao");
					shotUrl = shotUrl.replace("{{snsFullUrl}}", (fullUrl + URLEncoder.encode(webUrl, "UTF-8")));
					StringRequest request = new StringRequest(shotUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try{
								// The reply is trimmed and the HTML doctype line removed, because
								// JSONObject fails on any text before the opening brace.
								String data = response.trim();
								data = data.replace("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">", "");
								JSONObject resobj = new JSONObject (data);
								// optString yields "" when shortUrl is missing, and then the core
								// sends the message without a button or link.
								String url = resobj.optString("shortUrl");
								shareKakaoTalkCore(url);
							}catch(Exception e){
								Trace.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
					// Volley delivers the listener on the main thread, so the callback can start
					// activities and touch the dialog.
					VolleyInstance.getInstance().getRequestQueue().add(request);
				}
			}
			
			
		}catch(Exception e){
			Trace.e(e);
		}
	}
	
	
	/**
	 * Checks that the target package is installed before parsing. If it is not, a toast is shown,
	 * the store page opens and the method returns. Product-web, web-script and web modes share
	 * webUrl directly; other modes first fetch a short URL with snsType "url".
	 */
	private void shareKakaoStory(){
	
		try{
			
			// 스토리앱 설치 여부 확인
			try {
				PackageManager pm = getContext().getPackageManager();
				// getPackageInfo throws NameNotFoundException when the package is absent, which is
				// what drives the install check.
				PackageInfo pi = pm.getPackageInfo("com.kakao.story".trim(), PackageManager.GET_META_DATA);
				ApplicationInfo ai = pi.applicationInfo;
				
			}catch(PackageManager.NameNotFoundException e){
				Trace.e(e);
				Toast.makeText(getContext(), "[카카오스토리]가 설치되어 있지 않습니다", Toast.LENGTH_LONG).show();
				// If no store app can handle market:, the ActivityNotFoundException reaches the
				// outer catch and is only logged.
				Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story"));
				getContext().startActivity(intentMarket);
				return;
			}
			
			if(dataParse()){
					
				// The same test appears in the Facebook, band and SMS methods: DETAIL, URL,
				// POINTPLUS, SHOPPING_TALK and JSON modes all go through the short-URL request.
				if(iMode != MODE_PRODUCT_WEB && iMode != MODE_WEB_SCRIPT && iMode != MODE_WEB){
				
					String shotUrl = "http://global.m.shop.example/MW/jsp/api/product/version1/getShotUrl.jsp?snsType={{snsType}}&snsFullURL={{snsFullUrl}}";
					shotUrl = shotUrl.replace("{{snsType}}", "url");
					shotUrl = shotUrl.replace("{{snsFullUrl}}", (fullUrl + URLEncoder.encode(webUrl, "UTF-8")));
					StringRequest request = new StringRequest(shotUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							
							try{
								String data = response.trim();
								data = data.replace("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">", "");
								JSONObject resobj = new JSONObject (data);
		
								// Sends plain text limited to one package through a chooser; this
								// path does not dismiss the dialog.
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT, title);
								intent.putExtra(Intent.EXTRA_TEXT, resobj.optString("shortUrl"));
								intent.setPackage("com.kakao.story");
								getContext().startActivity(Intent.createChooser(intent, "페이지 공유"));
							}catch(Exception e){
								Trace.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
					VolleyInstance.getInstance().getRequestQueue().add(request);
				}else{
					
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, title);
					intent.putExtra(Intent.EXTRA_TEXT, webUrl);
					intent.setPackage("com.kakao.story");
					getContext().startActivity(Intent.createChooser(intent, "페이지 공유"));
				}
			}
		}catch(Exception e){
			Trace.e(e);
		}
	}
	
	
	private void shareFacebook(){
		
		try{
			
			if(dataParse()){
			
				if(iMode != MODE_PRODUCT_WEB && iMode != MODE_WEB_SCRIPT && iMode != MODE_WEB){
				
					String shotUrl = "http://global.m.shop.example/MW/jsp/api/product/version1/getShotUrl.jsp?snsType={{snsType}}&snsFullURL={{snsFullUrl}}";
					shotUrl = shotUrl.replace("{{snsType}}", "url");
					shotUrl = shotUrl.replace("{{snsFullUrl}}", (fullUrl + URLEncoder.encode(webUrl, "UTF-8")));
					StringRequest request = new StringRequest(shotUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							
							try{
								String data = response.trim();
								data = data.replace("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">", "");
								JSONObject resobj = new JSONObject (data);
			            		Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, "Content to share");
								getContext().getPackageManager().queryIntentActivities(intent, 0);
								String url = "http://m.facebook.com/sharer.php?u=";
								 // A current native view wins. If it holds a ProductFragment, its
								 // API-style URL is rewritten to the product page; if it holds
								 // something else, u= stays empty. The web view URL is used only
								 // when no native view exists.
								 if(HBComponentManager.getInstance().getCurrentNativeViewItem() != null){
									 if(HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof ProductFragment){
										 String curl = HBComponentManager.getInstance().getCurrentNativeViewItem().getHttpFormatUrl().replace("app/goproduct/", "");
										 curl = curl.replace("api/app/renvadex/product/getProductDetail.tmall?", "Product/productBasicInfo.tmall?");
										 
										 url = url + URLEncoder.encode(curl, "utf-8");
									 }
								 }else if(HBComponentManager.getInstance().getCurrentWebView() != null){
									 String curl = HBComponentManager.getInstance().getCurrentWebView().getUrl();
									 url = url + URLEncoder.encode(curl, "utf-8");
								 }	 
								
								 String popupurl = "app://popupBrowser/open/";
								 // The whole sharer URL is encoded before it is placed in the JSON
								 // string, so its quotes, ampersands and slashes cannot break the
								 // popup argument.
								 popupurl = popupurl + "{\"url\":\""+URLEncoder.encode(url, "utf-8")+"\",\"title\":\"페이스북 공유하기\",\"showTitle\":true,\"controls\":\"\"}";
								 HBComponentManager.getInstance().loadUri(popupurl);
									 
							}catch(Exception e){
								Trace.e(TAG, e);
							}
						} 
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
					VolleyInstance.getInstance().getRequestQueue().add(request);
					
					dismiss();
				}else{
					
					// On this direct path webUrl is appended to u= without encoding.
					String url = "http://m.facebook.com/sharer.php?u=" + webUrl;
					
					String popupurl = "app://popupBrowser/open/";
					 popupurl = popupurl + "{\"url\":\""+URLEncoder.encode(url, "utf-8")+"\",\"title\":\"페이스북 공유하기\",\"showTitle\":true,\"controls\":\"\"}";
					 HBComponentManager.getInstance().loadUri(popupurl);
					 
					dismiss();
				}
			}
		}catch(Exception e){
			Trace.e(e);
		}
	}
	
	/**
	 * Uses the same install check and mode split as the story share. The post text is the
	 * URL-encoded message, then a raw newline, then the short URL or webUrl, passed through
	 * startIntentScheme.
	 */
	private void shareBand(){
		
		try{
			
			// 밴드앱 설치 여부 확인
			try {
				PackageManager pm = getContext().getPackageManager();
				PackageInfo pi = pm.getPackageInfo("com.nhn.android.band".trim(), PackageManager.GET_META_DATA);
				ApplicationInfo ai = pi.applicationInfo;
			}catch(PackageManager.NameNotFoundException e){
				Trace.e(e);
				Toast.makeText(getContext(), "[밴드]가 설치되어 있지 않습니다", Toast.LENGTH_LONG).show();
				Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.band"));
				getContext().startActivity(intentMarket);
				return;
			}
			
			if(dataParse()){

				if(iMode != MODE_PRODUCT_WEB && iMode != MODE_WEB_SCRIPT && iMode != MODE_WEB){
				
					String shotUrl = "http://global.m.shop.example/MW/jsp/api/product/version1/getShotUrl.jsp?snsType={{snsType}}&snsFullURL={{snsFullUrl}}";
					shotUrl = shotUrl.replace("{{snsType}}", "url");
					shotUrl = shotUrl.replace("{{snsFullUrl}}", (fullUrl + URLEncoder.encode(webUrl, "UTF-8")));
					StringRequest request = new StringRequest(shotUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
						
							try{
								String data = response.trim();
								data = data.replace("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">", "");
								JSONObject resobj = new JSONObject (data);
							
								// A null text makes URLEncoder.encode throw; in the callback that
								// is caught and logged, so nothing is posted.
								String scheme = "bandapp://create/post?text=" + URLEncoder.encode(text, "utf-8")+"\n"+resobj.optString("shortUrl")+"&route=m.shop.example";
			                	startIntentScheme(scheme);
			                	
			                	dismiss();
							}catch(Exception e){
								Trace.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
					VolleyInstance.getInstance().getRequestQueue().add(request);
					
				}else{
					
					String scheme = "bandapp://create/post?text=" + URLEncoder.encode(text, "utf-8")+"\n"+webUrl+"&route=m.shop.example";
		        	startIntentScheme(scheme);
		        	
		        	dismiss();
				}
			}
		}catch(Exception e){
			Trace.e(e);
		}
	}
	
	/**
	 * Opens the SMS composer through smsto: with no recipient and puts title, text and URL on
	 * three lines in the sms_body extra.
	 */
	private void shareSms(){

		try{
			
			if(dataParse()){
				
				if(iMode != MODE_PRODUCT_WEB && iMode != MODE_WEB_SCRIPT && iMode != MODE_WEB){
					
					String shotUrl = "http://global.m.shop.example/MW/jsp/api/product/version1/getShotUrl.jsp?snsType={{snsType}}&snsFullURL={{snsFullUrl}}";
					shotUrl = shotUrl.replace("{{snsType}}", "url");
					shotUrl = shotUrl.replace("{{snsFullUrl}}", (fullUrl + URLEncoder.encode(webUrl, "UTF-8")));
					StringRequest request = new StringRequest(shotUrl, new Response.Listener<String>() {
					
						@Override
						public void onResponse(String response) {
							
							try{
								String data = response.trim();
								data = data.replace("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">", "");
								JSONObject resobj = new JSONObject (data);
								
								Uri uri = Uri.parse("smsto:");
								Intent it = new Intent(Intent.ACTION_SENDTO, uri);
								String url = resobj.optString("shortUrl");
								// optString never returns null, so in practice only an empty short
								// URL triggers the fallback to the current browser's URL.
								if(url == null || url.length() < 1){
									url = HBComponentManager.getInstance().getCurrentBrowser().getUrl();
								}
								it.putExtra("sms_body", title+"\n"+text+"\n"+url);
								getContext().startActivity(it);
								
								dismiss();
								
								
							}catch(Exception e){
								Trace.e(TAG, e);
							}
						}
						
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
					VolleyInstance.getInstance().getRequestQueue().add(request);
				
				}else{
					
					Uri uri = Uri.parse("smsto:");
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					String url = webUrl;
					// An empty webUrl here also falls back to the current browser's URL.
					if(url == null || url.length() < 1){
						url = HBComponentManager.getInstance().getCurrentBrowser().getUrl();
					}
					it.putExtra("sms_body", title+"\n"+text+"\n"+url);
					getContext().startActivity(it);
					
					dismiss();
				}
			}
		}catch(Exception e){
			Trace.e(e);
		}
		
	}
	
	/**
	 * The NewApi warning is suppressed because the newer clipboard API runs only behind the
	 * SDK_INT check, with the older android.text clipboard used below API 11. Only DETAIL fetches
	 * a short URL. JSON, POINTPLUS and SHOPPING_TALK match no case, so nothing is copied and the
	 * dialog stays open.
	 */
	@SuppressLint("NewApi")
	private void shareUrlCopy(){
		
		try{
			
			if(dataParse()){
					
				switch(iMode){
			
					case MODE_DETAIL:
						
						String shotUrl = "http://global.m.shop.example/MW/jsp/api/product/version1/getShotUrl.jsp?snsType={{snsType}}&snsFullURL={{snsFullUrl}}";
						shotUrl = shotUrl.replace("{{snsType}}", "url");
						shotUrl = shotUrl.replace("{{snsFullUrl}}", (fullUrl + URLEncoder.encode(webUrl, "UTF-8")));
						StringRequest request = new StringRequest(shotUrl, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								
									try{
										String data = response.trim();
										data = data.replace("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">", "");
										JSONObject resobj = new JSONObject (data);
										
										if(Build.VERSION.SDK_INT < 11){
											ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
											clipboard.setText(resobj.optString("shortUrl"));
										}else{
											android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
									        // The title becomes the clip label and the short URL
									        // becomes the clip text.
									        ClipData clip = ClipData.newPlainText(title, resobj.optString("shortUrl"));
									        clipboard.setPrimaryClip(clip);
										}
										Toast.makeText(Intro.instance, "클립보드에 URL이 복사되었습니다. 공유하고 싶은 곳에 붙여넣기 하세요.", Toast.LENGTH_SHORT).show();
										dismiss();
									}catch(Exception e){
										Trace.e(TAG, e);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							});
							VolleyInstance.getInstance().getRequestQueue().add(request);
						
		                break;
		                
		            case MODE_WEB:
		            case MODE_URL:
		            case MODE_PRODUCT_WEB:
		            case MODE_WEB_SCRIPT:	
		            	
		            	 if(Build.VERSION.SDK_INT < 11){
		            		 ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		            		 clipboard.setText(webUrl);
		            		 
		            	 }else{
		            		 android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		            		 ClipData clip = ClipData.newPlainText(title, webUrl);
		            		 clipboard.setPrimaryClip(clip);
		            	 }
		            	 
		            	 Toast.makeText(Intro.instance, "클립보드에 URL이 복사되었습니다. 공유하고 싶은 곳에 붙여넣기 하세요.", Toast.LENGTH_SHORT).show();
		            	 dismiss();
		            	 break;
				}
			}
		}catch(Exception e){
			Trace.e(e);
		}
	}
	
	/**
	 * Removes hybrid parameters from webUrl with URLUtil, then offers the text to any app that
	 * accepts text/plain through the system chooser.
	 */
	private void shareEtc(){
								
		try {
			if(dataParse()){
				String targetUrl = URLUtil.removeHybridParameters(getContext(), webUrl);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, targetUrl);
				getContext().startActivity(Intent.createChooser(intent, "페이지 공유"));
				dismiss();
				
			}
		} catch (Exception e) {
			Trace.e(e);
		}				
	}
	
	
	/**
	 * When the JSON carries shareType, the mode is re-applied on every share click and init
	 * re-wires the buttons that the re-inflated layout lost. POINTPLUS and SHOPPING_TALK fall to
	 * default and keep whatever the fields already hold. Returns false only when an exception
	 * escapes; helpers that catch internally, or that stop after a toast, still return true.
	 */
	private boolean dataParse(){
		
		try{
			if (jsonData != null && jsonData.has("shareType")) {
				setMode(jsonData.optString("shareType"));
				init();
			}
			
			 switch( iMode ){
			 	case MODE_DETAIL:				parseDataDetail(); break;
			 	case MODE_URL:					parseDataURL(); break;
			 	case MODE_JSON:					if(jsonData != null){
													 title = jsonData.optString("title");
													 text = jsonData.optString("message");
													 webUrl = jsonData.optString("url");
													 fullUrl = jsonData.optString("url");
													 imgUrl = jsonData.optString("imageUrl");
													 // This comparison is case-sensitive, so "y" gives
													 // false here, while the web branch below uses
													 // equalsIgnoreCase and treats "y" as true.
													 shortUrlYN = jsonData.optString("shortUrlYn").equals("Y")?true:false;
												}break;
												
			 	case MODE_PRODUCT_WEB:			parseDataProductWeb();break;
			 	case MODE_WEB_SCRIPT:			parseDataProductWeb();break;
			 	case MODE_WEB:					if(jsonData != null){
			 										title = jsonData.optString("title");
			 										text = jsonData.optString("message");
			 										webUrl = jsonData.optString("linkUrl");
			 										// The web branch uses the fixed redirect prefix as
			 										// fullUrl, while linkUrl supplies the shared link.
			 										fullUrl = "http://global.m.shop.example/MW/SNS/snsLink.tmall?goUrl=";
			 										imgUrl = jsonData.optString("imageUrl");
			 										shortUrlYN = jsonData.optString("shortUrlYn").equalsIgnoreCase("Y")?true:false;
			 									}else{
			 										// With no JSON, web mode reads the current web view
			 										// in the same way as URL mode.
			 										parseDataURL();
			 									}break;
			 	
			 	default:						break;
			 }
			 
			 return true;
		 }catch(Exception e){
			 Trace.e(e);
			 return false;
		 }
	}
	
	private void parseDataDetail(){
		
		 if(jsonData != null){
			 try{
				title = jsonData.optString("title");
				text = jsonData.optString("text");
				imgUrl = jsonData.optString("prdImg");
				fullUrl = jsonData.optString("fullUrl");
				price = jsonData.optString("price");
				
				String fUrl = HBComponentManager.getInstance().getCurrentNativeViewItem().getHttpFormatUrl();
				if(fUrl != null && fUrl.contains("app/goproduct/")){
					currentUrl = HBComponentManager.getInstance().getCurrentNativeViewItem().getHttpFormatUrl().replace("app/goproduct/", "");
					webUrl = currentUrl.replace("api/app/renvadex/product/getProductDetail.tmall?", "Product/productBasicInfo.tmall?");
				}
				
				// Without a goproduct URL, webUrl keeps any value from an earlier parse. prdNo is
				// null when the query has no prdNo parameter.
				if(webUrl != null && webUrl.length() > 0){
					Uri uri = Uri.parse(webUrl);
					prdNo = uri.getQueryParameter("prdNo");
				}
			 }catch(Exception e){
				 Trace.e(TAG, e);
			 }
		 }
	}
	
	/**
	 * Takes the title label and page title from the current web view. webUrl is replaced only when
	 * it is empty, so a URL found earlier persists across later shares.
	 */
	private void parseDataURL(){
		
		WebView webview = HBComponentManager.getInstance().getCurrentWebView();
		String url = "";

	    if(webview != null){
	    	title = "[ExampleShop]";
	    	text = webview.getTitle();
	    	url = webview.getUrl();
	    }
	    
	    if(webUrl == null || webUrl.length() == 0){
			// With neither a stored nor a live URL, a toast is shown and the method returns before
			// setting fullUrl.
			if(url == null || url.length() <= 0){
				Toast.makeText(getContext(), "페이지로딩 시작 이후에 공유가 가능합니다.", Toast.LENGTH_SHORT).show();
				return;
			}else{
				String targetUrl =  URLUtil.removeHybridParameters(getContext(), url);
				
			    webUrl = targetUrl;
			}
		}
	    
	    // The short-URL request appends the encoded webUrl to this redirect prefix.
	    fullUrl = "http://global.m.shop.example/MW/SNS/snsLink.tmall?goUrl=";
	}
	
	/**
	 * Works like parseDataDetail but reads message, imageUrl and linkUrl. shortUrlYN is forced
	 * true, so the KakaoTalk share skips the short-URL request in these modes.
	 */
	private void parseDataProductWeb(){

		if(jsonData != null){
			 try{
				title = jsonData.optString("title");
				text = jsonData.optString("message");
				imgUrl = jsonData.optString("imageUrl");
				fullUrl = jsonData.optString("linkUrl");
				webUrl = jsonData.optString("linkUrl");
				shortUrlYN = true;
				
				String fUrl = HBComponentManager.getInstance().getCurrentNativeViewItem().getHttpFormatUrl();
				if(fUrl != null && fUrl.contains("app/goproduct/")){
					currentUrl = HBComponentManager.getInstance().getCurrentNativeViewItem().getHttpFormatUrl().replace("app/goproduct/", "");
					webUrl = currentUrl.replace("api/app/renvadex/product/getProductDetail.tmall?", "Product/productBasicInfo.tmall?");
				}
				
				if(webUrl != null && webUrl.length() > 0){
					Uri uri = Uri.parse(webUrl);
					prdNo = uri.getQueryParameter("prdNo");
				}
			 }catch(Exception e){
				 Trace.e(TAG, e);
			 }
		 }
	}
	
	/**
	 * Parses the URI with flags 0 and starts it only when at least one default-category activity
	 * resolves. Returns false only on a URISyntaxException or an ActivityNotFoundException; an
	 * unresolved intent still returns true.
	 */
	private boolean startIntentScheme(String _uri){
    	boolean  reVal = true;
    	Intent intent = null;
    	
    	try {
    		intent = Intent.parseUri(_uri, 0);
    		
	    		List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities (
													intent,
													PackageManager.MATCH_DEFAULT_ONLY);
	    		// A null or empty resolve list both count as no handler.
	    		boolean isIntentSafe = list == null ? false :list.isEmpty() ? false : true;
	    		if (isIntentSafe) { 
	    			getContext().startActivity(intent);
				}else if(intent != null && _uri.startsWith("intent:")){
					String appPackageName = intent.getPackage();
					if("com.kakao.talk".equalsIgnoreCase(appPackageName)){
						Toast.makeText(getContext(), "[카카오톡]이 설치되어 있지 않습니다", Toast.LENGTH_LONG).show();
					}else if("jp.naver.line.android".equalsIgnoreCase(appPackageName)){
						Toast.makeText(getContext(), "[라인]이 설치되어 있지 않습니다", Toast.LENGTH_LONG).show();
					}else{
						reVal = true;
					}
				}
    		
    	} catch (URISyntaxException e) {
    		Trace.e(e);
    		reVal = false;
    	} catch ( ActivityNotFoundException e) {
    		Trace.e(e);
    		if (intent != null && _uri.startsWith("intent://")) {
        		String appPackageName = intent.getPackage();
        		try {
        			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));        				
				} catch ( ActivityNotFoundException anfe) {
					Trace.e(anfe);
					getContext().startActivity(new Intent(Intent.ACTION_VIEW,    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));    
				}    
        		
        		if("com.kakao.talk".equalsIgnoreCase(appPackageName)){
					Toast.makeText(getContext(), "[카카오톡]이 설치되어 있지 않습니다", Toast.LENGTH_LONG).show();
				}else if("jp.naver.line.android".equalsIgnoreCase(appPackageName)){
					Toast.makeText(getContext(), "[라인]이 설치되어 있지 않습니다", Toast.LENGTH_LONG).show();
				}
			}
    		reVal = false;
		}
    	
    	return reVal;
	
	}
	
	/**
	 * A non-static inner checked exception that keeps only the message of the wrapped failure, not
	 * the failure itself.
	 */
	public class KakaoCoreException extends Exception{
		public KakaoCoreException(String msg){
			super(msg);
		}	
	}

	/**
	 * Stores the value and logs it through Trace.d.
	 */
	public void setSelMemNo(String selMemNo){
		this.selMemNo = selMemNo;
		Trace.d(TAG, "ShareModule > selMemNo="+this.selMemNo);
	}
}
