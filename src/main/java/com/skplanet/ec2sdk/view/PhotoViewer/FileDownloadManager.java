/*
 * Singleton that downloads one chat image into the disk cache under a hashed file name. On
 * success, it records that name in the database against the message uuid. It then reports the
 * result through a Handler, which calls the single shared listener on the looper of the thread
 * that first built the instance. The listener must be set before a download finishes, and each
 * call overwrites mFileName and mUUID.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.utils.HttpUtils;

import java.io.File;

import org.apache.http.Header;

public class FileDownloadManager {

	public interface DownloadListener{
		public void onDownloadComplete(boolean success, String filePath);
	}
	private static FileDownloadManager mInstance = null;

	private DownloadListener mListener;
	private String mFileName, mUUID;

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			String filepath = (String)msg.obj;
			// what 0 means success; on failure obj is unset, so filePath arrives as null.
			mListener.onDownloadComplete(msg.what == 0, filepath);
		}
		
	};
	
	private FileDownloadManager(){
		
	}
	
	public void setDownloadListener(DownloadListener listener){
		mListener = listener;
	}
	
	public static synchronized FileDownloadManager getInstance(){
		if(mInstance == null)
			mInstance = new FileDownloadManager();
		return mInstance;
	}
	
	public void StartDownload(String uuid, String filename, String originalFileName){

		mFileName = filename;
		mUUID = uuid;
		
		String url;
		// A value that is already a URL is used as is; otherwise Conf builds the download URL from
		// the name.
		if(HttpUtils.isUrlType(filename)){
			url = filename;
		}else{
			url = Conf.getDownloadImageUrl(filename);
		}
		// The listener and the database receive this hashed name, not the full cache path built
		// from it on the next lines.
		final String newFilePath = FileUtils.makeFileHash(mFileName);
		// The callback captures this final copy, so a later call that overwrites mUUID does not
		// change which row gets updated.
		final String downloadUUID = uuid;
		String filepath = FileUtils.getDiskCacheDir(newFilePath);
		File targetFile = new File(filepath);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new FileAsyncHttpResponseHandler(targetFile) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				DBManager.getInstance(Conf.getMainContext()).updateChatFilePath(downloadUUID, newFilePath);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.obj = newFilePath;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		});
	}


	public void cancelDownload(){

	}
}
