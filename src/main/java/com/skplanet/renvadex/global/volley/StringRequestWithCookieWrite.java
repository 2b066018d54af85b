/*
 * Builds Volley string requests that send the WebView cookie store's cookies for the request host,
 * plus a User-Agent header. Unlike StringRequestWithCookie, it stores any Set-Cookie values from
 * every response back into that store, with no cookie-sync URL check. It has no raw body and no
 * no-cache option. The response is decoded with the chosen encoding, falling back to the platform
 * charset.
 */
package com.skplanet.renvadex.global.volley;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.Trace;

public class StringRequestWithCookieWrite extends StringRequest {
	String encoding;
	String url;
	Map<String, String> params;
	Context context;

	/**
	 * Forces POST and does not call setRetryPolicy, so Volley's default retry policy applies
	 * rather than VolleyInstance's.
	 */
	public StringRequestWithCookieWrite(Context context, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, listener, errorListener);
		this.encoding = "UTF-8"; // default
		this.url = url;
		this.context = context;
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// When params is null, StringRequest's own getParams decides the form body.
		return params != null ? params : super.getParams();
	}

	/**
	 * Uses StringRequest's default method, GET, together with the retry policy shared through
	 * VolleyInstance.
	 */
	public StringRequestWithCookieWrite(Context context, String url, String encoding, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.url = url;
		this.encoding = encoding;
		this.context = context;
		this.setRetryPolicy(VolleyInstance.getInstance().getPolicy());
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The base map is immutable when empty, so it is replaced before the Cookie and User-Agent
		// entries are put.
		Map<String, String> headers = super.getHeaders();
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		try {
			CookieManager cookieManager = null;
			cookieManager = CookieManager.getInstance();
			String url = getUrl();
			URL parsedURL = new URL(url);
			String domain = parsedURL.getHost();
			// Looked up by host only, so a path or query in the URL does not change which cookies
			// are sent.
			String urlCookieString = cookieManager.getCookie(domain);

			headers.put("Cookie", urlCookieString);
			headers.put("User-Agent", UserAgentManager.getInstance().getUserAgent());
		} catch (MalformedURLException e) {
			Trace.e("StringRequestWithCookie", "Fail to set cookie." + e.getMessage(), e);
		}
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			String setCookieString = response.headers.get("Set-Cookie");
			if (setCookieString != null) {
				// Several cookies may come in one header value joined by "_~~_", and each is
				// stored under the request URL.
				String[] cookies = setCookieString.split("_~~_");
				CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
				CookieManager currentCookieManager = CookieManager.getInstance();

				if (currentCookieManager != null) {
					currentCookieManager.setAcceptCookie(true);
					StringBuilder sb = new StringBuilder();
					for (String cookie : cookies) {
						currentCookieManager.setCookie(url, cookie);
						sb.append(cookie + "\n");
					}
				}
				// Persists the stored cookies; WalkThroughActivity's callbacks then read the
				// locale from these cookies.
				syncManager.sync();
			}
			parsed = new String(response.data, encoding);
		} catch (UnsupportedEncodingException e) {
			Trace.e(e);
			// An unknown encoding name falls back to the platform default charset instead of
			// failing the request.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Defaults to NORMAL, and Volley's queue reads it through getPriority when ordering requests.
	 */
	private Priority priority = Priority.NORMAL;

	/** A log request is sent as it is and never answered from the cache. */
	public void setIsLog(boolean isLog) {
		setShouldCache(!isLog);
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}
}
