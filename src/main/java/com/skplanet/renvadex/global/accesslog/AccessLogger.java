/*
 * Fills placeholder tokens in tracking URLs with values from the current native view stack, the
 * application's ad identifiers and the device, then queues each URL as a low-priority request
 * whose response is ignored. The array overload hands each entry to the string overload, which
 * does all substitution and picks one of two cookie-aware request classes by host or API path.
 * Both overloads return at once on API level 9 or lower. The singleton holds no state of its own.
 */
package com.skplanet.renvadex.global.accesslog;

import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.StringRequestWithCookieWrite;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.net.URLEncoder;

import org.json.JSONArray;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class AccessLogger {
	private static AccessLogger instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static AccessLogger getInstance() {
		if (instance == null)
			instance = new AccessLogger();
		return instance;
	}

	/**
	 * The loop sits inside a single try, so an exception raised outside the string overload's own
	 * handler stops the remaining entries from being sent.
	 */
	public void sendUrlLog(Context context, JSONArray urls) {
		if (Build.VERSION.SDK_INT > 9 == false) {
			return;
		}
		if (urls == null)
			return;
		if (context == null)
			return;
		try {
			for (int i = 0; i < urls.length(); i++) {
				String url = urls.optString(i);
				sendUrlLog(context, url);
			}
		} catch (Exception e) {
			Trace.e("AccessLogger", e);
		}
	}

	/**
	 * Tokens are replaced one after another on the same string, so a value inserted by an earlier
	 * replacement is itself scanned by the later contains checks.
	 */
	public void sendUrlLog(Context context, String url) {
		if (Build.VERSION.SDK_INT > 9 == false) {
			return;
		}
		if (url == null)
			return;
		try {
			if ("".equals(url)) {
				return;
			}
			// The current view's URL is URL-encoded before insertion so its own query characters
			// do not break the tracking URL's query.
			if (url.contains("{{url}}")) {
				url = url
						.replace(
								"{{url}}",
								URLEncoder.encode(HBComponentManager
										.getInstance().getCurrentNativeViewItem()
										.getHttpFormatUrl(), "utf-8"));
			}
			// The referer comes first from the stack item before the current one, looked up by the
			// current item's browser number and index, and otherwise from the current browser's
			// URL. If neither exists the token stays in the URL as written.
			if (url.contains("{{referer}}")) {
				HBComponentManager.NativeStackItem mCurrentNativeStackItem = HBComponentManager
						.getInstance().getCurrentNativeViewItem();
				HBComponentManager.NativeStackItem beforeView = HBComponentManager.getInstance()
						.beforeNativeStackItem(
								mCurrentNativeStackItem.browserNo,
								mCurrentNativeStackItem.wbflIndex,
								mCurrentNativeStackItem);
				if (beforeView != null) {
					url = url.replace(
							"{{referer}}",
							URLEncoder.encode(beforeView.getHttpFormatUrl(),
									"utf-8"));
				} else if (HBComponentManager.getInstance().getCurrentBrowser() != null) {
					url = url.replace(
							"{{referer}}",
							URLEncoder.encode(HBComponentManager.getInstance()
									.getCurrentBrowser().getCurrentURL(),
									"utf-8"));
				}

			}
			// Milliseconds since the epoch, inserted as plain digits without encoding.
			if (url.contains("{{dateTime}}")) {
				url = url.replace("{{dateTime}}", String.valueOf(System.currentTimeMillis()));

			}
			// The two identifier tokens are inserted without URL encoding, unlike the URL and
			// referer tokens.
			if (url.contains("{{googleId}}")) {
				url = url.replace("{{googleId}}", Mobile11stApplication.adid);

			}
			if (url.contains("{{deviceId}}")) {
				url = url.replace("{{deviceId}}", Mobile11stApplication.adidmd5);

			}
			if (url.contains("{{deviceUId}}")) {
				url = url.replace("{{deviceUId}}", "");
			}
			if (url.contains("{{osType}}")) {
				url = url.replace("{{osType}}", "aa");
			}
			if (url.contains("{{appName}}")) {
				url = url.replace("{{appName}}", "an");
			}
			if (url.contains("{{device}}")) {
				url = url.replace("{{device}}", DeviceIdUtilRenvadex.getDeviceId(context));
			}
			// 아래 host/API로 전송 시에는 StringRequestWithCookieWrite 사용
			if (url.contains("ad.hotclick.netinsight.co.kr")
					|| url.contains("/MW/api/app/renvadex/cookie/setAdvTrc.tmall")
					|| url.contains("/MW/api/app/renvadex/cookie/addConversionCookieQueue.tmall")) {
				// Both branches use a listener that does nothing and a null error listener, so the
				// response body and any failure are ignored. Only the request class differs
				// between the branches.
				StringRequestWithCookieWrite req = new StringRequestWithCookieWrite(
						context, url, "utf-8",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
							}
						}, null);
				req.setIsLog(true);
				req.setPriority(Request.Priority.LOW);
				// Volley hands higher-priority requests to its network dispatchers first, so these
				// log calls wait behind normal-priority traffic in the shared queue.
				VolleyInstance.getInstance().getRequestQueue().add(req);
			} else {
				StringRequestWithCookie req = new StringRequestWithCookie(
						context, url, "utf-8",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
							}
						}, null);
				req.setIsLog(true);
				req.setPriority(Request.Priority.LOW);
				VolleyInstance.getInstance().getRequestQueue().add(req);
			}
		} catch (Exception e) {
			Trace.e("AccessLogger", e);
		}
	}

}
