/*
 * Singleton holding the sticker list, the selected photo paths and filter states. initSticker
 * fills the sticker list from downloaded files when the index file and folder exist and
 * PhotoReviewJson reports stickers. When that count does not match the files found, or those
 * checks fail, it loads the bundled "sticker" assets, sorted by the number in each name. Getters
 * return the stored lists themselves, so callers change shared state.
 */
package com.renvadex.review.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.renvadex.review.Trace;
import com.renvadex.review.data.PhotoReviewStickerData;
import com.renvadex.review.util.PhotoReviewUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @file PhotoReviewImageEffectManager.java
 * @brief This file contains the class for adding filter values.
 * @details This file contains the class for adding filter values.
 * 
 */
public class PhotoReviewImageEffectManager
{
	private static PhotoReviewImageEffectManager	instance					= null;

	private ArrayList<Boolean>						mListFilterStateData		= null;

	private ArrayList<PhotoReviewStickerData>		mListStickerData			= null;

	/**
	 * Returned directly by getListPhotoSelectedPath, so callers add or clear paths on this
	 * instance.
	 */
	private ArrayList<String>						mListPhotoSelectedPath		= null;


	private PhotoReviewImageEffectManager()
	{
		try
		{
			if (mListPhotoSelectedPath == null)
				mListPhotoSelectedPath = new ArrayList<String>();

			if (mListStickerData == null)
				mListStickerData = new ArrayList<PhotoReviewStickerData>();

			if (mListFilterStateData == null)
				mListFilterStateData = new ArrayList<Boolean>();

		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewImageEffectManager", e);
		}
	}

	// Singleton instance
	public static PhotoReviewImageEffectManager getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new PhotoReviewImageEffectManager();
			}

		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewImageEffectManager", e);
		}

		return instance;
	}
	
	// list Sticker state 초기화 (false로)
	public void resetListState()
	{
		// Clears the selection flag of each sticker and keeps the list contents.
		try
		{
			if (!mListStickerData.isEmpty())
			{
				for (int i = 0; i < mListStickerData.size(); i++)
				{
					mListStickerData.get(i).setState(false);
				}

			}
		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewImageEffectManager", e);
		}
	}
	
	public ArrayList<String> getListPhotoSelectedPath()
	{
		return mListPhotoSelectedPath;
	}
		
	public void initSticker(Context ctx)
	{
		try
		{
			File pFileCheck = new File(PhotoReviewUtils.getFolderForStickerData() + "sticker_info.json");
			File pFileList = new File(PhotoReviewUtils.getFolderForStickerData());

			// All three checks must pass to use downloaded files; otherwise the bundled assets are
			// loaded.
			if (pFileCheck.exists() && pFileList.exists() && PhotoReviewJson.getInstance().getNumSticker() > 0)
			{
				mListStickerData.clear();
				ArrayList<String> fileNameList;
				
				int 			iTempCount = 0;

				try
				{
					fileNameList = PhotoReviewJson.getInstance().getListStickerFileName();
					if (fileNameList != null && !fileNameList.isEmpty())
					{
						for (String fileName : fileNameList)
						{
							String path = PhotoReviewUtils.getFolderForStickerData() + fileName;
							File pFile = new File(path);

							if (pFile.exists())
							{
								PhotoReviewStickerData data = new PhotoReviewStickerData();
								data.setState(false);
								data.setPath(pFile.getAbsolutePath());
								// decodeFile returns null for an unreadable image, and the entry
								// is still added with a null thumbnail.
								Bitmap bmp = BitmapFactory.decodeFile(pFile.getPath());
								data.setBmpThumbnail(bmp);
								mListStickerData.add(data);
								iTempCount++;
							}

						}
					}
				}
				catch (Exception e)
				{
					Trace.e("PhotoReviewImageEffectManager", e);
				}

				// A partial set never stays: if 10 stickers are declared and 9 files are found,
				// the whole list is replaced by the assets.
				if ( iTempCount != PhotoReviewJson.getInstance().getNumSticker())
				{
					loadFromAssetSticker(ctx);
				}

			}
			else
			{
				loadFromAssetSticker(ctx);		// asset sticker resources
			}

		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewImageEffectManager", e);
			// An exception here shows a short toast saying memory is insufficient to add stickers.
			Toast.makeText( ctx, "메모리가 부족하여 스티커를 추가할 수 없습니다.", Toast.LENGTH_SHORT).show();
		}

	}
	
	// sticker resources
	private void loadFromAssetSticker(Context ctx)
	{
		// Cleared first, so a failure during asset loading leaves the list empty or partly filled.
		mListStickerData.clear();
		try
		{
			List<String> assetlist = Arrays.asList(ctx.getAssets().list("sticker"));

			// Strips non-digits and compares the numbers, so "s2.png" sorts before "s10.png". A
			// name with no digits makes parseInt throw, which ends the load in the catch with the
			// list empty.
			Collections.sort(assetlist, new Comparator<Object>()
			{
				public int compare(Object prev, Object next)
				{
					Integer num0 = Integer.parseInt(((String) prev).replaceAll("\\D+", ""));
					Integer num1 = Integer.parseInt(((String) next).replaceAll("\\D+", ""));
					return num0.compareTo(num1);
				}
			});

			for (String asset : assetlist)
			{
				InputStream is = ctx.getAssets().open("sticker/" + asset);
				try
				{
					// Asset stickers get an empty path and an unselected state.
					mListStickerData.add(new PhotoReviewStickerData(BitmapFactory.decodeStream(is), "",
						false));
				}
				finally
				{
					is.close();
				}
			}
		}
		catch (Exception e)
		{
			Trace.e("PhotoReviewImageEffectManager", e);
		}

	}
	
	public ArrayList<PhotoReviewStickerData> getStickerList()
	{
		return mListStickerData;
	}

}
