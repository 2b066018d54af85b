/*
 * Acts as a screenless entry point for custom-scheme links. It first stops the payment service and
 * syncs cookies, then routes the incoming URI by prefix. Payment callbacks become a return URL on
 * the buy site, which is handed to Intro as an extra. Load-URL links are parsed into a parameter
 * map that drives an XSITE background request, the URL handed to Intro and analytics events. Every
 * path opens Intro with CLEAR_TOP and SINGLE_TOP, and the activity finishes itself at the end of
 * onCreate.
 */
package com.skplanet.renvadex.global.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.global.util.CookieReader;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.PushSettingActivity;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import skt.tmall.mobile.hybrid.activity.HBBaseActivity;
import skt.tmall.mobile.hybrid.service.PaymentService;
import skt.tmall.mobile.hybrid.util.HBProcessUtil;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBConfigManager;
import skt.tmall.mobile.network.RequestUtil;
import skt.tmall.mobile.util.Trace;

public class PaymentActivity extends HBBaseActivity {
	protected String getReturnURL(String scheme) {

		String returnURL = "";
		// BUY_SITE 쿠키 가져오기
		String buySite = CookieReader.getCookieValue("shop.example", "BUY_SITE");

		if (buySite == null || "".equals(buySite.trim())) {
			buySite = "https://buy.shop.example";
		}

		// The cookie value is URL-decoded before paths are appended. If decoding fails, the raw
		// value is used unchanged.
		try {
			buySite = URLDecoder.decode(buySite, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Trace.e("11st-PaymentActivity", e);
		}

		if ("g11st://ISP".equals(scheme)) {
			returnURL = buySite + "/MW/Order/viewOrderDetailInfo.tmall";
		} else if ("g11st://MPI".equals(scheme)) {
			returnURL = buySite + "/MW/Order/ccHanaReturn.tmall";
		} else if ("g11st://CMD".equals(scheme)) {
			returnURL = buySite + "/MW/Order/ccPayPinReceiveData.jsp";
		} else if ("g11st://RBT".equals(scheme)) {
			returnURL = buySite + "/MW/Order/viewOrderDetailInfo.tmall";
		}

		return returnURL;
	}

	/**
	 * On API 22 and above this uses Activity.getReferrer(). On older versions it parses the
	 * EXTRA_REFERRER_NAME string extra. It returns null when no referrer is available or the parse
	 * throws.
	 */
	public static android.net.Uri getReferrer(Activity activity) {
		android.net.Uri referrer = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			referrer = activity.getReferrer();
		} else {
			String referrer_name = activity.getIntent().getStringExtra(
					Intent.EXTRA_REFERRER_NAME);
			if (referrer_name != null) {
				try {
					referrer = android.net.Uri.parse(referrer_name);
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		}
		return referrer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HBProcessUtil.stopSerivce(this, PaymentService.class);

		try {
			// A failed cookie sync is only logged, so routing still goes ahead.
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
			cookieSyncManager.sync();
		} catch (Exception e) {
			Trace.e("11st-PaymentActivity", "Fail to sync cookies." + e.getMessage(), e);
		}

		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			Trace.i("11st-PaymentActivity", "uri : " + uri);
			String uriString = uri.toString();
			// The four payment schemes are matched anywhere in the string. The "loadurlFrom11Toc"
			// prefix must be tested before the plain "loadurl" prefix, because the plain prefix
			// also matches it and would take those links down the non-11toc path.
			if (uriString.contains("g11st://ISP")) {
				processISP(uri);
			} else if (uriString.contains("g11st://MPI")) {
				processMPI(uri);
			} else if (uriString.contains("g11st://CMD")) {
				processPayPin(uri);
			} else if (uriString.contains("g11st://RBT")) {
				processBankTransfer(uri);
			} else if (uriString.startsWith("gelevenst://loadurlFrom11Toc?url=")) {
				loadUrl(PaymentActivity.this, uriString, true);
			} else if (uriString.startsWith("gelevenst://loadurl")) {
				HBComponentManager.getInstance().activeHighPassDeepLink(
						uriString);
				loadUrl(uriString);
			} else if (uriString.equals("gelevenst://settingNotification")) {
				Intent intentNew = new Intent(Intro.instance,
						PushSettingActivity.class);
				intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentNew);
			} else if (uriString.equals("g11st://")
					|| uriString.equals("gelevenst://")) {
				loadIntroActivity();
			} else {
				// An unrecognised URI still opens Intro, just without a payment URL extra.
				loadPaymentResult(null);
			}
		} else {
			loadIntroActivity();
		}
		// Runs after every branch, including the ones that launch nothing, so this activity never
		// stays on the back stack.
		finish();
	}

