/*
 * Sends fields and files to a URL as one multipart/form-data POST and returns the response text,
 * reporting progress to a listener on the activity's UI thread. The constructor opens the
 * connection, attaches WebView cookies and opens the output stream; addParameter and addFile only
 * collect parts and grow a length estimate; request then writes every field, then every file, and
 * receive closes the body and reads the reply. Progress during the write comes from
 * notifyTransfered, and while waiting for the reply a timer pushes the same mPercent field upward.
 * Cookies the server sets are copied back into the WebView cookie store.
 */
package skt.tmall.mobile.photo;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import skt.tmall.mobile.util.Trace;

/**
 * One instance is built for a single request: receive closes the output stream and cancels the
 * timer, and a cancelled java.util.Timer cannot schedule again.
 */
public class PhotoSelectorUploadUtil {
    private String mCharset;
    private HttpURLConnection mConn;

    private String mBoundary = "";

    private OutputStream mOutputStream;

    private Context mContext;
    private Activity mActivity;

    private ProgressListener mListener;
    /**
     * Divisor for mPercent; it counts the characters of each name plus value and the byte length
     * of each file, and request then doubles it.
     */
    private long mProgressLength;
    private long mTransferredLength;
    /**
     * Written by notifyTransfered on the calling thread and by the timer thread, and read on the
     * UI thread by the posted runnables.
     */
    private int mPercent;
    private Timer mTimer;
    /**
     * Scheduled only in receive, after the whole body has been sent.
     */
    TimerTask mTimerTask;

    private Map<String, String> mParams;
    private Map<String, File> mFiles;

    /**
     * Each callback is posted through runOnUiThread, in this order: onStart, onProgressChanged
     * repeatedly, onReceive, then onFinish only when the server answers 200 and the body is read.
     */
    public interface ProgressListener {
        void onStart();

        void onProgressChanged(int percentage);

        void onReceive();

        void onFinish();
    }

