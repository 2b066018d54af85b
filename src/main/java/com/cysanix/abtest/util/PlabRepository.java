/*
 * HTTP client for the A/B testing service: it fetches a project's scheme with GET and posts
 * batches of tracking events with POST. It also provides a retrying task runner on a single
 * background thread. Endpoints and the app key switch between staging and production on
 * Plab.DEBUG_MODE. NetworkTask subclasses put their work in executeLogic, where a non-null return
 * means failure. The wrapping runnable then sleeps with exponential backoff plus jitter and
 * resubmits itself with one fewer retry, calling OnResponse only on final success or once retries
 * run out.
 */
package com.cysanix.abtest.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cysanix.abtest.Plab;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PlabRepository {
    /**
     * One thread means tasks run one at a time in submission order, and a task sleeping for
     * backoff holds up everything queued behind it.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Sent as the appKey header on every request; debug mode uses a separate key.
     */
    private static String getAppKey() {
        return Plab.DEBUG_MODE ?
                "YOUR_DEBUG_APP_KEY" :
                "YOUR_APP_KEY";
    }

    /**
     * Inserts extraUrl after the versioned path, for example "track" or "project/<name>", on the
     * staging host in debug mode and the production host otherwise.
     */
    private static String getUrl(String extraUrl) {
        return String.format(Plab.DEBUG_MODE ?
                "https://stg-apis.abservice.example/plab/v1/%s" :
                "https://apis.abservice.example/plab/v1/%s", extraUrl);
    }

    /**
     * Three retries means up to four attempts in total.
     */
    static void submitNetworkTask(NetworkTask networkTask) {
        submitNetworkTask(networkTask, 3);
    }

    static void submitNetworkTask(NetworkTask networkTask, int retryCount) {
        executorService.submit(networkTask.getRunnable(retryCount));
    }

    /**
     * Returns the response body only for HTTP 200, with a newline after each line read. Any other
     * status, or any exception, yields null. It allows a 4-second connect timeout and a 20-second
     * read timeout, since batches can be large.
     */
    private static String requestPostJson(String apiUrl, String jsonStr) {
        HttpURLConnection mConn = null;
        try {
            URL url = new URL(apiUrl);
            mConn = (HttpURLConnection) url.openConnection();

            mConn.setConnectTimeout(4000);
            mConn.setReadTimeout(20000);
            mConn.setUseCaches(false);
            mConn.setDoInput(true);
            String appkey = getAppKey();
            if (!TextUtils.isEmpty(appkey)) {
                mConn.setRequestProperty("appKey", appkey);
            }
            mConn.setRequestMethod("POST");
            mConn.setDoOutput(true);

            mConn.setRequestProperty("Content-Type", "application/json");
            // Concatenation turns a null argument into the text "null". Content-Length must count
            // UTF-8 bytes, not characters, or non-ASCII payloads would be cut off.
            byte[] bodyBytes = (jsonStr + "").getBytes("utf-8");
            mConn.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));

            OutputStream outputStream = mConn.getOutputStream();
            outputStream.write(bodyBytes);
            outputStream.flush();


            int responseCode = mConn.getResponseCode();
            if (responseCode == 200) {
                InputStream is = mConn.getInputStream();
                StringBuffer response = new StringBuffer();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, "utf-8"));
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\n');
                }
                rd.close();
                return response.toString();
            } else return null;
        } catch (Exception e) {
            PlabUtil.trace(e);
        } finally {
            // Runs on every path, including early returns, so each connection is released.
            try {
                if (mConn != null) {
                    mConn.disconnect();
                }
            } catch (Exception serverCommunicationException) {
                PlabUtil.trace(serverCommunicationException);
            }
        }
        return null;
    }

    /**
     * Same response handling as requestPostJson, with shorter 3-second timeouts and no request
     * body.
     */
    private static String requestGet(String apiUrl) {
        HttpURLConnection mConn = null;
        try {
            URL url = new URL(apiUrl);
            mConn = (HttpURLConnection) url.openConnection();

            mConn.setConnectTimeout(3000);
            mConn.setReadTimeout(3000);
            mConn.setUseCaches(false);
            mConn.setDoInput(true);
            mConn.setRequestMethod("GET");
            mConn.setDoOutput(false);

            String appkey = getAppKey();
            if (!TextUtils.isEmpty(appkey)) {
                mConn.setRequestProperty("appKey", appkey);
            }

            int responseCode = mConn.getResponseCode();
            if (responseCode == 200) {
                InputStream is = mConn.getInputStream();
                StringBuffer response = new StringBuffer();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, "utf-8"));
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\n');
                }
                rd.close();
                return response.toString();
            } else return null;
        } catch (Exception e) {
            PlabUtil.trace(e);
        } finally {
            try {
                if (mConn != null) {
                    mConn.disconnect();
                }
            } catch (Exception serverCommunicationException) {
                PlabUtil.trace(serverCommunicationException);
            }
        }
        return null;
    }


    /**
     * Any HTTP 200 counts as success whatever the body contains; the result is logged at error
     * level under the ABTEST tag.
     */
    static boolean sendTrack(String json) {
        String url = getUrl("track");
        String result = requestPostJson(url, json);
        Log.e("ABTEST", "result: " + result);
        return result != null;
    }

    public static JSONObject getScheme(Context context) {
        // The project name comes from the manifest meta-data key abtest_project_keyname.
        String projectName = PlabUtil.getManifestMeta(context, "abtest_project_keyname");
        return getScheme(projectName);
    }

    /**
     * Request failures and bodies that are not a JSON object are traced and give null, so callers
     * must check for null.
     */
    public static JSONObject getScheme(String projectName) {
        JSONObject r = null;

        try {
            String json = requestGet(getUrl(String.format("project/%s", projectName)));
            r = new JSONObject(json);
        } catch (Exception e) {
            PlabUtil.trace(e);
        }

        return r;
    }

    /**
     * Invoked on the executor thread once the final outcome is known.
     */
    interface OnResponse {
        void onSuccess();

        void onFailure();
    }

    /**
     * Subclasses supply executeLogic; the Context given at construction is passed back to it on
     * each attempt.
     */
    abstract static class NetworkTask {
        Context context;
        OnResponse onResponse;

        NetworkTask(Context context) {
            this(context, null);
        }

        NetworkTask(Context context, OnResponse onResponse) {
            this.context = context;
            this.onResponse = onResponse;
        }

        Runnable getRunnable(int retry) {
            return getRunnable(retry, 0);
        }

        /**
         * count is the number of attempts already made and drives the backoff: the delay is
         * 2^count seconds plus 0–4 random seconds. With the default three retries, failures wait
         * 1–5 s, then 2–6 s, then 4–8 s, and a fourth failure calls onFailure.
         */
        Runnable getRunnable(int retry, int count) {
            return new NetworkRunnable(retry, count) {
                @Override
                public void run() {
                    String error = executeLogic(context);
                    if (error != null) {
                        if (getRetry() > 0) {
                            try {
                                Thread.sleep(((int) Math.pow(2, getCount()) + new Random().nextInt(5)) * 1000);
                            } catch (Exception ignore) {
                                ignore.printStackTrace();
                            }
                            // The retry goes to the back of the queue, behind any tasks already
                            // waiting.
                            executorService.submit(getRunnable(getRetry() - 1, getCount() + 1));
                        } else if (onResponse != null) {
                            onResponse.onFailure();
                        }
                    } else if (onResponse != null) onResponse.onSuccess();
                }
            };
        }

        public abstract String executeLogic(Context context);
    }

    /**
     * Carries the remaining retry budget and the attempt number from one attempt to the next.
     */
    abstract static class NetworkRunnable implements Runnable {
        private int retry;
        private int count;

        NetworkRunnable(int retry, int count) {
            this.retry = retry;
            this.count = count;
        }

        public int getRetry() {
            return retry;
        }

        public int getCount() {
            return count;
        }
    }
}
