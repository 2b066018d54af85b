/*
 * Shared state for the photo review screens, created on the first getInstance call. It holds the
 * MediaStore gallery list, the selected bitmap, the shared upload bitmap list, upload and
 * coach-mark flags, and one loading dialog. initGalleryData refills the gallery list and derives
 * the distinct folder names, and the other methods read or reset that data. showLoading and
 * hideLoading work as a pair around one reusable dialog.
 */
package com.renvadex.review.photo;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renvadex.review.Trace;
import com.renvadex.review.data.PhotoReviewGalleryImgData;
import com.global.photoreviewlibrary.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * @file PhotoReviewDataManager.java
 * @brief This file contains the class for photoreview data manager.
 * @details This file contains the class for photoreview data manager.
 * 
 */
public class PhotoReviewDataManager
{
	private List<String>								mListGalleryLists			= null;
	/**
	 * Created once in the constructor and only cleared by each scan, so a reference from
	 * getListGalleryData sees later rescans.
	 */
	private LinkedList<PhotoReviewGalleryImgData>		mListGalleryData			= null;
	/**
	 * Set to true at the start of initGalleryData, even if the query then fails.
	 */
	private boolean										mIsInitGalleryData			= false;

	private static PhotoReviewDataManager				instance					= null;

	private Bitmap										mBmpSelectedOne				= null;
	private Bitmap										mBmpSelectedOneThumbnail	= null;

	private int											mNumFrame					= 2;
	/**
	 * Stays 2 until setNumSelectLimit changes it; no range check is applied.
	 */
	private int											mNumSelectLimit				= 2;
	private Bitmap										mBmpUploadImage				= null;
	/**
	 * getListUploadImage returns this list itself, so callers add and remove bitmaps on the shared
	 * instance.
	 */
	private ArrayList<Bitmap>							mListUploadImage			= null;
	private boolean										mIsUploadReady				= false;

	// DB에서 갤러리 카운트 체크 콜백
	private OnGalleryDBCallback							mOnGalleryDBCallback		= null;

	/**
	 * Created lazily by showLoading and set to null by hideLoading after dismissal, so the next
	 * show builds a dialog with the new context.
	 */
	private Dialog										mLoadingDialog				= null;

	private boolean mIsEnableCouchMarkTake = false; 
	private boolean mIsEnableCouchMarkOneEdit = false; 
	private boolean mIsEnableCouchMarkPartEdit = false; 

