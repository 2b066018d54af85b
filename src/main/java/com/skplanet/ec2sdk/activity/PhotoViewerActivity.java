/*
 * Shows a chat room's images full screen in a ViewPager and lets the user save or delete the
 * current one. onCreate asks for the read and write storage permissions, and only when both are
 * granted does initActivity read the intent extras, build the item manager from the database's
 * image chat list and start a forced LoadNextTask. That task loads the cursor, jumps to the
 * selected message and then calls imageDownload, which is also run on every page change to fetch
 * the original into the disk cache. The close button, the back key, a delete and an emptied album
 * each finish the activity with result code 200 and the "deleteList" extra of deleted uuids.
 */
package com.skplanet.ec2sdk.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.PhotoViewPagerAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.manager.permission.OnPermissionCallback;
import com.skplanet.ec2sdk.manager.permission.PermissionsManager;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.PhotoViewer.ChatAlbumItemManager;
import com.skplanet.ec2sdk.view.PhotoViewer.FileDownloadManager;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * gallery main view
 * </pre>
 */
public class PhotoViewerActivity extends FragmentActivity implements View.OnClickListener
{

	private ChatAlbumItemManager mItemManager;

	private ViewPager viewerPager;

	/**
	 * Pager index to restore after a load; -1 means there is none to restore.
	 */
	private int mLastShowingIndex = -1;

	private PhotoViewPagerAdapter pagerAdapter;

	/**
	 * The one load in flight; loadNext cancels it before starting another, and onDestroy cancels
	 * it.
	 */
	LoadNextTask mLoadNextTask = null;

	private ProgressDialog mProgressDialog;

	/**
	 * Message to open first, read from the intent; 0 means none, and changeCurrentPage clears it
	 * after its first use so later loads do not jump again.
	 */
	private long mSelectedMessageId;

    private PermissionsManager mPermissionManager;

	/**
	 * Image chats read from the database; updateFilePath and deleteMessageList change it in place.
	 */
	private List<Chat> mMessageList;

	private int mAlbumType;

	private String mTo = null;

	private String mPart = null;

