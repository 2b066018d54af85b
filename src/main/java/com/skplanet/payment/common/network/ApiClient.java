/*
 * Sends GET requests and turns their text bodies into typed results. requestWithBaseUrl builds
 * JSON or JOSE headers, hands the URL to a fresh HttpRequester and wraps the caller's
 * ResultCallback in a ResponseParser. The parser deserializes the body with Gson into the
 * requested type. If that fails, it tries a server error object, and otherwise passes the raw
 * text, choosing between the callback's two overloads.
 */
package com.skplanet.payment.common.network;

import android.os.Build;
import android.text.TextUtils;

import com.skplanet.payment.common.network.data.PayErrorResponse;
import com.skplanet.payment.common.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;

import java.util.Map;

public class ApiClient {

    private static ApiClient    instance    = null;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    /**
     * Both default headers switch to JOSE when useJose is true. Caller headers are appended with
     * add, so a caller's Content-Type or Accept sits beside the default rather than replacing it.
     */
    private Headers buildHeaders(Map<String, String> headers, boolean useJose) {
        Headers.Builder builder = new Headers.Builder();

        // Default Headers
        builder.add("Content-Type", useJose ? "application/jose;client=android" : "application/json;client=android");
        builder.add("Accept", useJose ? "application/jose;client=android" : "application/json;client=android");

        // Additional Headers
        if (null != headers) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                Logger.logDebug("key : " + entry.getKey());
                Logger.logDebug("value : " + entry.getValue());

                builder.add(entry.getKey(), entry.getValue());
            }
        }

        return builder.build();
    }

    public <T> void requestWithBaseUrl(String publicKey, String url,
                               Map<String, String> headers, Class<T> type, ResultCallback<T> callback, Object tag) {
        // On FROYO and older nothing is sent and the callback is never called.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            //새로생성
            HttpRequester req = TextUtils.isEmpty(publicKey) ? new HttpRequester() : new HttpRequester(publicKey);
            req.request(url, buildHeaders(headers, !TextUtils.isEmpty(publicKey)), new ResponseParser<T>(type, callback), tag);
        }
    }

    public <T> void request(final String url, final Map<String, String> headers, final Class<T> type,final ResultCallback<T> callback, final Object tag) {
        requestWithBaseUrl(null, url, headers, type, callback, tag);
    }

    public interface ResultCallback<T> {
        void onResult(int code, String errMsg, Object tag);
        void onResult(int code, T body, Object tag);
    }

    private static class ResponseParser<T> implements HttpRequester.ResponseCallback {
        private Class<T> type;
        ResultCallback<T> callback;

        public ResponseParser(Class<T> type, ResultCallback<T> callback) {
            this.type = type;
            this.callback = callback;
        }

        /**
         * For type String the raw body is passed through; otherwise Gson parses it. Any HTTP code,
         * 4xx and 5xx included, reaches the typed overload if the body parses, so callers check
         * the code themselves.
         */
        @Override
        public void onResult(int code, Object data, Object tag) {
            Gson gson = new Gson();

            try {
                Object responseObject = type.equals(String.class) ? data : gson.fromJson((String) data, type);
                callback.onResult(code, (T) responseObject, tag);
            } catch (JsonSyntaxException e) {
                // Reached only when parsing into type threw. If the body holds a payError, its
                // code string becomes the result code: code "4001", for example, gives 4001 with
                // payError.message. Otherwise, or on a non-numeric code, the raw body goes out
                // with the HTTP code.
                try {
                    PayErrorResponse exceptionObject = gson.fromJson((String) data, PayErrorResponse.class);
                    if (exceptionObject == null || exceptionObject.payError == null) {
                        callback.onResult(code, (String) data, tag);
                        return;
                    }

                    int exceptionCode = Integer.valueOf(exceptionObject.payError.code);
                    String exceptionMessage = exceptionObject.payError.message;

                    callback.onResult(exceptionCode, exceptionMessage, tag);

                } catch (JsonSyntaxException ee) {
                    callback.onResult(code, (String) data, tag);
                } catch (NumberFormatException ee) {
                    callback.onResult(code, (String) data, tag);
                }
            }
        }

        /**
         * Carries transport and verification failures, which HttpRequester reports with code 0,
         * straight to the caller.
         */
        @Override
        public void onResult(int code, String errMsg, Object tag) {
            callback.onResult(code, errMsg, tag);
        }
    }
}
