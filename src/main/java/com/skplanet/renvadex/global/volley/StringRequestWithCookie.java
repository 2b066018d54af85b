/*
 * Builds Volley string requests that carry the WebView cookie store's cookies for the request
 * host, plus a User-Agent header. For URLs that PreloadData reports as cookie-sync URLs, it copies
 * the response's Set-Cookie values back into that store. Form fields gathered with putParam are
 * sent unless setBody supplies a raw body. The response is decoded with the chosen encoding, and
 * priority and caching are set per request before it is queued.
 */
package com.skplanet.renvadex.global.volley;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.skplanet.renvadex.global.data.PreloadData;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.Trace;

public class StringRequestWithCookie extends StringRequest {
	/**
	 * Kept apart from getUrl() because parseNetworkResponse uses it both for the cookie-sync check
	 * and as the URL the received cookies are stored under.
	 */
	String url;
	String encoding;
	/**
	 * Set only by setBody; while null, getBody falls back to StringRequest's form encoding of
	 * getParams.
	 */
	byte[] body;
	/**
	 * Returned as is by getParams, so every putParam call made before the body is built is
	 * included.
	 */
	Map<String, String> param = new HashMap<String, String>();
	Context context;
	/**
	 * Only the noCache constructor sets this; when true, getHeaders adds "Cache-Control:
	 * no-cache".
	 */
	boolean noCache = false;

	/**
	 * The only constructor that takes an HTTP method; the others use StringRequest's default
	 * method, which is GET.
	 */
	public StringRequestWithCookie(int httpMethod, Context context, String url, String encoding, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(httpMethod, url, listener, errorListener);
		this.encoding = encoding;
		this.context = context;
		this.url = url;
		// Uses the retry policy shared through VolleyInstance; only the RetryPolicy constructor
		// takes the caller's policy instead.
		this.setRetryPolicy(VolleyInstance.getInstance().getPolicy());
	}

	public StringRequestWithCookie(Context context, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.encoding = "UTF-8"; // default
		this.url = url;
		this.context = context;
		this.setRetryPolicy(VolleyInstance.getInstance().getPolicy());
	}

	public StringRequestWithCookie(Context context, String url, String encoding, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.encoding = encoding;
		this.context = context;
		this.url = url;
		this.setRetryPolicy(VolleyInstance.getInstance().getPolicy());
	}

	public StringRequestWithCookie(Context context, String url, String encoding, RetryPolicy policy, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.encoding = encoding;
		this.context = context;
		this.url = url;
		this.setRetryPolicy(policy);
	}

	public StringRequestWithCookie(Context context, String url, String encoding, boolean noCache, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.encoding = encoding;
		this.context = context;
		this.url = url;
		this.setRetryPolicy(VolleyInstance.getInstance().getPolicy());
		this.noCache = noCache;
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return param;
	}

	public void putParam(String key, String value) {
		param.put(key, value);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (body != null) {
			return body;
		} else
			return super.getBody();
	}

	/**
	 * A null or empty string is ignored, so any earlier body stays in place. The bytes use the
	 * platform default charset, not the encoding field.
	 */
	public void setBody(String body) {
		if (body != null && body.length() > 0) {
			this.body = body.getBytes();
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Volley's base getHeaders returns an immutable empty map, so it is replaced with a
		// HashMap before any header is put.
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
			String urlCookieString = cookieManager.getCookie(domain);

			headers.put("Cookie", urlCookieString);
			headers.put("User-Agent", UserAgentManager.getInstance().getUserAgent());
			if (noCache) {
				headers.put("Cache-Control", "no-cache");
			}
		} catch (MalformedURLException e) {
			Trace.e("StringRequestWithCookie", "Fail to set cookie." + e.getMessage(), e);
		}
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// for cookie sync urls, store the received cookies
			if (PreloadData.getInstance().isCookieSyncUrl(url)) {
				String setCookieString = response.headers.get("Set-Cookie");
				if (setCookieString != null) {
					// One header value can hold several cookies joined by "_~~_": "a=1_~~_b=2"
					// leads to two setCookie calls.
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
					// Flushes the stored cookies to persistent storage, so a later WebView or
					// request reads them.
					syncManager.sync();
				}
			}
			parsed = new String(response.data, encoding);
		} catch (UnsupportedEncodingException e) {
			Trace.e(e);
			// Fallback for an unknown encoding name: the bytes are decoded with the platform
			// default charset.
			parsed = new String(response.data);
		}
		// The cache entry is built from the response headers, and caching can be turned off with
		// setIsLog(true).
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Read by Volley's queue through getPriority to order pending requests, and NORMAL unless
	 * setPriority is called.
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