	/**
	 * Uuids deleted while this screen is open, returned to the caller under "deleteList".
	 */
	ArrayList<String> mDeleteList = new ArrayList<String>();

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
			switch(state)
			{
				case ViewPager.SCROLL_STATE_IDLE:
					// Paging loads only run for album types other than 0, once a swipe settles.
					if (mAlbumType != 0)
						loadNext(false);
					break;
				default:
					break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			imageDownload();
		}
	};

	private void imageDownload()
	{
		// Only one download is kept: if the dialog is still up, the previous file is cancelled
		// before the new page's file is requested.
		if (mProgressDialog.isShowing())
		{
			FileDownloadManager.getInstance().cancelDownload();
			mProgressDialog.dismiss();
		}

		final GalleryItem galleryItem = mItemManager.getItem(viewerPager.getCurrentItem());
		if (galleryItem != null)
		{
			// The cache key is the original file name with slashes flattened, so "a/b.jpg" becomes
			// "a_b.jpg"; imageSave and the delete branch build the same path.
			String filePath = FileUtils.getDiskCacheDir(galleryItem.getOriginalFileName().replace("/", "_"));
			// An image already in the cache is not downloaded again and no dialog appears.
			if (!FileUtils.isFileExist(filePath))
			{
				FileDownloadManager.getInstance().StartDownload(galleryItem.getUuid(), galleryItem.getFileName(), galleryItem.getOriginalFileName());
				mProgressDialog.show();

				FileDownloadManager.getInstance().setDownloadListener(new FileDownloadManager.DownloadListener()
				{
					@Override
					public void onDownloadComplete(boolean isSuccess, String filePath)
					{
						// The dialog is dismissed whether or not the download worked; only a
						// success updates the chat's path and redraws the pages.
						if (isSuccess)
						{
							updateFilePath(galleryItem.getUuid(), filePath);
							pagerAdapter.notifyDataSetChanged();

						}
						mProgressDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Stores the downloaded path on the first chat whose uuid matches; later matches are left
	 * alone.
	 */
	private void updateFilePath(String uuid, String filePath)
	{
		for (Chat chat : mMessageList)
		{
			if (chat.uuid.equals(uuid))
			{
				chat.filepath = filePath;
				break;
			}
		}
	}

	/**
	 * Copies the cached original to the external storage root as "<flattened name>.jpg" and asks
	 * the media scanner to pick it up. If the image is not cached nothing happens, and on an
	 * exception the trace is printed and no toast is shown.
	 */
	private void imageSave()
	{
		final GalleryItem galleryItem = mItemManager.getItem(viewerPager.getCurrentItem());
		if (galleryItem != null)
		{
			String filePath = FileUtils.getDiskCacheDir(galleryItem.getOriginalFileName().replace("/", "_"));
			if (FileUtils.isFileExist(filePath))
			{
				try
				{
					String exFileName = FileUtils.getRootExternalStorageDirectory() + galleryItem.getOriginalFileName().replace("/", "_") + ".jpg";
					File exTargetFile = new File(exFileName);

					// An existing copy is deleted and recreated, so the saved file is always
					// replaced rather than appended to.
					if (!exTargetFile.exists())
					{
						exTargetFile.createNewFile();
					}
					else
					{
						exTargetFile.delete();
						exTargetFile.createNewFile();
					}

					FileInputStream fis = new FileInputStream(filePath);
					try
					{
						FileOutputStream fos = new FileOutputStream(exTargetFile);
						try
						{
							//copy the cached file in chunks
							byte[] buffer = new byte[1024];
							int len1 = 0;
							while ((len1 = fis.read(buffer, 0, buffer.length)) != -1)
							{
								fos.write(buffer, 0, len1);
							}
							fos.flush();
						}
						finally
						{
							// The output stream is closed in its own finally, before the input's
							// finally, so each stream closes even if the copy throws.
							fos.close();
						}
					}
					finally
					{
						fis.close();
					}

					// KitKat and later scan only the one new file; older versions get a
					// media-mounted broadcast for the whole external storage.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.fromFile(exTargetFile);
						mediaScanIntent.setData(contentUri);
						Conf.getMainContext().sendBroadcast(mediaScanIntent);
					}
					else
					{
						Conf.getMainContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
					}

					Toast.makeText(getApplicationContext(), StringUtils.getResourceString(R.string.tp_image_save_complete), Toast.LENGTH_LONG).show();
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.gallery_viewer_menu_left_button) //save
		{
			imageSave();
		}
		else if (id == R.id.gallery_viewer_menu_right_button) //delete
		{
			//check image name
			GalleryItem galleryItem = mItemManager.getItem(viewerPager.getCurrentItem());
			if(galleryItem != null)
			{
				String uuid = galleryItem.getUuid();
				String filePath = FileUtils.getDiskCacheDir(galleryItem.getOriginalFileName().replace("/", "_"));
				File file = new File(filePath);

				String exFileName = galleryItem.getOriginalFileName().replace("/", "_") + ".jpg";
				String exFilePath = FileUtils.getRootExternalStorageDirectory() + exFileName;
				File exFile = new File(exFilePath);

				try
				{
					//도메인 이미지 삭제 또는 실패
					if(!TextUtils.isEmpty(uuid))
					{
						file.delete();
						// From Honeycomb on, the external copy is removed through its MediaStore
						// entry; older versions delete the file and rebroadcast the storage as
						// mounted.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							deleteFileFromMediaStore(getContentResolver(), exFile);
						else
						{
							exFile.delete();
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
						}

						//delete db by message id
						DBManager.getInstance(Conf.getMainContext()).deleteChatContent(uuid);

						long currentTime = SessionManager.getInstance().currentTime();
						// Seller rooms record the delete time against both parties: the seller is
						// the current user when Conf.isSeller() is true and mTo otherwise, and the
						// buyer likewise with Conf.isBuyer(). Other rooms pass only mTo.
						if (Conf.getPart(mPart) == Conf.e_part.seller_room)
						{
							DBManager.getInstance(Conf.getMainContext()).updateMessageDeleteTime(mPart, String.valueOf(currentTime), Conf.isSeller() ? Conf.getUserID() : mTo, Conf.isBuyer() ? Conf.getUserID() : mTo);
						}
						else
						{
							DBManager.getInstance(Conf.getMainContext()).updateMessageDeleteTime(mPart, String.valueOf(currentTime), mTo);
						}

						// deleteMessageList hands its result to the UI thread by posting, so the
						// uuid added on the next line is already in mDeleteList when that post
						// finishes the activity.
						deleteMessageList(uuid);
						mDeleteList.add(uuid);
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.tp_photo_viewer_image_delete_complete), Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.tp_photo_viewer_image_delete_fail), Toast.LENGTH_LONG).show();
					}
				}
				catch(Exception e)
				{
					// After an exception, a cache file that is already gone is reported as not
					// found rather than as a failed delete.
					if(!file.exists())
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.tp_photo_viewer_image_not_found), Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.tp_photo_viewer_image_delete_fail), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		else if (id == R.id.gallery_viewer_close) //close
		{
			Intent intent = new Intent();
			intent.putStringArrayListExtra("deleteList", mDeleteList);
			setResult(200, intent);
			finish();
		}
	}

	//For API 11 SDK
	public void deleteFileFromMediaStore(ContentResolver contentResolver, File file)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			String canonicalPath;
			try
			{
				canonicalPath = file.getCanonicalPath();
			}
			catch (IOException e)
			{
				canonicalPath = file.getAbsolutePath();
			}
			Uri uri = MediaStore.Files.getContentUri("external");
			int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
			if (result == 0)
			{
				final String absolutePath = file.getAbsolutePath();
				if (!absolutePath.equals(canonicalPath))
				{
					contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
				}
			}
		}
	}

	/**
	 * Drops the deleted chat from the list, reloads the item list on a worker thread, then on the
	 * UI thread clears the manager's cursor and finishes with result 200, so a delete always
	 * closes the viewer.
	 */
	private void deleteMessageList(String uuid)
	{
		for (Chat chat : mMessageList)
		{
			if (uuid.equals(chat.uuid))
			{
				mMessageList.remove(chat);
				// Breaking right after the remove keeps the for-each from advancing over the
				// changed list, which would throw ConcurrentModificationException.
				break;
			}
		}

		Thread deleteThread = new Thread(new Runnable()
		{
			public void run()
			{
				// Only the reload is wanted here; the returned cursor is closed at once.
				Cursor cursor = (Cursor) mItemManager.loadItemList(null);
				if (cursor != null)
					cursor.close();

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							if (pagerAdapter != null)
							{
								mItemManager.removeCursor();

								Intent intent = new Intent();
								intent.putStringArrayListExtra("deleteList", mDeleteList);
								setResult(200, intent);
								finish();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		});
		deleteThread.start();
	}

	/**
	 * Starts a LoadNextTask when forced, or for album types other than 0 when the current page is
	 * within the last five: with 20 pages, page 16 triggers since 16 > 15. While a load is running
	 * or no further items exist, the saved index is reset to -1 instead.
	 */
	private void loadNext(boolean force)
	{
		if (force || (viewerPager.getCurrentItem() > pagerAdapter.getCount() - 5 && mAlbumType != 0))
		{
			if (!mItemManager.isInLoading())
			{
				if (mItemManager.isNextExist())
				{
					if (mLoadNextTask != null)
					{
						// cancel(false) does not interrupt the running load; it only marks the old
						// task cancelled before a new one replaces it.
						mLoadNextTask.cancel(false);
						mLoadNextTask = null;
					}

					mLastShowingIndex = viewerPager.getCurrentItem();
					mLoadNextTask = new LoadNextTask(force);
					mLoadNextTask.execute();
				}
				else
					mLastShowingIndex = -1;
			}
			else
			{
				mLastShowingIndex = -1;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Creates the permission manager that onRequestPermissionsResult forwards to, so it must run
	 * before any result arrives.
	 */
	void requestPermissions(OnPermissionCallback callback)
	{
		String[] permissions = new String[]{ android.Manifest.permission.READ_EXTERNAL_STORAGE,  android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
		mPermissionManager = PermissionsManager.getInstance(this);
		mPermissionManager.requestAfterExplanation(permissions, callback);
	}

	/*
	(non-Javadoc)
	 *
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_viewer);

		requestPermissions(new OnPermissionCallback() {
			@Override
			public void onPermissionGranted(String[] permissionName)
			{
				// The screen is set up only when both storage permissions come back granted, read
				// first; any other grant leaves it uninitialised.
				if (permissionName.length == 2
						&& permissionName[0].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)
						&& permissionName[1].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					initActivity();
				}
			}
			@Override
			public void onPermissionDenied(String[] permissionName, boolean isRationale)
			{
				// A denial with isRationale closes the viewer; otherwise a rationale dialog
				// matching the platform level is shown.
				if (isRationale)
				{
					finish();
				}
				else if(!Conf.HAS_ANDROID_M)
				{
					DialogUtils.showPermissionRationalDlgLessThanM(PhotoViewerActivity.this, permissionName, null);
				}
				else
				{
					DialogUtils.showPermissionRationalDlg(PhotoViewerActivity.this, true);
				}
			}
		});
	}

	/**
	 * Reads the launch extras (albumType and selectedMessageId default to 0), binds the views,
	 * builds the item manager and adapter, and starts the first forced load.
	 */
	private void initActivity()
	{
		mAlbumType = getIntent().getIntExtra("albumType", 0);
		mPart = getIntent().getStringExtra("part");
		mTo = getIntent().getStringExtra("to");
		mSelectedMessageId = getIntent().getLongExtra("selectedMessageId", 0);
		findView();

		mItemManager = getAlbumItemManager();

		pagerAdapter = new PhotoViewPagerAdapter(getSupportFragmentManager(), mItemManager, mAlbumType);
		viewerPager.setAdapter(pagerAdapter);

		viewerPager.setOnPageChangeListener(pageChangeListener);

		loadNext(true);

		//progressDialog
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(getResources().getString(R.string.tp_photo_viewer_image_downloding));
		mProgressDialog.setCancelable(true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mLoadNextTask != null)
		{
			mLoadNextTask.cancel(false);
			mLoadNextTask = null;
		}

		try
		{
			FileDownloadManager.getInstance().cancelDownload();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the album's items off the UI thread; when created with force it also moves the pager
	 * to the selected or last shown page, and it always ends by fetching the current image.
	 */
	private class LoadNextTask extends AsyncTask<Void, Void, Boolean>
	{
		private boolean mIsChangePage = false;
		private Object loadData;
		public LoadNextTask(boolean force)
		{
			mIsChangePage = force;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				if (mAlbumType == 0)
				{
					if (mMessageList == null)
					{
						// For album type 0 a cursor is loaded only when mMessageList is null;
						// otherwise loadData stays null and onPostExecute passes null to
						// setCursor.
						loadData = mItemManager.loadItemList(null);
					}

					if (pagerAdapter != null)
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								pagerAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				else
				{
					mItemManager.loadItemList(null);
				}

				// A cancelled task returns false; exceptions are only printed and still return
				// true.
				if (isCancelled())
					return false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// The cursor reaches the manager here on the UI thread, before the adapter is told to
			// redraw.
			if (mAlbumType == 0)
			{
				mItemManager.setCursor((Cursor) loadData);
			}

			pagerAdapter.notifyDataSetChanged();

			// AsyncTask calls onCancelled instead of this method for a cancelled task, so the page
			// jump depends only on the force flag.
			if (result)
			{
				if (mIsChangePage)
				{
					changeCurrentPage();
				}
			}

			// This method already runs on the UI thread, so the download starts immediately, after
			// any page change above.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					imageDownload();
				}
			});
		}
	}

	/**
	 * Reads the image chat list for the room's part and peer into mMessageList and wraps it in a
	 * ChatAlbumItemManager; only album type 0 gets a manager, any other type gets null.
	 */
	private ChatAlbumItemManager getAlbumItemManager()
	{
		ChatAlbumItemManager itemManager = null;

		mMessageList = DBManager.getInstance(Conf.getMainContext()).getImageChatList(mPart, mTo);
		switch (mAlbumType)
		{
			case 0:
			{
				itemManager = new ChatAlbumItemManager(mPart, mTo, mMessageList);
				break;
			}
			default:
				break;
		}

		return itemManager;
	}

	/**
	 * Binds the pager and routes all three buttons to onClick; the bottom bar is made neither
	 * clickable nor focusable.
	 */
	private void findView()
	{
		viewerPager = (ViewPager) findViewById(R.id.viewPager);

		View bottomLayout = findViewById(R.id.gallery_viewer_bottom_layout);
		bottomLayout.setClickable(false);
		bottomLayout.setFocusable(false);

		ImageButton mCloseButton = (ImageButton) findViewById(R.id.gallery_viewer_close);
		mCloseButton.setOnClickListener(this);
		ImageButton mMenuLeftButton = (ImageButton) findViewById(R.id.gallery_viewer_menu_left_button);
		ImageButton mMenuRightButton = (ImageButton) findViewById(R.id.gallery_viewer_menu_right_button);
		mMenuLeftButton.setOnClickListener(this);
		mMenuRightButton.setOnClickListener(this);
	}

	/**
	 * 선택된 페이지를 지정한다.
	 */
	private void changeCurrentPage()
	{
		if (mItemManager != null)
		{
			if (mSelectedMessageId > 0 && mItemManager != null)
			{
				// The message id is narrowed to int for the lookup; -1 means the message is not in
				// the album.
				int startPage = mItemManager.indexOf((int) mSelectedMessageId);

				if (-1 != startPage)
				{
					viewerPager.setCurrentItem(startPage, false);
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(PhotoViewerActivity.this, "error not exist", Toast.LENGTH_SHORT).show();
						}
					});
				}
				mSelectedMessageId = 0;
			}
			else if (mItemManager != null && mItemManager.getCount() > 0 && mLastShowingIndex != -1)
			{
				viewerPager.setCurrentItem(mLastShowingIndex, false);
			}

			setMediaOrder();
		}
	}

	/**
	 * An emptied album closes the viewer. If the launch intent asked for it with "deleteMain",
	 * result 200 is also set on the parent activity when there is one.
	 */
	private void setMediaOrder()
	{
		if (mItemManager != null)
		{
			if (mItemManager.getCount() == 0)
			{
				Intent resultIntent = getIntent();

				if (resultIntent.getBooleanExtra("deleteMain", false))
				{
					if (getParent() == null)
					{
						this.setResult(200);
					}
					else
					{
						getParent().setResult(200);
					}
				}

				Intent intent = new Intent();
				intent.putStringArrayListExtra("deleteList", mDeleteList);
				setResult(200, intent);
				finish();
			}
			else
			{
				mItemManager.getItem(viewerPager.getCurrentItem());
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// The result is set before super.onBackPressed() because that call finishes the activity.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("deleteList", mDeleteList);
		setResult(200, intent);
		super.onBackPressed();
	}

}
