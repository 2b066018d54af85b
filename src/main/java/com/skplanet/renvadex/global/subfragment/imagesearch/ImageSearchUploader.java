/*
 * Uploads an image file as a multipart/form-data POST on a background AsyncTask and reports the
 * parsed JSON reply to the registered ActionListener. requestUpload first checks that the file
 * exists and reports failure at once if it does not; otherwise it starts ImageUploader.
 * ImageUploader.doInBackground packs the url and deviceId into a JSON object for doUpload.
 * doUpload writes deviceId as a text part and the file as the "imgData" part, then reads and
 * URL-decodes the reply. onPostExecute runs on the main thread and reports success only when the
 * reply's resultCode is 200, so the listener must be set before the upload finishes or the result
 * is dropped.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

/**
 * 업로드 요청 및 결과처리
 * @filename ImageSearchUploader.java
 */
public class ImageSearchUploader {
	/**
	 * 업로드 요청 결과를 사용자에게 알려준다.
	 */
	interface ActionListener {
		/**
		 * 업로드 요청에 대한 결과
		 */
		void onCompleted(boolean isSuccess, JSONObject resultData);
	}
	
	// multipart 구분자
	private static final String BOUNDARY = "===" + System.currentTimeMillis() + "===";
	
	/**
	 * Read on the calling thread for immediate failures and on the main thread in onPostExecute;
	 * when it is null, every result is discarded.
	 */
	public ActionListener listener;
	
	// ActionListener 등록
	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}
	
	// 업로드 요청
	public void requestUpload(String url, String filename, String deviceId) {
		// Any exception while creating or starting the task is reported the same way as a missing
		// file: failure with null data.
		try {
			File fileUploading = new File(filename);
			if(!fileUploading.exists()) {
				Trace.e("11st-ImageSearchUploader", "requestUpload Not exit file");
				
				if(listener != null) {
					listener.onCompleted(false, null);
				}
			} else {
				// AsyncTask.execute is expected to be called from the main thread, which is where
				// onPostExecute later delivers the result.
				new ImageUploader(url, deviceId, fileUploading).execute();
			}
		} catch(Exception e) {
			Trace.e("11st-ImageSearchUploader", e);
			
			if(listener != null) {
				listener.onCompleted(false, null);
			}
		}
	}
	
	// Async upload task
	private class ImageUploader extends AsyncTask<Void, JSONObject, JSONObject> {
		private String url;
		private String deviceId;
		private File file;
		
		public ImageUploader(String url, String deviceId, File file) {
			this.url = url;
			this.deviceId = deviceId;
			this.file = file;
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null only if building the parameter object throws; doUpload catches its own
			// errors and returns an empty JSONObject instead.
			JSONObject result = null;
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("deviceId", deviceId);
				JSONObject obj = new JSONObject();
				obj.put("url", url);
				obj.put("parameter", jsonData);
				result = doUpload(file, obj);
			} catch (Exception e) {
				Trace.e("11st-ImageSearchUploader", e.getMessage(), e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			if(listener != null) {
				// optLong yields 0 when resultCode is missing or not numeric, so the empty object
				// from a failed upload is reported as failure, with that empty object as data.
				if(result != null && result.optLong("resultCode") == 200) {
					listener.onCompleted(true, result);
				} else {
					listener.onCompleted(false, result);
				}
			}
		}
	}
	
	// 업로드 실행
	private JSONObject doUpload(File file, JSONObject param) throws Exception {
		HttpURLConnection conn = null;
		// Starts empty so that any caught failure below returns {} rather than null.
		JSONObject obj = new JSONObject();
		InputStream is = null;
		try {
			URL connectURL = new URL(param.optString("url"));
			conn = (HttpURLConnection)connectURL.openConnection();
			// 4-second connect and read timeouts; a timeout lands in the catch below and leaves
			// the result empty.
			conn.setConnectTimeout(4*1000);
			conn.setReadTimeout(4*1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// The same BOUNDARY delimits every part written below: each part opens with "--" plus
			// BOUNDARY, and the body closes with "--" plus BOUNDARY plus "--".
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			 
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			
			JSONObject  data = param.optJSONObject("parameter");
			// Each key under "parameter" becomes its own text part; doInBackground supplies only
			// deviceId.
			Iterator<?> dataKeys = data.keys();
			while(dataKeys.hasNext()) {
				String key = dataKeys.next().toString();
				String value = data.optString(key);
				Trace.d("11st-ImageSearchUploader", "form-data key=" + key + ", value=" + value);
				
				dos.writeBytes("--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"" + key +"\"" + "\r\n");
				dos.writeBytes("Content-Type: text/plain;charset=UTF-8\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes(value);
				dos.writeBytes("\r\n");
			}
			
			int bytesSend = 0;
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"" + "imgData" + "\";filename=\"" + file.getName() + "\"" + "\r\n");
			dos.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName()) + "\r\n");
			dos.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");
			dos.writeBytes("\r\n");
			Trace.d("11st-ImageSearchUploader", "form-data file key=imgData, name=" + file.getName() + ", size=" + file.length());
			
			// 파일 전송
			FileInputStream fis = new FileInputStream(file);
			try {
				// The file is copied in 4096-byte chunks, and bytesSend is totalled only for the
				// log line.
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = fis.read(buffer)) != -1) {
					if(bytesRead != -1) bytesSend += bytesRead;
					dos.write(buffer, 0, bytesRead);
				}
				dos.flush();
			} finally {
				// Closed in finally so the file handle is released even when writing to the
				// connection fails.
				fis.close();
			}
			
			// The CRLF ends the binary part before the closing boundary line.
			dos.writeBytes("\r\n");
			dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			
			Trace.d("11st-ImageSearchUploader", "Recv. response json data send bytes size=" + bytesSend);
			
			is = conn.getInputStream();
			
			// The getInputStream call above sends the request and throws for HTTP status 400 or
			// higher, which leaves the result empty.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));            
			String line;
			StringBuffer response = new StringBuffer();            
			// readLine strips line endings, so '\n' is re-added to keep the lines apart; this does
			// not affect JSON parsing.
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\n');
			}
			// 원문을 URLDecoder.decode 를 통해 디코딩처리를 해주어야한다.
			String resData = URLDecoder.decode(response.toString(), "UTF-8");
			Trace.d("11st-ImageSearchUploader", "Upload completed response data=" + resData);
			
			// The body is URL-decoded before parsing; for example %7B%22resultCode%22%3A200%7D
			// becomes {"resultCode":200}. Text that is not valid JSON throws here, and the catch
			// leaves obj empty.
			obj = new JSONObject(resData);
		} catch (Exception e) {
			Trace.e("11st-ImageSearchUploader", "Fail to upload: " + e.getMessage(), e);
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Trace.e("11st-ImageSearchUploader", e);
				}
			}
			
			if(conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					Trace.e("11st-ImageSearchUploader", e);
				}
			}
		}
		return obj;
	}
}
