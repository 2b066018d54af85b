/*
 * Keeps a map of sticker files already on disk and downloads the sticker list on a background
 * task. setFolderData builds the map from the sticker_info.json index, keeping only entries whose
 * file exists. startDownload stores the activity and callback, then runs the task. The task
 * fetches each sticker listed by PhotoReviewJson into the sticker folder and records its metadata.
 * It posts per-file progress to the UI thread and finally rewrites the index with all records.
 */
package com.renvadex.review.photo;

import android.app.Activity;
import android.os.AsyncTask;

import com.renvadex.review.Trace;
import com.renvadex.review.data.PhotoReviewDownData;
import com.renvadex.review.data.PhotoReviewFolderData;
import com.renvadex.review.util.PhotoReviewUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @file PhotoReviewFileDownloadManager.java
 * @brief This file contains the class for file download manager.
 * @details This file contains the class for file download manager.
 * 
 */
public class PhotoReviewFileDownloadManager
{
	/**
	 * Keyed by file name and filled only by setFolderData; later downloads do not update it.
	 */
	private HashMap<String, PhotoReviewFolderData>		mMapFolderData				= null;
	private static PhotoReviewFileDownloadManager		instance					= null;

	public static PhotoReviewFileDownloadManager getInstance()
	{
		if (instance == null)
		{
			instance = new PhotoReviewFileDownloadManager();
		}
		return instance;
	}

	private PhotoReviewFileDownloadManager()
	{
		if (mMapFolderData == null)
			mMapFolderData = new HashMap<String, PhotoReviewFolderData>();
	}

	// 로컬 데이터 초기화
	public void setFolderData()
	{
		try
		{
			PhotoReviewUtils.makeFolderForStickerData();

			File pStickerInfoFile = new File(PhotoReviewUtils.getFolderForStickerData() + "sticker_info.json");
			if (pStickerInfoFile.exists())
			{
				JSONArray jsonArr = PhotoReviewJson.getInstance().readJsonArrFile(PhotoReviewUtils.getFolderForStickerData()
						+ "sticker_info.json");
				if (jsonArr != null)
				{
					for (int i = 0; i < jsonArr.length(); i++)
					{
						// An array element that is not an object makes optJSONObject return null.
						// The resulting exception reaches the outer catch and stops the loop,
						// keeping entries already added.
						String name = jsonArr.optJSONObject(i).optString("name");
						String size = jsonArr.optJSONObject(i).optString("size");
						String date = jsonArr.optJSONObject(i).optString("updateDate");
						boolean completed = jsonArr.optJSONObject(i).optBoolean("down_completed");
						
						File pCheckFile = new File(PhotoReviewUtils.getFolderForStickerData() + name);
						
						// 파일정보와 파일이 전부 존재해야만 추가
						if ( pCheckFile.exists())
							mMapFolderData.put(name, new PhotoReviewFolderData(name, date, size, completed));
					}
				}
			}

		}
		catch (Exception e)
		{
			Trace.e("11st-PhotoReviewFileDownloadManager", e);
		}
	}

	public HashMap<String, PhotoReviewFolderData> getMapFolderData()
	{
		return mMapFolderData;
	}

	// exist = true, else = false
	public boolean equalFileData(PhotoReviewDownData downData, PhotoReviewFolderData folderData)
	{
		try
		{
			// Returns false as soon as name, date or size differs by string comparison. An
			// exception, such as a null field, is logged and the method falls through to true.
			if ((downData.getName().compareTo(folderData.getName()) != 0) || (downData.getDate().compareTo(folderData.getDate()) != 0)
					|| (downData.getSize().compareTo(folderData.getSize()) != 0))
				return false;
		}
		catch (Exception e)
		{
			Trace.e("11st-PhotoReviewFileDownloadManager", e);
		}

		return true;
	}

	/**
	 * onCompleteSaveStickerInfo receives the 1-based count of files processed so far.
	 * shouldStartDownload is posted once per startDownload call.
	 */
	public interface DownloadFileFromURLCallback
	{
		public void onCompleteSaveStickerInfo(int iCurrent);

		public void shouldStartDownload();
	}

	/**
	 * Assigned by startDownload before execute; the task reads these fields from its worker
	 * thread.
	 */
	DownloadFileFromURLCallback				downloadFileFromURLCallback;
	DownloadFileFromURL						downloadFileFromURL			= null;

	Activity								activity;

