/*
 * Makes java.net connections and WebViews share cookies by storing them in the WebView's cookie
 * manager. put copies each Set-Cookie or Set-Cookie2 value from a response into that manager under
 * the request URL. get adds that manager's cookies for the URL to a copy of the request headers.
 */
package com.skplanet.renvadex.global;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The java.net cookie handler that keeps its cookies in the WebView's cookie jar, so plain
 * connections and web pages share one session.
 */
public class WebkitCookieManagerProxy extends CookieManager {
    private final android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();

    public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        super(null, cookiePolicy);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // Null input is ignored without error, so nothing is stored.
        if (uri == null || responseHeaders == null) {
            return;
        }
        String url = uri.toString();
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // Header names are matched without regard to case; the entry for the status line,
            // whose key is null, matches neither name.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) || "Set-Cookie2".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    // Each value is stored under the full URL, and the WebView cookie manager
                    // reads the domain and path attributes from the value itself.
                    webkitCookieManager.setCookie(url, value);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // The headers are copied so the caller's map is left unchanged. Unlike put, a null uri or
        // null requestHeaders throws NullPointerException.
        Map<String, List<String>> headers = new HashMap<String, List<String>>(requestHeaders);
        String cookie = webkitCookieManager.getCookie(uri.toString());
        if (cookie != null) {
            // getCookie returns every cookie for the URL as one "a=1; b=2" string, which replaces
            // any Cookie entry already in the copy.
            headers.put("Cookie", Collections.singletonList(cookie));
        }
        return headers;
    }
}
