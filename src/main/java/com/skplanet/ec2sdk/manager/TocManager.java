/*
 * A process-wide singleton that forwards analytics calls to a registered callback and opens shop
 * pages by starting activities. Each show method reads the action map from Conf and does nothing
 * when that map is null. It then picks the intent form from Conf.getUserType(): any type other
 * than "03" gets a VIEW intent whose URI is the map's action string followed by a built page URL.
 * Type "03" gets an intent whose action is that string, with the values carried as extras. The
 * private URL builders percent-encode the whole URL only for user type "01".
 */
package com.skplanet.ec2sdk.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class TocManager {
	public interface TocSMSCallback {
	}

	public interface TocMdnCompleteCallback {
	}

	public interface TocAlarmCallback {
	}

	public interface Toc11GACallback {
		public void onSendScreen(String pageId);

		public void onSendEvent(String category, String action, String label);
	}

	/**
	 * Created eagerly at class load, so getInstance needs no locking.
	 */
	private static TocManager mInstance = new TocManager();
	private TocAlarmCallback tocAlarmCallback = null;
	private TocMdnCompleteCallback tocMdnCompleteCallback = null;
	private TocSMSCallback tocSMSCallback = null;
	private Toc11GACallback toc11GACallback = null;
	/**
	 * Updated by every sendToc11GAScreen call, even when no callback is set, so it holds the last
	 * page passed in.
	 */
	public String LAST_PAGE_ID = "";

	private TocManager() {
	}

	public static TocManager getInstance() {
		return mInstance;
	}

	public void setTocAlarmCallback(TocAlarmCallback tocAlarmCallback) {
		this.tocAlarmCallback = tocAlarmCallback;
	}

	public void setMdnCompleteCallback(TocMdnCompleteCallback tocMdnCompleteCallback) {
		this.tocMdnCompleteCallback = tocMdnCompleteCallback;
	}

	public void setToc11GACallback(Toc11GACallback toc11gaCallback) {
		this.toc11GACallback = toc11gaCallback;
	}

	public void sendToc11GAScreen(String page) {
		LAST_PAGE_ID = page;
		if (toc11GACallback != null) {
			// Any Exception thrown by the callback is swallowed, so a failing analytics hook does
			// not reach the caller.
			try {
				toc11GACallback.onSendScreen(page);
			} catch (Exception e) {
			}
		}
	}

	public void sendToc11GAEvent(String category, String action, String label) {
		if (toc11GACallback != null) {
			try {
				toc11GACallback.onSendEvent(category, action, label);
			} catch (Exception e) {
			}
		}
	}

	/**************************************************************************
	 * 상품 상세보기를 연다. WebView 또는 상세상품보기 기능을 제공해준다
	 **************************************************************************/
	public void showDetailProduct(Context context, String prdNo) {
		// Delegates with an empty tracking code, which the three-argument form treats as absent.
		showDetailProduct(context, prdNo, "");
	}

	public void showDetailProduct(Context context, String prdNo, String trcd) {
		if (context == null) {
			return;
		}
		HashMap<String, String> actionMap = Conf.getActionMap();
		if (actionMap != null) {
			try {
				Intent i;
				// For type "03" the product number and the optional tracking code travel as the
				// extras "prdNo" and "trtypecd" instead of inside a URL.
				if (!Conf.getUserType().equals("03")) {
					String uri = actionMap.get("action_detail") + getDetailProductUrl(prdNo, trcd);
					i = new Intent("android.intent.action.VIEW", Uri.parse(uri));
				} else {
					i = new Intent();
					i.setAction(actionMap.get("action_detail"));
					i.putExtra("prdNo", prdNo);
					if (!TextUtils.isEmpty(trcd)) {
						i.putExtra("trtypecd", trcd);
					}
				}
				// NEW_TASK is required by Android when starting an activity from a non-Activity
				// context, which callers may pass here.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (ActivityNotFoundException ae) {
				ae.printStackTrace();
			}
		}
	}

	/**************************************************************************
	 * 미니몰을 이용한다 WebView 또는 미니몰 기능을 제공해준다
	 **************************************************************************/
	public void showMiniMall(Context context, String sellerId, String sellerMemNo, String prdNo) {
		if (context == null) {
			return;
		}
		HashMap<String, String> actionMap = Conf.getActionMap();
		if (actionMap != null) {
			try {
				Intent i;
				if (!Conf.getUserType().equals("03")) {
					// Same split as showDetailProduct, but the built store URL goes to the webview
					// action, either appended to the action string or as the "url_to_go" extra.
					String uri = actionMap.get("action_webview") + getMiniMallUrl(sellerId, sellerMemNo, prdNo);
					i = new Intent("android.intent.action.VIEW", Uri.parse(uri));
				} else {
					i = new Intent();
					i.setAction(actionMap.get("action_webview"));
					i.putExtra("url_to_go", getMiniMallUrl(sellerId, sellerMemNo, prdNo));
				}
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (ActivityNotFoundException ae) {
				ae.printStackTrace();
			}
		}
	}

	/**************************************************************************
	 * push 수신 설정 화면으로 이동 한다.
	 **************************************************************************/
	public void showPushSetting(Activity a) {
		HashMap<String, String> actionMap = Conf.getActionMap();
		if (actionMap != null) {
			// The push-setting entry is used directly as the URI or the action, so an absent or
			// empty entry ends the call before any intent is built.
			String uri = actionMap.get("action_push_setting");
			if (TextUtils.isEmpty(uri)) {
				return;
			}
			try {
				Intent i = null;
				if (!Conf.getUserType().equals("03")) {
					i = new Intent("android.intent.action.VIEW", Uri.parse(uri));
				} else {
					i = new Intent();
					i.setAction(uri);
				}
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				a.startActivity(i);
			} catch (ActivityNotFoundException ae) {
				ae.printStackTrace();
			}
		}
	}

	/**************************************************************************
	 * 주어진 url을 WebView로 연다
	 **************************************************************************/
	public void showUrlWebView(Context context, String url) {
		if (context == null) {
			return;
		}
		HashMap<String, String> actionMap = Conf.getActionMap();
		if (actionMap != null) {
			// The raw url is stored in Conf before getLoadUrl runs, so Conf holds the unencoded
			// form while the intent may carry the encoded one.
			Conf.setWebUrl(url);
			try {
				Intent i;
				String loadUrl = getLoadUrl(url);
				if (!Conf.getUserType().equals("03")) {
					String uri = actionMap.get("action_webview") + loadUrl;
					i = new Intent("android.intent.action.VIEW", Uri.parse(uri));
				} else {
					i = new Intent();
					String action = actionMap.get("action_webview");
					i.setAction(action);
					i.putExtra("url_to_go", loadUrl);
				}
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (ActivityNotFoundException ae) {
				ae.printStackTrace();
			}
		}

	}

	/**************************************************************************
	 * 즐겨찾기 쿠폰 받기
	 **************************************************************************/
	public void showFavoriteCouponDownload(Context context, String sellerId, String sellerMemNo, String shopno) {
		if (context == null) {
			return;
		}
		HashMap<String, String> actionMap = Conf.getActionMap();
		if (actionMap != null) {
			Intent i;
			// Here the intent is built outside the try block, so only startActivity is guarded
			// against ActivityNotFoundException.
			if (!Conf.getUserType().equals("03")) {
				String uri = actionMap.get("action_webview") + getCouponDownloadUrl(sellerId, sellerMemNo, shopno);
				i = new Intent("android.intent.action.VIEW", Uri.parse(uri));
			} else {
				i = new Intent();
				i.setAction(actionMap.get("action_webview"));
				i.putExtra("url_to_go", (getCouponDownloadUrl(sellerId, sellerMemNo, shopno)));
			}
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(i);
			} catch (ActivityNotFoundException ae) {
				ae.printStackTrace();
			}
		}
	}

	// 상세 상품보기 url 받아오기
	private String getDetailProductUrl(String prdNo, String trcd) {
		// Example: prdNo "123" and trcd "A" give a query ending "prdNo=123&trTypeCd=A"; with an
		// empty trcd the trTypeCd parameter is left out.
		StringBuilder builder = new StringBuilder();

		try {
			builder.append("http://m.shop.example/MW/Product/productBasicInfo.tmall?prdNo=").append(prdNo);
			if (!TextUtils.isEmpty(trcd)) {
				builder.append("&trTypeCd=").append(trcd);
			}
			if (Conf.getUserType().equals("01")) {
				// Only user type "01" gets the encoded form; if encoding fails, the unencoded
				// string built so far is returned.
				return URLEncoder.encode(builder.toString(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	// 미니몰 url 받아오기
	private String getMiniMallUrl(String sellerId, String sellerMemNo, String prdNo) {
		String url = "http://m.shop.example/MW/Store/storeMain.tmall?storeHmpgUrl=" + sellerId;
		// For a direct seller, as Conf.isDirectSeller decides, a fixed store page replaces the
		// seller-specific one and sellerId is ignored; prdNo never enters the URL.
		if (Conf.isDirectSeller(sellerMemNo)) {
			url = "http://m.shop.example/MW/Store/storeMain.tmall?storeHmpgUrl=OfficialStore";
		}
		if (Conf.getUserType().equals("01")) {
			// This single-argument encode uses the platform default charset, whereas the other
			// builders name UTF-8.
			url = URLEncoder.encode(url);
		}
		return url;
	}

	// WebView로 넘길 url 받아오기 (user type 01이면 인코딩)
	private String getLoadUrl(String url) {

		try {
			// Types other than "01" get the url back unchanged.
			if (Conf.getUserType().equals("01")) {
				url = URLEncoder.encode(url, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	// 쿠폰 다운로드 url 받아오기
	private String getCouponDownloadUrl(String sellerId, String sellerMemNo, String sellerShopNo) {
		// The pos parameter is already percent-encoded, so for type "01" its escapes are encoded a
		// second time along with the rest of the URL.
		String url = "http://m.shop.example/MW/Product/productSellerCouponList.tmall?sellerHmpgUrl=" + sellerId
				+ "&selMemNo=" + StringUtils.makePositiveNum(sellerMemNo) + "&sellerShpNo=" + sellerShopNo
				+ "&pos=http%3A%2F%2Fm.shop.example%2FMW%2FMyPage%2FmyFavoriteStore.tmall";
		try {
			// For a direct seller the whole coupon URL, with the seller and shop numbers, is
			// replaced by the fixed store page.
			if (Conf.isDirectSeller(sellerMemNo)) {
				url = "http://m.shop.example/MW/Store/storeMain.tmall?storeHmpgUrl=OfficialStore";
			}
			if (Conf.getUserType().equals("01")) {
				url = URLEncoder.encode(url, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
}