	// FileDownloadThread
	class DownloadFileFromURL extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... f_url)
		{
			try
			{
				// All work happens here; the task returns null and defines no completion step.
				saveStickerInfo();
			}
			catch (Exception e)
			{
				Trace.e("11st-PhotoReviewFileDownloadManager", e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{
		}

		private void saveStickerInfo()
		{
			try
			{
				JSONArray jsonStickerInfo;

				File pFile = new File(PhotoReviewUtils.getFolderForStickerData() + "sticker_info.json");

				// An existing index is loaded so new records are appended to it. Records are never
				// replaced, so a name downloaded again gets a second record.
				if (pFile.exists())
				{
					jsonStickerInfo = PhotoReviewJson.getInstance().readJsonArrFile(
							PhotoReviewUtils.getFolderForStickerData() + "sticker_info.json");
				}
				else
				{
					jsonStickerInfo = new JSONArray();
				}

				ArrayList<PhotoReviewDownData> downDatas = PhotoReviewJson.getInstance().getListStickerData();
				// Counts only stickers that pass the folder check, so skipped names take no
				// progress number.
				int index = 1;
				for (PhotoReviewDownData stickerData : downDatas)
				{
					int count;

					File pStickerFile = new File(PhotoReviewUtils.getFolderForStickerData() + stickerData.getName());
					// A name such as "../x" resolves outside the folder and is skipped with no
					// callback.
					if (!isInsideFolder(new File(PhotoReviewUtils.getFolderForStickerData()), pStickerFile))
						continue;

					URL url;

					url = new URL(stickerData.getUrl());

					URLConnection conection = url.openConnection();

					// Timeouts are 4000 ms. A connect or read error escapes this iteration to the
					// outer catch, which ends the loop and skips the index write.
					conection.setConnectTimeout(4 * 1000);
					conection.setReadTimeout(4 * 1000);
					conection.connect();

					int lenghtOfFile = conection.getContentLength();

					InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);

					OutputStream output = null;
					boolean bSaved = false;
					try
					{
						output = new FileOutputStream(pStickerFile);

						byte data[] = new byte[1024];

						long total = 0;
						boolean bIsDownComplete = false;
						while ((count = input.read(data)) != -1)
						{
							total += count;

							// Only the last chunk decides the flag. With a declared length of
							// 2048, 1024 bytes give 50 (false) and 2048 give 100 (true). An
							// unknown length of -1 gives a negative quotient, so the flag stays
							// false.
							if ((int) ((total * 100) / lenghtOfFile) == 100)
								bIsDownComplete = true;
							else if ((int) ((total * 100) / lenghtOfFile) < 100)
								bIsDownComplete = false;

							output.write(data, 0, count);
						}

						output.flush();

						JSONObject jsonItem = new JSONObject();
						jsonItem.put("name", stickerData.getName());
						jsonItem.put("size", stickerData.getSize());
						jsonItem.put("updateDate", stickerData.getDate());
						jsonItem.put("down_completed", bIsDownComplete);
						jsonStickerInfo.put(jsonItem);
						// Set only after the record is appended, so a failure while writing
						// deletes the partly written file in the finally block.
						bSaved = true;
					}
					finally
					{
						try
						{
							if (output != null)
								output.close();
						}
						catch (IOException e)
						{
							Trace.e("11st-PhotoReviewFileDownloadManager", e);
						}
						try
						{
							input.close();
						}
						catch (IOException e)
						{
							Trace.e("11st-PhotoReviewFileDownloadManager", e);
						}
						if (!bSaved)
							pStickerFile.delete();
					}

					final int findex = index;
					// Posted after each file, so the UI sees 1, 2, 3 and so on, possibly after
					// later downloads have already begun.
					activity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							downloadFileFromURLCallback.onCompleteSaveStickerInfo(findex);
						}
					});
					index++;

				}

				// The whole array, old and new records, overwrites the index file in one write.
				String stickerDownInfo = jsonStickerInfo.toString();
				try
				{
					FileOutputStream fos = new FileOutputStream(pFile);
					fos.write(stickerDownInfo.getBytes());
					fos.close();
				}
				catch (Exception e)
				{
					Trace.e("11st-PhotoReviewFileDownloadManager", e);
				}

			}
			catch (Exception e)
			{
				Trace.e("11st-PhotoReviewFileDownloadManager", e);
			}

		}
	}

	/**
	 * Compares canonical paths, which resolves ".." and links first.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator keeps a sibling folder such as "sticker2" from matching the base
		// "sticker".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	public void stopDownload()
	{
		try
		{
			// Requests cancellation with interruption. It does nothing until startDownload has
			// created a task.
			if (downloadFileFromURL != null)
				downloadFileFromURL.cancel(true);

		}
		catch (Exception e)
		{
			Trace.e("11st-PhotoReviewFileDownloadManager", e);
		}
	}

	public void startDownload(Activity activity, DownloadFileFromURLCallback downloadcallback)
	{
		try
		{
			downloadFileFromURLCallback = downloadcallback;
			downloadFileFromURL = new DownloadFileFromURL();
			this.activity = activity;
			// The string argument is ignored by doInBackground.
			downloadFileFromURL.execute("");

			// Posted right after execute, so the callback runs while the download may still be in
			// progress, not after it ends.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						downloadFileFromURLCallback.shouldStartDownload();
					}
					catch (Exception e)
					{
						Trace.e("11st-PhotoReviewFileDownloadManager", e);
					}

				}
			});
		}
		catch(Exception e)
		{
			Trace.e("11st-PhotoReviewFileDownloadManager", e);
		}
	}

	/**
	 * Only setInited changes it, and only to true.
	 */
	boolean	inited	= false;

	public boolean isInited()
	{
		return inited;
	}

	public void setInited()
	{
		this.inited = true;
	}

}
