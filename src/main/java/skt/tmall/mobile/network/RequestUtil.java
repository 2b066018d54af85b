package skt.tmall.mobile.network;

import android.content.Context;
import android.webkit.CookieManager;

import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking requests to the shop's APIs (call them off the main thread).
 */
public class RequestUtil {
	private static final int TIMEOUT_MS = 15000;

	/**
	 * The parameters every app API call carries: the app id and the device id.
	 */
	public static Map<String, String> createDefaultParams(Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appId", "11");
		params.put("deviceId", DeviceIdUtilRenvadex.getDeviceId(context));
		return params;
	}

	public static String getUrlwithDefaultParams(Context context, String url) throws UnsupportedEncodingException {
		String query = encode(createDefaultParams(context), "UTF-8");
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	public static String requestWithCookies(Context context, String url, Map<String, String> params, String charset)
			throws RequestException, NetworkException {
		return request(context, url, params, charset, true);
	}

	/**
	 * POSTs the parameters as a form (GET when there are none) and returns the body read in
	 * charset. With withCookies the web session's cookies go along and the cookies the server sets
	 * are kept for the web views.
	 */
	public static String request(Context context, String url, Map<String, String> params, String charset, boolean withCookies)
			throws RequestException, NetworkException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			CookieManager cookieManager = withCookies ? CookieManager.getInstance() : null;
			if (cookieManager != null) {
				String cookie = cookieManager.getCookie(url);
				if (cookie != null) {
					conn.setRequestProperty("Cookie", cookie);
				}
			}
			if (params != null) {
				byte[] body = encode(params, charset).getBytes(charset);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			if (cookieManager != null) {
				List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
				if (setCookies != null) {
					for (String c : setCookies) {
						cookieManager.setCookie(url, c);
					}
				}
			}
			if (status >= 400) {
				throw new RequestException("HTTP " + status + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), charset);
		} catch (IOException e) {
			throw new NetworkException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(Map<String, String> params, String charset) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), charset)).append('=').append(URLEncoder.encode(e.getValue(), charset));
		}
		return sb.toString();
	}
}
