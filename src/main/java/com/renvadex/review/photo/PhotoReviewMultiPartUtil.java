/*
 * Sends form fields and files as one multipart/form-data POST over HttpURLConnection, and reports
 * progress to a ProgressListener on the activity's UI thread. The constructor opens the connection
 * and its output stream. addParameter and addFile only collect parts and grow a size total.
 * request() writes all fields, then all files, and hands off to receive(), which writes the
 * closing boundary and reads the reply. Written bytes fill about the first half of the percent,
 * and a timer adds one point per tick while the server answers. Cookies are read from the WebView
 * CookieManager and written back to it.
 */
package com.renvadex.review.photo;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renvadex.review.Trace;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoReviewMultiPartUtil{
	    private HttpURLConnection mConn;
	    private String mCharset;
	    /**
	     * Written before each part, and with a trailing "--" after the last one; the Content-Type
	     * header names the same value, so the two must match.
	     */
	    private String mBoundary = "";
	    private OutputStream mOutputStream;
	    private Map<String,String> mParams;
	    private Map<String,File> mFiles;
	    private ProgressListener mListener;
	    private Timer mTimer;
	    private Context mContext;
	    private Activity mActivity;
	    /**
	     * Sum of each field's name-plus-value character count and each file's byte length;
	     * request() doubles it before it becomes the divisor of the percent.
	     */
	    private long mProgressLength;

	    private long mTransferredLength;

	    /**
	     * Written by notifyTransfered and by the timer thread; the UI-thread runnables read it
	     * when they run, not when they are posted.
	     */
	    private int mPercent;
	    
	    TimerTask mTimerTask;
	    
	    /**
	     * This constructor initializes a new HTTP POST request with content type
	     * is set to multipart/form-data
	     */
	    public PhotoReviewMultiPartUtil(Activity context, String requestURL, ProgressListener listener, String charset) throws IOException {
	    	// Failures are logged, not thrown, so a bad URL or a failed connect leaves every field
	    	// assigned after that point null.
	    	try{
		    	if (charset == null) {
		    		charset = "UTF-8";
		        }
		    	
		    	mCharset = charset;
		    	
		    	mContext = context;
		    	mActivity = context;
		    	mListener = listener;
		
		        // creates a unique boundary based on time stamp
		        mBoundary = "===" + System.currentTimeMillis() + "===";
		 
		        URL url = new URL(requestURL);
		        mConn = (HttpURLConnection) url.openConnection();
		        mConn.setConnectTimeout(4000);
				mConn.setReadTimeout(30000);
		        mConn.setDoOutput(true);    // indicates POST method
		        mConn.setDoInput(true);
		        
		     // set request headers
		        mConn.setRequestProperty("Accept-Charset", charset);
		        mConn.setRequestProperty("Content-Type",
		                "multipart/form-data; boundary=" + mBoundary);
		        
		        // Cookies must go in before getOutputStream, because opening the output stream
		        // connects, and request headers can't be changed after that.
		        setRequestCookie(context, requestURL, mConn);
		        
		        mOutputStream = new DataOutputStream(mConn.getOutputStream());
		        mPercent = 0;
		        mProgressLength = 0;
		        
		        mTimer = new Timer();
		        // Runs only once receive() schedules it, pushing the bar one point toward 100 per
		        // tick while the reply is awaited, until the timer is cancelled.
		        mTimerTask = new TimerTask() {
					
					@Override
					public void run() {
						try{
							if(mListener != null){
								if(++mPercent > 100) mPercent = 100;
								mActivity.runOnUiThread(new Runnable() {
									  @Override
									  public void run() {
										  mListener.onProgressChanged(mPercent);
									  }
								});
							}
						}catch(Exception ex){
							Trace.e("PhotoReviewMultiPartUtil", ex);
						}
					}
				};
		            
		        mParams = new HashMap<String,String>();
		        mFiles = new HashMap<String, File>();
	    	}catch(Exception e){
	    		Trace.e("PhotoReviewMultiPartUtil", e);
	    	}
	    }
	    
	    /**
	     * Returns name=value lines in HashMap order; the result is empty when nothing was added or
	     * when the constructor failed.
	     */
	    public String getParams(){
	    	String r = "";
	    	try{
		    	Object [] keys = mParams.keySet().toArray();
		    	for(Object oKey : keys){
		    		String sKey = (String) oKey;
		    		String value = mParams.get(sKey);
		    		r+= sKey+"="+value+"\n";
		    	}
	    	}catch(Exception e){
	    		Trace.e("PhotoReviewMultiPartUtil", e);
	    	}
	    	return r;
	    }
	    
	    /**
	     * Adds a form field to the request
	     *
	     * @param name  field name
	     * @param value field value
	     */
	    public void addParameter(String name, String value) {
	    	try{
		    	// A repeated name replaces the earlier value. The total counts characters, not
		    	// encoded bytes: "rating" and "5" add 7.
		    	mParams.put(name, value);
		    	mProgressLength += (name + value).length();  
	    	}catch(Exception e){
	    		Trace.e("PhotoReviewMultiPartUtil", e);
	    	}
	    }
	 
	    /**
	     * Adds a upload file section to the request
	     *
	     * @param fieldName  name attribute in <input type="file" name="..." />
	     * @param uploadFile a File to be uploaded
	     */
	    public void addFile(String fieldName, File uploadFile) {
	    	try{
	    		mFiles.put(fieldName, uploadFile);
		    	// The size is read now, and File.length() gives 0 for a missing file.
		    	mProgressLength += uploadFile.length();
	    	}catch(Exception e){
	    		Trace.e("PhotoReviewMultiPartUtil", e);
	    	}
	    }
	  
	    /**
	     * Completes the request and receives response from the server.
	     *
	     * @return the response body, or an empty string if the request failed
	     * @throws IOException if a file part could not be written; nothing is sent then
	     */
	    public String request() throws IOException {
	    	try{
	    		// Listener calls go through runOnUiThread, so they run on the activity's UI thread
	    		// whichever thread calls request().
	    		if(mListener != null){
	    			mActivity.runOnUiThread(new Runnable() {
						  @Override
						  public void run() {
							  mListener.onStart();
						  }
	    			});
	    		}
	    		
	    		// Doubling makes the written bytes cover about half the bar. A single 1,000-byte
	    		// file gives a total of 2,000, so its content alone reaches 50, and the timer
	    		// supplies the rest while the reply is awaited.
	    		mProgressLength *= 2;
	    		
	    		// Fields go before files, each group in HashMap order. A field that fails to write
	    		// is only logged inside flushFormField, while a file part that fails throws to the
	    		// catch below.
	    		Iterator<String> iterFormField = mParams.keySet().iterator();
				while (iterFormField.hasNext()) {
					String name = iterFormField.next();
					String value = mParams.get(name);
					flushFormField(name, value);    	
				}
				
				Iterator<String> iterFile = mFiles.keySet().iterator();
				while (iterFile.hasNext()) {
					String name = iterFile.next();
					File file = mFiles.get(name);
					flushFilePart(name, file);
				}
	    	}catch(Exception e){
	    		 Trace.e("PhotoReviewMultiPartUtil", e);
	    		 // A file part that failed to write fails the request, so no truncated body is sent.
	    		 mTimer.cancel();
	    		 // Cleanup happens here because the rethrow skips receive(), which would otherwise
	    		 // cancel the timer and disconnect.
	    		 mConn.disconnect();
	    		 throw e;
	    	}
	        return receive();
	    }
	  
	    /**
	     * Integer division truncates, so 999 of 2,000 gives 49. With nothing added the total is 0,
	     * the division throws ArithmeticException, and the catch leaves the percent unchanged.
	     */
	    private void notifyTransfered(long transfered) {
	    	try{
				mTransferredLength += transfered;  
				
				mPercent = (int) ((mTransferredLength * 100) / mProgressLength);
				if(mListener != null){
					mActivity.runOnUiThread(new Runnable() {
						  @Override
						  public void run() {
							  mListener.onProgressChanged(mPercent);
						  }
					});
				}
	    	}catch(Exception e){
	    		Trace.e("PhotoReviewMultiPartUtil", e);
	    	}
		}

	    /**
	     * The whole part is encoded in mCharset and written with one flush; exceptions are logged
	     * and not rethrown, so later parts are still written.
	     */
	    private void flushFormField(String name, String value) throws IOException {
	    	try{
		        StringBuilder sb = new StringBuilder();
	
		        sb.append("--" + mBoundary).append("\r\n");
		        sb.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
		        sb.append("Content-Type: text/plain; charset=" + mCharset).append("\r\n");
		        sb.append("\r\n");
		        sb.append(value).append("\r\n");
	
		        byte[] charBuffer = sb.toString().getBytes(mCharset);
	    		mOutputStream.write(charBuffer);
	    		mOutputStream.flush();
	    		
	    		notifyTransfered(charBuffer.length);
    		}catch(Exception e){
    			Trace.e("PhotoReviewMultiPartUtil", e);
    		}
    	}

	    /**
	     * Streams the file in 4 KB chunks with a progress update per chunk, then writes the CRLF
	     * that ends the part. The input is closed in finally, and any failure is rethrown so
	     * request() aborts.
	     */
	    private void flushFilePart(String fieldName, File uploadFile) throws IOException {
	    	try{
	    		String fileName = uploadFile.getName();
	    		StringBuilder sb = new StringBuilder();
	    		
	    		sb.append("--" + mBoundary).append("\r\n");
	    		sb.append("Content-Disposition: form-data; name=\"" + fieldName+ "\"; filename=\"" + fileName + "\"").append("\r\n");
	    		sb.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append("\r\n");
	    		sb.append("Content-Transfer-Encoding: binary").append("\r\n");
	    		sb.append("\r\n");
	    		
	    		byte[] charBuffer = sb.toString().getBytes(mCharset);
	    		mOutputStream.write(charBuffer);
	    		mOutputStream.flush();
	    		
	    		notifyTransfered(charBuffer.length);
	
	    		FileInputStream fileInputStream = new FileInputStream(uploadFile);
	    		try{
	    		byte[] buffer = new byte[4096];
	    		int bytesRead = -1;
	    		while ((bytesRead = fileInputStream.read(buffer)) != -1) {
	    			mOutputStream.write(buffer, 0, bytesRead);
	    			notifyTransfered(bytesRead);
	    		}
	    		mOutputStream.flush();
	    		}finally{
	    		fileInputStream.close();
	    		}
	
	    		byte[] charBuffer1 = "\r\n".getBytes(mCharset);
	    		mOutputStream.write(charBuffer1);
	    		mOutputStream.flush();
	    		notifyTransfered(charBuffer1.length);
	    	}catch(Exception e){
	    		Trace.e("PhotoReviewMultiPartUtil", e);
	    		throw e;
	    	}
    	}

	    
	    /**
	     * Only a 200 reply is read; any other status, like any error, is logged and returns an
	     * empty string. The finally block cancels the timer, closes the reader and disconnects on
	     * every path, so the instance can't send again.
	     */
	    private String receive() throws IOException{
	    	String response = new String();
	    	InputStreamReader reader = null;
	    	 try{
	        String lineEnd = "--";
	        StringBuilder sb = new StringBuilder();
	        
	        // "--boundary--" is the closing delimiter, right after the CRLF that ends the last part.
	        // The stream is closed right after it, so no part can be added later.
	        sb.append("--" + mBoundary + lineEnd).append("\r\n");
	        
	        byte[] charBuffer = sb.toString().getBytes(mCharset);
	        mOutputStream.write(charBuffer);
	        mOutputStream.flush();
	        mOutputStream.close();
	        
	        notifyTransfered(charBuffer.length);
	        
	        if(mListener != null){
        		mActivity.runOnUiThread(new Runnable() {
	        		  @Override
        			  public void run() {
	        			  mListener.onReceive();
	        		  }
				});
	        }
	        
	        // Delay and period are both 300 ms; starting from 50, the bar needs 50 ticks, about 15
	        // seconds, to reach 100.
	        mTimer.schedule(mTimerTask, 300, 300);
	        
	        // checks server's status code first
	        int status = mConn.getResponseCode();
	        if (status == HttpURLConnection.HTTP_OK) {
	        	reader = new InputStreamReader(mConn.getInputStream(), getResponseCharset());
	        	StringWriter sw = new StringWriter();
    	        char[] buff = new char[4*1024];
    	        int size = 0;
    	        
    	        while( -1 != (size = reader.read(buff))){
    	        	sw.write(buff, 0, size);
    	        }
    	        
    	        response = sw.toString();
    	        
	            // Only the Set-Cookie values of a successful reply reach the WebView cookie store.
	            syncCookiesToWebkit(mContext, mConn.getURL().toString(), mConn);
	            
	            sw.close();
	            reader.close();
	            mConn.disconnect();
	            
	            
	            if(mListener != null){
	            	mActivity.runOnUiThread(new Runnable() {
		        		  @Override
	        			  public void run() {
		        			  mListener.onFinish();
		        		  }
					});
	            }
	            
	            mTimer.cancel();
	            
	        } else {
	        	mTimer.cancel();
	            // Caught just below, so a non-200 status reaches the caller as an empty string.
	            throw new IOException("Server returned non-OK status: " + status);
	        }
	    	 }catch(Exception e){
	    		 Trace.e("PhotoReviewMultiPartUtil", e);
	    	 }finally{
	    		 if(mTimer != null) mTimer.cancel();
	    		 if(reader != null){
	    			 try{
	    				 reader.close();
	    			 }catch(IOException e){
	    				 Trace.e("PhotoReviewMultiPartUtil", e);
	    			 }
	    		 }
	    		 if(mConn != null) mConn.disconnect();
	    	 }
	        return response;
	    }
	    
	    /**
	     * Strips spaces, splits on ";" and takes the first parameter starting with "charset=",
	     * minus its quotes: text/html; charset="UTF-8" yields UTF-8. The match is case-sensitive,
	     * and with no header or no such parameter mCharset is returned.
	     */
	    private String getResponseCharset(){
	    	String charset = mCharset;
	    	try{
		    	String contentType = mConn.getHeaderField("Content-Type");
		    	if(contentType != null){
		        	for(String param : contentType.replace(" ", "").split(";")){
		        		if(param.startsWith("charset=")){
		        			charset = param.split("=", 2)[1].replace("\"", "");
		        			break;
		        		}
		        	}
		    	}
		    	
	    	}catch(Exception e){
	    		Trace.e("PhotoReviewMultiPartUtil", e);
	    	}
	    	return charset;
	    }
	
		/**
	     * check whether any cookies is saved for the domain. add cookies info to request header.
	     * @param url  the url targer, in our case is the upload url
	     * @param conn	the http connection
	     */
		private void setRequestCookie(Context context, String url, URLConnection conn) {
			try{
				
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				if (cookieManager != null) {
					String cookie = cookieManager.getCookie(url);
					if (cookie != null) {
						conn.setRequestProperty("Cookie", cookie);
			        }
				}
			}catch(Exception e){
				Trace.e("PhotoReviewMultiPartUtil", e);
			}
		}
		
		/**
		 * Call this function to put the given cookie into memory.
		 * @param url  the url of the target
		 * @param conn	the http connetion
		 */
		private void syncCookiesToWebkit(Context context, String url, URLConnection conn) {
			 try{
				List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
				if (cookies != null) {
					CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
					CookieManager webkitCookieManager = CookieManager.getInstance();
					if (webkitCookieManager != null) {
						webkitCookieManager.setAcceptCookie(true);
						StringBuilder sb = new StringBuilder();
						
						Iterator<String> iterCookie = cookies.iterator();
		            	while( iterCookie.hasNext() ){
		            		String cookie = iterCookie.next();
		            		if (cookie != null) {
		            			webkitCookieManager.setCookie(url, cookie);
		            			sb.append(cookie+"\n");
		            		}
		            	}
		            	cookieSyncManager.sync();
		            }
				}
			 }catch(Exception e){
				 Trace.e("PhotoReviewMultiPartUtil", e);
			 }
	    }
		
		/**
		 * Calls arrive on the UI thread: onStart, then repeated onProgressChanged, onReceive once
		 * the body is sent, and onFinish only after a 200 reply has been read.
		 */
		public interface ProgressListener{
			abstract void onStart();
			
			/**
			 * 
			 * @param percent 0 ~ 100
			 */
			abstract void onProgressChanged(int percent);
			
			abstract void onReceive();
			
			abstract void onFinish();
		}
}
