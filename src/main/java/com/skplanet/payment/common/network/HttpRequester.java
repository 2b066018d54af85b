/*
 * Runs asynchronous GET requests over OkHttp and reports each outcome through a ResponseCallback
 * with two overloads. Every instance gets its own client with a TLS socket factory, host name
 * checks and 20-second timeouts. The cookie manager is held in a static field, so cookies persist
 * across instances and requests. When built with a public key, response bodies are treated as JWS
 * and replaced by their verified payload before delivery, and the X-App-Set-Cookie header is
 * copied into SessionData.
 */
package com.skplanet.payment.common.network;

import android.text.TextUtils;

import com.skplanet.payment.common.crypto.RsaJoseCrypto;
import com.skplanet.payment.common.data.SessionData;
import com.skplanet.payment.common.utils.Logger;
import com.skplanet.payment.elevenpay.data.ServiceUrl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequester {

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType joseMediaType = MediaType.parse("application/jose; charset=utf-8");

    private OkHttpClient client;
    private RsaJoseCrypto crypto;

    private boolean encrypted;
    private String publicKeyHex;

    /**
     * Created once and reused by every instance, and also installed as the process-wide default
     * CookieHandler.
     */
    private static CookieManager cookieManager = null;

    public HttpRequester() {
        setup(null, null);
    }

    public HttpRequester(String publicKeyHex) {
        setup(publicKeyHex, null);
    }

    private void setup(String publicKeyHex, String userAgent) {
        // Only null disables verification; ApiClient passes a key here only when it is non-empty.
        encrypted = (publicKeyHex == null ? false : true);
        this.publicKeyHex = publicKeyHex;

        client = new OkHttpClient();
        crypto = RsaJoseCrypto.getInstance();

        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers and trust managers make JSSE fall back to its default ones.
            sslContext.init( null, null, new SecureRandom());
            SSLSocketFactory factory = sslContext.getSocketFactory();
            client.setSslSocketFactory(factory);
            client.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Logger.logDebug("Host Name : " +hostname);
                    // The session is checked against the host of this connection
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(hostname, session);
                }
            });
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked, so construction fails rather than yielding
            // a client without this TLS setup.
            throw new RuntimeException(e);
        }

        // Connect and read each time out after 20 seconds, which ends in onFailure.
        client.setConnectTimeout(20L, TimeUnit.SECONDS);
        client.setReadTimeout(20L, TimeUnit.SECONDS);

        if (!TextUtils.isEmpty(userAgent)) {
            client.interceptors().add(new UserAgentInterceptor(userAgent));
        }

        if (cookieManager == null) {
            cookieManager = new CookieManager();
        }

        CookieHandler.setDefault(cookieManager);
        // Accepting all cookies lets the store keep whatever the server sets, and later requests
        // send those cookies back.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        client.setCookieHandler(cookieManager);

    }

    /**
     * Logs the base URL host and each stored cookie's attributes, printing asterisks in place of
     * the value.
     */
    private boolean logCookies() {
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        Iterator<HttpCookie> iterator = cookies.iterator();
        String str;

        Logger.logDebug("cookies.size(): " + cookies.size());

        str = ServiceUrl.getBaseUrl().replace("https://","").replace("http://", "");
        Logger.logDebug("Domain : [" + str + "]");

        while (iterator.hasNext()) {
            HttpCookie cookie = iterator.next();


            Logger.logDebug("================Cookie====================");
            Logger.logDebug("getComment : " + cookie.getComment());
            Logger.logDebug("getCommentURL : " + cookie.getCommentURL());
            Logger.logDebug("getDomain : " + cookie.getDomain());
            Logger.logDebug("getName : " + cookie.getName());
            Logger.logDebug("getPortlist : " + cookie.getPortlist());
            Logger.logDebug("getValue : ****");
            Logger.logDebug("getDiscard : " + cookie.getDiscard());
            Logger.logDebug("getMaxAge : " + cookie.getMaxAge());
            Logger.logDebug("getSecure : " + cookie.getSecure());
            Logger.logDebug("getVersion : " + cookie.getVersion());
            Logger.logDebug("getPath : " + cookie.getPath());
            Logger.logDebug("==================End======================");
        }
        return true;
    }

    public void request(final String url, Headers headers, final ResponseCallback userResponseCallback, Object tag) {
        Logger.logVerbose("_in_");
        Logger.logVerbose("url : " + url);

        Request request = null;

        // Without headers the request carries only what OkHttp adds itself; both paths issue a
        // GET.
        if (headers == null) {
            request = new Request.Builder().url(url).get().build();
        } else {
            request = new Request.Builder().url(url).headers(headers).get().build();
        }

        // enqueue returns at once, and the callback later runs on an OkHttp worker thread, not on
        // the caller's thread.
        client.newCall(request).enqueue(new OkHttpCallback(userResponseCallback, tag));
    }

    private class OkHttpCallback implements Callback {
        private ResponseCallback callback;
        private Object tag;

        public OkHttpCallback(ResponseCallback callback, Object tag) {
            this.callback = callback;
            this.tag = tag;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            Logger.logVerbose("request : " + request.toString());
            Logger.logVerbose("Exception : " + e.getLocalizedMessage());

            // A String argument selects the String overload: code 0 with the request's
            // description, not the exception message, marks a transport failure.
            callback.onResult(0, request.toString(), tag);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // The body can be read only once, so it is captured before anything else.
            String responseText = response.body().string();

            for (String header : response.headers().names()) {
                Logger.logVerbose("header : " + header + " : " + response.header(header));
            }

            String appSetCookies = response.header("X-App-Set-Cookie");
            // A missing header leaves any earlier stored value in place.
            if (appSetCookies != null) {
                SessionData.setAppSetCookies(appSetCookies);
            }

            boolean cookiesValid = logCookies();

            if (cookiesValid) {
                // Empty bodies skip verification and go out as they are, for example a 204 with no
                // content.
                if (encrypted && !TextUtils.isEmpty(responseText)) {
                    Logger.logVerbose("Jose body : " + responseText);
                    responseText = crypto.decryptJws(publicKeyHex, responseText);
                    // A failed verification reports code 0 with an empty message, dropping the
                    // real HTTP status.
                    if (responseText == null) {
                        callback.onResult(0, "", tag);
                        return;
                    }
                }

                int code = response.code();

                Logger.logVerbose("code : " + code);
                Logger.logVerbose("body : " + responseText);

                // Casting to Object selects the data overload, which ApiClient's parser treats as
                // a response body.
                callback.onResult(code, (Object) responseText, tag);
            } else {
                callback.onResult(610, (Object) "", tag);
                Logger.logVerbose("code : " + 610);
                Logger.logVerbose("body : " + "");
            }
        }
    }

    public interface ResponseCallback {
        void onResult(int code, String body, Object tag);
        void onResult(int code, Object data, Object tag);
    }

    /**
     * Replaces any User-Agent header on each request with the fixed value before passing the
     * request down the chain.
     */
    public static class UserAgentInterceptor implements Interceptor {
        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .removeHeader("User-Agent")
                    .header("User-Agent", userAgent)
                    .build();

            return chain.proceed(requestWithUserAgent);
        }
    }
}