    /**
     * @param charset
     *            charset = null: default = UTF-8
     */
    public PhotoSelectorUploadUtil(Activity context, String requestURL, ProgressListener listener, String charset) throws IOException
    {
        try
        {
            // A null charset falls back to UTF-8; it encodes every header and field and is the
            // fallback for decoding the reply.
            mCharset = charset == null ? "UTF-8" : charset;

            mContext = context;
            mActivity = context;
            mListener = listener;

        	// creates a unique boundary based on time stamp
            mBoundary = "===" + System.currentTimeMillis() + "===";

            URL url = new URL(requestURL);
            mConn = (HttpURLConnection) url.openConnection();
            // Connect gives up after 4 seconds and each read after 30 seconds.
            mConn.setConnectTimeout(4000);
            mConn.setReadTimeout(30 * 1000);
            mConn.setDoOutput(true);
            mConn.setDoInput(true);
            mConn.setRequestProperty("Accept-Charset", mCharset);
            mConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
            // Cookies must be set here, before getOutputStream below, because request headers
            // cannot change once the connection has been opened for writing.
            setRequestCookie(context, requestURL, mConn);

            mOutputStream = new DataOutputStream(mConn.getOutputStream());
            mPercent = 0;
            mProgressLength = 0;
            mTimer = new Timer();
            mTimerTask = new TimerTask(){
                public void run() {
                    try {
                        if (mListener != null) {
                            // Each tick adds one percent, capped at 100, so after the body is sent
                            // the bar keeps moving by about 3 percent per second until the reply
                            // arrives.
                            mPercent++;
                            if (mPercent > 100)
                                mPercent = 100;

                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    mListener.onProgressChanged( mPercent);
                                }
                            });
                        }
                    }

                    catch( Exception e ) {
                        Trace.e("PhotoSelectorUploadUtil", e);
                    }
                }
            };

            mParams = new HashMap<String, String>();
            mFiles = new HashMap<String, File>();
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
            // Any setup failure, such as a malformed URL, is rethrown as IOException so callers
            // handle a single type.
            throw new IOException(e);
        }
    }

    /**
     * Adds a form field to the request
     *
     * @param name
     *            field name
     * @param value
     *            field value
     */
    public void addParameter(String name, String value)
    {
        try
        {
            // A repeated name replaces the earlier value, yet the earlier length was already
            // added, so the estimate counts both.
            mParams.put(name, value);

            // Counts characters, not encoded bytes: a field named id with value 42 adds 4.
            mProgressLength += (name + value).length();
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
        }
    }

    /**
     * Adds a upload file section to the request
     *
     * @param fieldName
     *            name attribute in <input type="file" name="..." />
     * @param uploadFile
     *            a File to be uploaded
     */
    public void addFile(String fieldName, File uploadFile)
    {
        try
        {
            mFiles.put(fieldName, uploadFile);

            // File.length is 0 for a missing file, so such a file adds nothing to the estimate.
            mProgressLength += uploadFile.length();
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
        }
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return the response body, or an empty string if the request failed
     * @throws IOException if a file part could not be written; nothing is sent then
     */
    public String request() throws IOException {
        try {
            if (mListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mListener.onStart();
                    }
                });
            }

            // Doubling makes the written body fill roughly half the bar: with parts totalling
            // 1,000 the divisor becomes 2,000, so after about 1,000 bytes mPercent is near 50 and
            // the timer in receive moves the rest. Part headers and boundaries also count as
            // transferred, so the figure lands somewhat above 50.
            mProgressLength = mProgressLength * 2;

            // HashMap iteration order is unspecified, so fields do not necessarily go out in the
            // order they were added; all fields precede all files.
            for (String name : mParams.keySet()) {
                String value = mParams.get(name);

                flushFormField(name, value);
            }

            for (String name : mFiles.keySet()) {
                File file = mFiles.get(name);

                flushFilePart(name, file);
            }
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
            // A file part that failed to write fails the request, so no truncated body is sent.
            mTimer.cancel();
            mConn.disconnect();
            throw e;
        }

        // Reached only when every part was written; failures inside receive come back as an empty
        // string rather than an exception.
        return receive();
    }

    /**
     * Notify transfered
     *
     * @param value
     *            transfered data lenth
     */
    private void notifyTransfered(long value) {
        try {
            mTransferredLength += value;

            // Integer arithmetic: 530 of 2,000 gives 26. With nothing added the divisor is zero,
            // the division throws, and the catch only logs it, so no progress is posted.
            mPercent = (int)((mTransferredLength * 100) / mProgressLength);

            if (mListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mListener.onProgressChanged(mPercent);
                    }
                });
            }
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
        }
    }

    /**
     * Writes a form field to the request
     *
     * @param name
     *            field name
     * @param value
     *            field value
     */
    private void flushFormField(String name, String value) throws IOException
    {
        try
        {
            StringBuilder sb = new StringBuilder();

            sb.append("--" + mBoundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
            sb.append("Content-Type: text/plain; charset=" + mCharset).append("\r\n");
            sb.append("\r\n");
            sb.append(value).append("\r\n");

            // Encoded in mCharset, so for non-ASCII text the byte count reported here can exceed
            // the character count added in addParameter.
            byte[] charBuffer = sb.toString().getBytes(mCharset);
            mOutputStream.write(charBuffer);
            mOutputStream.flush();

            notifyTransfered(charBuffer.length);
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
        }
    }

    /**
     * Writes a upload file section to the request
     *
     * @param fieldName
     *            name attribute in <input type="file" name="..." />
     * @param uploadFile
     *            a File to be uploaded
     * @throws IOException
     */
    private void flushFilePart(String fieldName, File uploadFile) throws IOException {
        try
        {
            String fileName = uploadFile.getName();

            StringBuilder sb = new StringBuilder();

            sb.append("--" + mBoundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append("\r\n");
            // The type is guessed from the file name's extension, not from its contents.
            sb.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append("\r\n");
            sb.append("Content-Transfer-Encoding: binary").append("\r\n");
            sb.append("\r\n");

            byte[] charBuffer = sb.toString().getBytes(mCharset);
            mOutputStream.write(charBuffer);
            mOutputStream.flush();

            notifyTransfered(charBuffer.length);

            // The file is streamed in 4 KB chunks, reporting each chunk, so a large photo is never
            // held in memory whole; the finally closes it even when a write fails.
            FileInputStream fileInputStream = new FileInputStream(uploadFile);
            try {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;

            while ((bytesRead = fileInputStream.read(buffer)) != -1)
            {
                mOutputStream.write(buffer, 0, bytesRead);

                notifyTransfered(bytesRead);
            }

            mOutputStream.flush();
            } finally {
                fileInputStream.close();
            }

            // Ends the part's content; the next part's boundary or the closing boundary follows
            // it.
            charBuffer = "\r\n".getBytes(mCharset);
            mOutputStream.write(charBuffer);
            mOutputStream.flush();

            notifyTransfered(charBuffer.length);
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
            // Unlike flushFormField, which only logs, this rethrows so the failure reaches the
            // catch in request.
            throw e;
        }
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return the response body, or an empty string if the request failed
     * @throws IOException
     */
    private String receive() throws IOException {
        // Stays empty on any failure below, which is what callers get instead of an exception.
        String response = new String();

        try
        {
            StringBuilder sb = new StringBuilder();

            sb.append("\r\n");
            // The closing delimiter is the boundary followed by two hyphens; closing the stream
            // afterwards finishes the request body.
            sb.append("--" + mBoundary + "--").append("\r\n");

            byte[] charBuffer = sb.toString().getBytes(mCharset);
            mOutputStream.write(charBuffer);
            mOutputStream.flush();
            mOutputStream.close();

            notifyTransfered(charBuffer.length);

            if (mListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mListener.onReceive();
                    }
                });
            }

            // Starts 300 ms from now and repeats every 300 ms, because getResponseCode blocks
            // until the server answers and the timer keeps progress moving meanwhile.
            mTimer.schedule( mTimerTask, 300, 300 );

            // checks server's status code first
            int status = mConn.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK)
            {
                // Decodes with the charset named in the response's Content-Type, or mCharset when
                // none is given.
                final InputStreamReader reader = new InputStreamReader(mConn.getInputStream(), getResponseCharset());

                StringWriter sw = new StringWriter();

                char[] buffer = new char[4096];
                int bytesRead = -1;

                while ((bytesRead = reader.read(buffer)) != -1)
                {
                    sw.write(buffer, 0, bytesRead);
                }

                response = sw.toString();

                // Uses the connection's final URL, which can differ from requestURL after a
                // redirect, so cookies are stored for the host that set them.
                syncCookiesToWebkit(mContext, mConn.getURL().toString(), mConn);

                sw.close();
                reader.close();

                mConn.disconnect();
            }

            else {
                mTimer.cancel();

                // This exception is caught a few lines below, so a non-200 status ends with an
                // empty string and no onFinish, not with a thrown error.
                throw new IOException("Server returned non-OK status: " + status);
            }

            if (mListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mListener.onFinish();
                    }
                });
            }

            mTimer.cancel();

            return response;
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
            mTimer.cancel();
            mConn.disconnect();
        }

        return response;
    }

    /**
     * Example: Content-Type text/html; charset=UTF-8 loses its spaces, splits into two pieces, and
     * the second yields UTF-8. The match is case-sensitive, so Charset= falls back to mCharset.
     */
    private String getResponseCharset() {
        String charset = mCharset;

        try
        {
            String contentType = mConn.getHeaderField("Content-Type");

            if (contentType != null)
            {
                String[] values = contentType.replace(" ", "").split(";");

                for (String value : values)
                {
                    if (value.startsWith("charset="))
                    {
                        charset = value.split("=", 2)[1];
                        break;
                    }
                }
            }
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
        }

        return charset;
    }

    private void setRequestCookie(Context context, String url, URLConnection conn) {
        try
        {
            // Cookies the WebView cookie store holds for this URL are sent as one Cookie header;
            // when there are none the header is left out.
            CookieSyncManager.createInstance(context);

            CookieManager cookieManager = CookieManager.getInstance();
            if( cookieManager != null ) {
                String cookies = cookieManager.getCookie(url);
                if( cookies != null ) {
                    conn.setRequestProperty("Cookie", cookies);
                }
            }
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
        }
    }

    private void syncCookiesToWebkit(Context context, String url, URLConnection conn) {
        try
        {
            // Each Set-Cookie value is stored separately under the URL, then sync writes the store
            // out so WebViews see the new cookies.
            List<String> cookies = conn.getHeaderFields().get("Set-Cookie");

            if (cookies != null)
            {
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
                CookieManager cmgr = CookieManager.getInstance();

                if ( cmgr != null ) {
                    cmgr.setAcceptCookie(true);
                    StringBuilder sbCookie = new StringBuilder();

                    for (String cookie : cookies) {
                        if (null != cookie) {
                            cmgr.setCookie(url, cookie);
                            sbCookie.append(cookie + "\n");
                        }
                    }

                    cookieSyncManager.sync();
                }
            }
        }

        catch( Exception e ) {
            Trace.e("PhotoSelectorUploadUtil", e);
        }
    }
}
