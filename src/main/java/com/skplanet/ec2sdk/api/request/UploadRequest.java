/*
 * Uploads a local file in three chained HTTP steps and reports the outcome through an
 * UploadRequestCallback. info posts the file type, mimetype and extension to the upload-info
 * endpoint and decrypts the reply into four fields: a public URL, an image URL and two request
 * descriptors. It then calls uploadFile, which PUTs the file to the URL named by the upload
 * descriptor. On success, update posts to the URL named by the update descriptor. Only after that
 * post succeeds does the callback get onSuccess with both URLs. The fields carry state between
 * these steps, so update depends on info having filled them first.
 */
package com.skplanet.ec2sdk.api.request;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRequest extends Request {
    public UploadRequest() {
    }

    /**
     * Set by info from the decrypted response and returned unchanged to the caller by update's
     * success handler; they stay null if the response lacks those keys.
     */
    private String public_url;
    private String image_url;
    /**
     * Descriptors holding a URL, a method and headers: uploadJson drives the file PUT in
     * uploadFile and updateJson drives the follow-up POST in update.
     */
    private JSONObject uploadJson;
    private JSONObject updateJson;

    /**
     * onProgress receives a whole percentage computed from bytes written; onError receives an HTTP
     * status code, or -200 when the upload descriptor cannot be parsed.
     */
    public interface UploadRequestCallback {
        void onProgress(int progress);

        void onSuccess(int statusCode, String public_url, String image_url);

        void onError(int statusCode);
    }

    /**
     * The info response must carry "state" 200 and an AES256-encrypted "res". In any other case,
     * including a parse failure, the callback is never called; a failed request calls onError.
     */
    public void info(String type, String mimetype, final String ext, final String fileName, final UploadRequestCallback callback) {
        JSONObject params = new JSONObject();
        insertParam(params, "type", type);
        insertParam(params, "mimetype", mimetype);
        insertParam(params, "ext", ext);

        RequestParams requestParams = createRequestParam(params);
        // The handler is bound to the main looper, so its callbacks are delivered on the UI
        // thread, including the chained upload started from onSuccess.
        syncRequest(Conf.API_URL + "/api/v1/upload/info", requestParams, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject response = null;
                try {
                    response = new JSONObject(new String(responseBody, 0, responseBody.length));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (response != null && response.getInt("state") == 200 && response.has("res")) {
                        String res = response.getString("res");
                        // The payload is itself a JSON string, parsed only after decryption; a
                        // decryption or parse failure lands in the outer JSONException catch.
                        String result = CryptoUtils.AES256Decrypt(res);
                        JSONObject json = new JSONObject(result);
                        if (json.has("public_url"))
                            public_url = json.getString("public_url");
                        if (json.has("image_url"))
                            image_url = json.getString("image_url");
                        if (json.has("upload"))
                            uploadJson = json.getJSONObject("upload");
                        if (json.has("update"))
                            updateJson = json.getJSONObject("update");
                        // Runs only after all four fields are assigned, because uploadFile and the
                        // update step it triggers read them.
                        try {
                            uploadFile(fileName, callback);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, final byte[] responseBody, Throwable error) {
                // The toast is posted to the UI thread; onError is called right away, without
                // waiting for the toast to show.
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showToast(Conf.getMainContext(), mContext.getString(R.string.tp_sellerprofileImagefragment_upload_fail));
                    }
                });
                callback.onError(statusCode);
            }
        });
    }

    /**
     * Applies the upload descriptor's headers to a fresh synchronous client and PUTs the file as a
     * FileUploadEntity that shares the handler, which receives progress events. Success chains
     * into update; an HTTP failure passes its status to onError.
     */
    private void uploadFile(String fileName, final UploadRequestCallback callback) throws IOException {
        final SyncHttpClient client = new SyncHttpClient();
        try {
            RequestInfo info = new RequestInfo();
            info.parse(uploadJson);
            Map<String, String> headers = info.headers;
            for (Map.Entry<String, String> entry : headers.entrySet())
                client.addHeader(entry.getKey(), entry.getValue());
            File file = new File(fileName);
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    update(callback);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    callback.onError(statusCode);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // The multiplication happens in long before dividing, so large files do not
                    // overflow; e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                    int progress = (int) ((bytesWritten * 100) / totalSize);
                    callback.onProgress(progress);
                }
            };
            FileUploadEntity entity = new FileUploadEntity(file, handler);
            client.put(Conf.getMainContext(), info.url, entity, "multipart/formed-data", handler);

        } catch (JSONException e) {
            // A descriptor that cannot be parsed is reported as -200, a value that cannot be
            // confused with a real HTTP status.
            callback.onError(-200);
        }
    }

    /**
     * Public, but it relies on updateJson, which only info assigns. The POST sends an empty
     * parameter set; the request is defined entirely by the descriptor's URL and headers.
     */
    public void update(final UploadRequestCallback callback) {
        SyncHttpClient client = new SyncHttpClient();
        RequestParams requestParams = new RequestParams();

        try {
            RequestInfo info = new RequestInfo();
            info.parse(updateJson);
            Map<String, String> headers = info.headers;
            for (Map.Entry<String, String> entry : headers.entrySet())
                client.addHeader(entry.getKey(), entry.getValue());
            client.post(info.url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The callback fires before the log line is queued on the UI thread, so the
                    // caller learns of success first.
                    callback.onSuccess(statusCode, public_url, image_url);
                    CommonUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugUtils.log("file upload: update success");
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    callback.onError(statusCode);
                    CommonUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugUtils.log("file upload: update fail");
                        }
                    });
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Holds one parsed request descriptor. url and method default to an empty string when their
     * keys are missing.
     */
    private class RequestInfo {
        public String url;
        public String method;
        public Map<String, String> headers;

        public void parse(JSONObject json) throws JSONException {

            url = json.has("url") ? json.getString("url") : "";
            method = json.has("method") ? json.getString("method") : "";
            if (json.has("headers")) {
                JSONObject headerJson = json.getJSONObject("headers");
                parseHeader(headerJson);
            }
        }

        /**
         * Copies only the five header names checked below, in insertion order, because of the
         * LinkedHashMap; any other key in the JSON is ignored. The map is created on first use, so
         * headers remains null if parse never reaches this method.
         */
        void parseHeader(JSONObject json) throws JSONException {
            if (headers == null)
                headers = new LinkedHashMap<String, String>();
            if (json.has("Content-Type"))
                headers.put("Content-Type", json.getString("Content-Type"));
            if (json.has("Date"))
                headers.put("Date", json.getString("Date"));
            if (json.has("X-PS-User"))
                headers.put("X-PS-User", json.getString("X-PS-User"));
            if (json.has("X-PS-Signature"))
                headers.put("X-PS-Signature", json.getString("X-PS-Signature"));
            if (json.has("X-PS-Object-ACL"))
                headers.put("X-PS-Object-ACL", json.getString("X-PS-Object-ACL"));
        }
    }
}