	/**
	 * If construction throws, the exception is logged and the current instance, possibly null, is
	 * returned.
	 */
	public static PhotoReviewDataManager getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new PhotoReviewDataManager();
			}
		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewDataManager", e);
		}

		return instance;
	}

	private PhotoReviewDataManager()
	{
		try
		{
			if (mListGalleryData == null)
				mListGalleryData = new LinkedList<PhotoReviewGalleryImgData>();

			if (mListUploadImage == null)
				mListUploadImage = new ArrayList<Bitmap>();

			mIsInitGalleryData = false;
		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewDataManager", e);
		}
	}

	public void setBmpSelectedOne( Bitmap bmp)
	{
		try
		{
			if ( mBmpSelectedOne != null)
			{
				mBmpSelectedOne = null;
			}
			// Only the reference is kept; the previous bitmap is neither copied nor recycled.
			mBmpSelectedOne = bmp;
		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewDataManager", e);
		}
	}
	
	public Bitmap getBmpSelectedOne()
	{
		return mBmpSelectedOne;
	}
	
	public void setUploadReady( boolean bool)
	{
		mIsUploadReady = bool;
	}

	public boolean getIsUploadReady()
	{
		return mIsUploadReady;
	}

	public ArrayList<Bitmap> getListUploadImage()
	{
		return mListUploadImage; 
	}
	
	public Bitmap getBmpSelectedOneThumbnail()
	{
		return mBmpSelectedOneThumbnail;
	}

	public void setNumSelectLimit( int iNum)
	{
		mNumSelectLimit = iNum;
	}
	
	public void setOneEditCouchMarkState(boolean state)
	{
		mIsEnableCouchMarkOneEdit = state;
	}
	
	public boolean getOneEditCouchMarkState()
	{
		return mIsEnableCouchMarkOneEdit;
	}

	// 순서대로 갤러리 이미지 세팅
	public void initGalleryData(Context ctx,  String folderName)
	{
		try
		{
			// The flag and the clear happen before the query, so a failed query still leaves the
			// list empty and the flag true.
			mIsInitGalleryData = true;
			mListGalleryData.clear();

			String[] columns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION };
			// Rows are sorted by modification date, newest first, so entry 0 is the most recently
			// modified image.
			Cursor imagecursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");

			// The folder list is dropped before the cursor is checked, so a null cursor leaves it
			// null.
			if ( mListGalleryLists != null)
			{
				mListGalleryLists.clear();
				mListGalleryLists = null;
			}

			if (imagecursor != null)
			{
				imagecursor.moveToFirst();
				List<String> temps = new ArrayList<String>();

				for (int i = 0; i < imagecursor.getCount(); i++)
				{
					imagecursor.moveToPosition(i);
					int imageColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
					int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					int dataOrientationIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
					int bf_nameindex = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

					int id = imagecursor.getInt(imageColumnIndex);
					String path = imagecursor.getString(dataColumnIndex);
					int orientation = imagecursor.getInt(dataOrientationIndex);
					String bname = imagecursor.getString(bf_nameindex);

					try
					{
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inSampleSize = 1;
						option.inPurgeable = true;
						option.inDither = true;

						// The id is stored as a string. If building an entry throws, that row adds
						// neither an entry nor its folder name, and the loop goes on.
						PhotoReviewGalleryImgData data = new PhotoReviewGalleryImgData(path, Integer.toString(id), orientation);
						mListGalleryData.add(data);
						
						temps.add(bname);
					}
					catch (Exception e)
					{

						Trace.e("PhotoReviewDataManager", e);
					}

				}

				if ( mOnGalleryDBCallback != null)
				{
					// Reports the cursor's row count, which exceeds the list size if any row was
					// skipped.
					mOnGalleryDBCallback.onGalleryDBCountCheck( imagecursor.getCount());
				}
				
				imagecursor.close();

				// The HashSet removes repeated folder names but loses cursor order. For example,
				// [Camera, Camera, Download] becomes two names in unspecified order.
				mListGalleryLists = new ArrayList<String>(new HashSet<String>(temps));
			}

		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewDataManager", e);
		}

	}

	interface OnGalleryDBCallback
	{
		public void onGalleryDBCountCheck(int numContents);
	}
	
	
	public boolean isInitGalleryData()
	{
		return mIsInitGalleryData;
	}

	public LinkedList<PhotoReviewGalleryImgData> getListGalleryData()
	{
		return mListGalleryData;
	}

	/**
	 * Clears the selection flag on every entry and keeps the entries themselves.
	 */
	public void resetGalleryDataState()
	{
		try
		{
			for (int i = 0; i < mListGalleryData.size(); i++)
			{
				mListGalleryData.get(i).setState(false);
			}
		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewDataManager", e);
		}
	}

	public void showLoading( Context ctx)
	{
		try
		{
			if (  mLoadingDialog == null)
			{
				// Built once with a centered spinner and made non-cancelable. Later calls reuse it
				// with the first context until hideLoading clears it.
				mLoadingDialog = new Dialog(ctx, R.style.photoreview_trans_dialog);
				ProgressBar pb = new ProgressBar( ctx);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mLoadingDialog.addContentView(pb, lp);
				mLoadingDialog.setCancelable(false);
			}
			mLoadingDialog.show();
		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewDataManager", e);
		}
	}

	public void hideLoading()
	{
		try
		{
		     // Only a dialog that is showing gets dismissed and released; a hidden one stays
		     // stored and is shown again on the next call.
		     if (mLoadingDialog != null && mLoadingDialog.isShowing())
		     {
		    	 mLoadingDialog.dismiss();
		    	 mLoadingDialog = null;
		     }
		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewDataManager", e);
		}
	}
}
