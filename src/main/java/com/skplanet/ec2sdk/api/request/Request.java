/*
 * Holds the shared plumbing for the API request classes: parameters are collected in a JSONObject,
 * encrypted with CryptoUtils into one encrypt_data field, and posted with a loopj HTTP client that
 * carries the WebView's cookies for the API domain and the app's user agent. Replies are read by
 * responseBody, which decrypts the "res" string and parses it as an array or object according to
 * the marker annotation the caller passes. A request goes out only when cookies exist; otherwise
 * the handler's failure callback runs at once.
 */
package com.skplanet.ec2sdk.api.request;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.api.UserAgent;
import com.skplanet.ec2sdk.api.anotation.JsonArray;
import com.skplanet.ec2sdk.api.anotation.JsonObject;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.HttpUtils;

import java.lang.annotation.Annotation;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    /**
     * Captured once when the object is built, so it holds whatever Conf's main context was at that
     * moment.
     */
    Context mContext = Conf.getMainContext();
    /**
     * No core threads and a SynchronousQueue: each submitted task goes to an idle thread or to a
     * new one, and idle threads end after 60 seconds; each Request object has its own pool.
     */
    ExecutorService mThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());


    /**
     * 네트워크 Parameter 세팅 (null 또는 빈 값은 제외)
     */
    void insertParam(JSONObject jsParam, String key, Object value) {
        // Drops null and anything whose text is empty: "" is skipped, but 0L and "0" are kept.
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            try {
                jsParam.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 네트워크 Parameter 세팅 (null 만 제외)
     */
    void insertParamV2(JSONObject jsParam, String key, Object value) {
        // Unlike insertParam, an empty string is kept and sent as it is.
        if (value != null) {
            try {
                jsParam.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * responseBody selects between these two parsers by comparing the class it is given with
     * JsonArray and JsonObject.
     */
    @JsonArray
    public JSONArray returnJsonArray(String res) throws JSONException {
        return new JSONArray(res);
    }

    @JsonObject
    public JSONObject returnJsonObject(String res) throws JSONException {
        return new JSONObject(res);
    }

    /**
     * API 호출 결과 값 파싱.
     */
    Object responseBody(JSONObject response, Class<? extends Annotation> types) throws JSONException {
        DebugUtils.log("responseBody" + response.toString());
        // A missing "res" field throws JSONException, which callers turn into onError.
        String responseResult = decode(response.getString("res"));
        Object object = null;
        DebugUtils.log("responseBody" + responseResult);

        if (types.equals(JsonArray.class)) {
            object = returnJsonArray(responseResult);
        } else if (types.equals(JsonObject.class)) {
            object = returnJsonObject(responseResult);
        } else {
            DebugUtils.log("responseBody Method not found");
            // In this branch types is neither marker, so the result is always an empty JSONObject.
            object = types.equals(JsonArray.class) ? new JSONArray() : new JSONObject();
        }
        return object;
    }

    /**
     * decode AES
     *
     * @param encrypt (AES 암호화 되어 있는 data)
     * @return AES 복호화된 데이터
     */
    public String decode(String encrypt) {
        return CryptoUtils.AES256Decrypt(encrypt);
    }

    /**
     * API 호출 시 사용할 RequestPram 생성.
     */
    RequestParams createRequestParam (JSONObject jsParam) {

        RequestParams loopRequestParam = new RequestParams();
        String param = "";

        // The whole parameter object becomes one encrypted string, so the form carries a single
        // field whatever keys were inserted.
        param = CryptoUtils.AES256Encrypt(jsParam.toString());

        loopRequestParam.put("encrypt_data", param);

        return loopRequestParam;
    }

    /**
     * 문자열을 Long 타입으로 Parsing.
     *
     */
    public Long parseLong(String str) {
        Long result = 0L;
        // isDigitsOnly rejects signs and spaces, so "-5" and " 7" give 0; a digit string beyond
        // the long range, such as twenty nines, still reaches Long.parseLong and throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
            result = Long.parseLong(str);
        } else {
            result = Long.valueOf(0);
        }
        return result;
    }

    protected void request(String url, RequestParams jsonParam, final JsonHttpResponseHandler handler) {
        // Cookies are read from the WebView cookie store, so requests go out only once the WebView
        // holds cookies for the API domain.
        String cookies = CookieManager.getInstance().getCookie(Conf.API_DOMAIN);
        if (!TextUtils.isEmpty(cookies)) {
            AsyncHttpClient loopAsync = new AsyncHttpClient();
            String userAgent = UserAgent.getUserAgent();
            loopAsync.addHeader("User-Agent", userAgent);
            // Called on the class, this marks SocketTimeoutException as retryable for
            // AsyncHttpClient as a whole, not only for this client.
            AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);

            PersistentCookieStore loopCookie = HttpUtils.getCookieStore(cookies, Conf.API_DOMAIN);
            loopAsync.setCookieStore(loopCookie);
            loopAsync.post(url, jsonParam, handler);
        } else {
            // With no cookies the JSONObject failure overload runs synchronously with status -1,
            // before request returns.
            handler.onFailure(-1, null, new Throwable(), new JSONObject());
        }
    }
    /**
     * Same as request but with SyncHttpClient, which blocks the calling thread until the reply is
     * handled; with no cookies it reports failure through the byte[] overload with status -1.
     */
    protected void syncRequest(String url, RequestParams jsonParam, final AsyncHttpResponseHandler handler) {
        String cookies = CookieManager.getInstance().getCookie(Conf.API_DOMAIN);
        if (!TextUtils.isEmpty(cookies)) {

            SyncHttpClient loopSync = new SyncHttpClient();
            String userAgent = UserAgent.getUserAgent();
            loopSync.addHeader("User-Agent", userAgent);

            PersistentCookieStore loopCookie = HttpUtils.getCookieStore(cookies, Conf.API_DOMAIN);
            loopSync.setCookieStore(loopCookie);

            loopSync.post(url, jsonParam, handler);
        } else {
            handler.onFailure(-1, null, (byte[]) null, new Throwable());
        }
    }
}