	protected void processPayPin(Uri uri) {
		String extraParam = "";
		if (uri.toString().length() > "g11st://CMD?".length()) {
			extraParam = uri.toString().substring(
					"g11st://CMD?".length());
		}
		String targetURL = getReturnURL("g11st://CMD") + "?" + extraParam;
		loadPaymentResult(targetURL);
	}

	/**
	 * Acts only when "SUCCESS" appears anywhere in the URI. Otherwise nothing is launched and
	 * onCreate simply finishes. The query carries the app version code, device ID and a fixed
	 * store type code.
	 */
	protected void processISP(Uri uri) {
		if (uri.toString().contains("SUCCESS")) {
			HBConfigManager configManager = HBConfigManager.getInstance();
			String targetURL = getReturnURL("g11st://ISP")
					+ "?"
					+ String.format(
							"appType=gappmw&appVCA=%s&deviceID=%s&storeTypCd=%s",
							configManager.getVersionCode(getApplicationContext()),
							configManager.getDeviceID(getApplicationContext()), "06");
			loadPaymentResult(targetURL);
		}
	}

	/**
	 * Requires both "SUCCESS" in the URI and a res_cd parameter of "000". The whole incoming
	 * query, from the first "?" on, is then copied unchanged onto the return URL.
	 */
	protected void processMPI(Uri uri) {
		if (uri.toString().contains("SUCCESS")) {
			String rec_cd = uri.getQueryParameter("res_cd");
			Trace.i("11st-PaymentActivity", "rec_cd : " + rec_cd);
			if ("000".equals(rec_cd)) { // 응답 성공시 처리
				int index = uri.toString().indexOf("?");
				String extraParam = uri.toString().substring(
						index + "?".length());
				String targetURL = getReturnURL("g11st://MPI") + "?"
						+ extraParam;
				loadPaymentResult(targetURL);
			}
		}
	}

	/**
	 * Builds the same fixed query as processISP, then appends the incoming query after "&" when a
	 * "?" is present. For example, "...?SUCCESS&x=1" ends as "...storeTypCd=06&SUCCESS&x=1".
	 */
	protected void processBankTransfer(Uri uri) {
		if (uri.toString().contains("SUCCESS")) {
			HBConfigManager configManager = HBConfigManager.getInstance();
			String targetURL = getReturnURL("g11st://RBT")
					+ "?"
					+ String.format(
							"appType=gappmw&appVCA=%s&deviceID=%s&storeTypCd=%s",
							configManager.getVersionCode(getApplicationContext()),
							configManager.getDeviceID(getApplicationContext()), "06");
			int index = uri.toString().indexOf("?");
			if (index > 0) {
				String extraParam = uri.toString().substring(
						index + "?".length());
				targetURL = targetURL + "&" + extraParam;
			}
			loadPaymentResult(targetURL);
		}
	}

	/**
	 * URL_PAYMENT is added only for a non-null url. With null this behaves like loadIntroActivity.
	 */
	protected void loadPaymentResult(String url) {
		Intent intent = new Intent(this, Intro.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (url != null) {
			intent.putExtra("URL_PAYMENT", url);
		}
		startActivity(intent);
	}

	protected void loadIntroActivity() {
		Intent intent = new Intent(this, Intro.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	protected void loadUrl(String uriString) {
		loadUrl(this, uriString, false);
	}

	/**
	 * Does nothing when the link has no "?" after position zero. The domain parameter only changes
	 * which debug message is logged. The map values are already URL-decoded by getParamsMap.
	 */
	public static void loadUrl(Activity activity, String uriString, boolean from11toc) {
		Trace.d("11st-PaymentActivity", "loadurl with custom scheme.");
		int index = uriString.indexOf("?");
		if (index > 0) {
			String paramString = uriString.substring(index
					+ "?".length());
			Map<String, String> mapParams = getParamsMap(paramString);
			String domain = mapParams.get("domain");
			if (domain != null) {
				if (Trace.isDebug)
					Trace.d("11st-PaymentActivity", "loadurl from mobile web brower. "
							+ mapParams.toString());
			} else {
				if (Trace.isDebug)
					Trace.d("11st-PaymentActivity", "loadurl from other app. " + mapParams.toString());
			}
			try {
				if (mapParams.get("XSITE") != null) {
					final String XSITE = mapParams.get("XSITE");
					Mobile11stApplication.xsite = XSITE;

					// The XSITE value is stored straight away. The request is made on a separate
					// thread after a 2000 ms pause, and addValues is appended in its decoded form.
					// The XSITE_DETAIL cookie is read only after the request returns, then the
					// cached XSITE is reset.
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							try
							{
								Thread.sleep(2000);
								
								String xsiteUrl = "http://m.shop.example/MW/App/generateXsite.tmall?XSITE_REF=" + XSITE;
								if (mapParams.get("addValues") != null) {
									xsiteUrl += "&addValues=" + mapParams.get("addValues");
								}
								RequestUtil.request(activity, xsiteUrl, null, "UTF-8", true);
								
								GATracker.xsiteDetail = Auth.getInstance().getCookieValue("XSITE_DETAIL");
								// 여기서 reset해야함.
								Auth.getInstance().resetCachedXSITE();
							}
							catch (Exception e)
							{
								Trace.e("11st-PaymentActivity",e );
							}
						}
					});
					thread.start();
				}
			} catch (Exception e) {
				Trace.e("11st-PaymentActivity", e);
			}
			// The Intro intent carries "command" as the start option and the decoded url.
			// from11toc is added only for the 11toc prefix.
			final String url = mapParams.get("url");
			
			if (url != null) {
				Intent intentNew = new Intent(activity, Intro.class);

				intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intentNew.putExtra("start_option", "command");
				intentNew.putExtra("loadurl", url);
				if (from11toc) {
					intentNew.putExtra("from11toc", "Y");
				}

				try {
					// The UTM values are read by parsing the raw link again, independent of
					// getParamsMap.
					android.net.Uri uri = Uri.parse(uriString);
					intentNew.putExtra("INTENT_COMMAND_UTF_SOURCE", uri.getQueryParameter("utm_source"));
					intentNew.putExtra("INTENT_COMMAND_UTF_MEDIUM", uri.getQueryParameter("utm_medium"));
				} catch (Exception e) {
					Trace.e(e);
				}
				// from11toc=Y 인 경우 GA 전송 sendAppStartFromEvent 하지않음
				if (!from11toc)
				{
					// The analytics branches run in order. A link with utm_source sends the raw
					// link with the referrer host. An http or https referrer sends the url
					// parameter decoded a second time, after the decoding getQueryParameter
					// already does, together with the referrer's host. An android-app referrer
					// sends nothing. Any other case sends the raw link.
					try {
						android.net.Uri uri = Uri.parse(uriString);
						android.net.Uri referrer = getReferrer(activity);
						String referrerString = null;
						if (referrer != null && referrer.getScheme() != null) {
							referrerString = referrer.getHost();
						}
						if (uri.getQueryParameter("utm_source") != null) {
							GATracker.sendAppStartFromEvent(uriString, referrerString);
						} else if (referrer != null && referrer.getScheme() != null && referrer.getScheme().startsWith("http")) {
							String landingUrl = null;   //loadurl 로 전달된 실제 이동 주소 분석
							if (uriString.startsWith("gelevenst://loadurl")) {
								landingUrl = URLDecoder.decode(uri.getQueryParameter("url"), "utf-8");
							}
							GATracker.sendAppStartFromEvent(landingUrl, "unknown_web", "unknown", "딥링크", referrer.getHost(), "unknown", null, "unknown");
						} else if (referrer != null && referrer.getScheme() != null && referrer.getScheme().startsWith("android-app")) {
							if (uriString.startsWith("gelevenst://loadurl")) {
								String landingUrl = URLDecoder.decode(uri.getQueryParameter("url"), "utf-8");
							}
						} else {
							GATracker.sendAppStartFromEvent(uriString, referrerString);
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			}
		}
	}

	public static Map<String, String> getParamsMap(String paramString) {
		
		Map<String, String> mapParams = new HashMap<String, String>();
		String[] arrParams = paramString.split("&");

		if (arrParams != null) {

			for (int i = 0; i < arrParams.length; i++) {
				String param = arrParams[i];
				if (param != null) {
					String[] arrNode = param.split("=");

					if (arrNode != null && arrNode.length == 2) {
						try {
							String value = URLDecoder.decode(arrNode[1], "UTF-8");
							mapParams.put(arrNode[0], value);
						} catch (UnsupportedEncodingException e) {
							Trace.e("11st-PaymentActivity", e);
						}
					}

				}
			}

		}

		return mapParams;
	}
}
