/*
 * Builds the SDK's folder paths under the app's internal files directory and under external
 * storage, creating folders on demand, and turns a picked image into cached JPEG copies.
 * copyToCache names the copy by an MD5 hex of the source path plus its extension. copyFileAtCache
 * gets a bitmap through loadImageFromFile, which picks a sample size, and decodeBitmapBySampling,
 * which retries on OutOfMemoryError and applies EXIF rotation. It then writes a scaled full copy
 * and a thumbnail under imageCache and imageCache/thumb. Internal paths need Conf.getMainContext()
 * to be set, and every out-of-memory handler clears the file cache through FileManager and
 * requests a GC.
 */
package com.skplanet.ec2sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.data.ImgInfo;
import com.skplanet.ec2sdk.view.PhotoViewer.AppClock;
import com.skplanet.ec2sdk.view.gallery.file.FileManager;
import com.skplanet.ec2sdk.view.gallery.galleryData.MediaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File handling utilities.
 */
public class FileUtils {

	/**
	 * Returns imageCache/filename under the main context's files directory, creating imageCache
	 * but not the file itself; with no main context getFilesDir is called on null and throws.
	 */
	public static String getDiskCacheDir(String filename) {
		makeRootRelativePath();
		String subFolderPath = Conf.getMainContext().getFilesDir()
				+ File.separator + "imageCache" + File.separator;
		try {
			File folder = new File(subFolderPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subFolderPath + filename;
	}

	/**
	 * Same as getDiskCacheDir but under a cache subfolder of the given context, and returns null
	 * instead of throwing when context is null.
	 */
	public static String getCacheDir(Context context, String filename) {
		if(context == null){
			return null;
		}
		makeRootRelativePath();
		String subFolderPath = context.getFilesDir()
				+ File.separator + "cache" + File.separator;
		try {
			File folder = new File(subFolderPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subFolderPath + filename;
	}

	/**
	 * The thumbnail folder sits inside imageCache, so copyFileAtCache writes the full copy and its
	 * thumbnail under the same file name in parent and child folders.
	 */
	public static String getThumbCacheDir(String filename) {
		makeRootRelativePath();
		String subFolderPath = Conf.getMainContext().getFilesDir()
				+ File.separator + "imageCache" + File.separator + "thumb"
				+ File.separator;
		try {
			File folder = new File(subFolderPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subFolderPath + filename;
	}

	/**
	 * Hashes the default-charset bytes of param; each byte is appended as toHexString of its
	 * unsigned value, so 0x0A adds "a" and 0xFF adds "ff". Returns an empty string if MD5 is
	 * unavailable.
	 */
	private static String md5(String param) {
		String szReturn = "";
		try {
			MessageDigest digest = MessageDigest
					.getInstance("MD5");

			digest.update(param.getBytes());

			byte messageDigest[] = digest.digest();

			// Byte[] -> HEX
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer
						.toHexString(0xFF & messageDigest[i]));

			szReturn = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return szReturn;
	}

	/**
	 * Gives callers the same hash copyToCache uses to name cached files.
	 */
	public static String makeFileHash(String param) {
		return md5(param);
	}

	/**
	 * imageInfo must be non-null, since a successful copy calls setLocalPath on it; only the bare
	 * file name is stored, not the cache folder path.
	 */
	public static boolean copyToCache(String path,
			int fileSize, int thumbSize, ImgInfo imageInfo) {

		String hash = md5(path);
		// getFileExtensionFromUrl returns an empty string when it finds no extension, giving a
		// name like hash + ".".
		String fileExt = MimeTypeMap.getFileExtensionFromUrl(path);
		String savefilename = hash + "." + fileExt;
		boolean isSuccess = copyFileAtCache(path, fileSize,
				thumbSize, savefilename, 1280, false,imageInfo);
		if (isSuccess) {
			imageInfo.setLocalPath(savefilename);
		}
		return isSuccess;
	}

	/**
	 * Reads only the bounds first, picks inSampleSize from them, then decodes with EXIF rotation;
	 * returns null when the file is missing or the decode runs out of memory.
	 */
	private static Bitmap loadImageFromFile(String filePath, int maxWidth,
			int maxHeight) {

		File tempFile = new File(filePath);
		Bitmap image = null;
		// Fixed at 3072, so when no max size is given the screen-based branch below is always
		// taken.
		int iGALLERY_MAX_SIZE = 3 * 1024;

		if (tempFile.exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);

				// Example: a 4000x3000 image with max 480x480 gives integer factors 8 and 6, so
				// the larger, 8, yields inSampleSize 8.
				if (maxWidth > -1 && maxHeight > -1) {
					int imageWidth = options.outWidth;
					int imageHeight = options.outHeight;

					float widthScaleFactor = imageWidth / maxWidth;
					float heightScaleFactor = imageHeight / maxHeight;
					
					float thumbScaleFactor;
					if (widthScaleFactor > heightScaleFactor) {
						thumbScaleFactor = widthScaleFactor;
					} else {
						thumbScaleFactor = heightScaleFactor;
					}
					
					// pick the sample size from the larger scale factor
					if(thumbScaleFactor >= 8) {
						options.inSampleSize = 8;
					} else if(thumbScaleFactor >= 6) {
						options.inSampleSize = 6;
					} else if(thumbScaleFactor >= 4) {
						options.inSampleSize = 4;
					} else if(thumbScaleFactor >= 2) {
						options.inSampleSize = 2;
					} else {
						options.inSampleSize = 1;
					}
					
				} else if (iGALLERY_MAX_SIZE != -1) {
					// halve until the pixel count fits within four screens
					int iSampling = 1;
					// Example: a 1080x1920 screen gives a goal of 8,294,400 pixels; a 4000x3000
					// photo (12,000,000) gets sampling 2, since 12,000,000 / 4 = 3,000,000 fits.
					int iGoalSize = CommonUtils.getScreenHeight()
							* CommonUtils.getScreenWidth() * 4;
					int iRealSize = options.outWidth * options.outHeight;

					while (iRealSize * (1 / Math.pow(iSampling, 2)) > iGoalSize) {
						iSampling *= 2;
					}

					options.inSampleSize = iSampling;
				}

				// Disabling inScaled keeps density scaling from changing the decoded size beyond
				// the chosen sample.
				options.inScaled = false;
				options.inDither = false;

				options.inJustDecodeBounds = false;
				options.inTempStorage = new byte[16 * 1024];
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				image = decodeBitmapBySampling(tempFile.getAbsolutePath(),
						options, true);
			} catch (OutOfMemoryError e) {
				// The error is not rethrown, so an out-of-memory decode makes this method return
				// null.
				e.printStackTrace();
				FileManager.clearAllFileCache();
				System.gc();
			}
		}
		return image;
	}

	/**
	 * Doubles inSampleSize after each OutOfMemoryError up to 8, clearing the cache and running GC
	 * only on the first error. If no attempt yields a bitmap, that first error is rethrown;
	 * otherwise the result of decodeFile is returned. options is changed in place, so the caller
	 * sees the sample size that was used.
	 */
	public static Bitmap decodeBitmapBySampling(String filePath,
			BitmapFactory.Options options, boolean isRotation) {
		Bitmap image = null;
		int iSampleMax = 8; // sample down to at most 1/8
		OutOfMemoryError oomebck = null;

		if (null == options) {
			options = new BitmapFactory.Options();
		}

		if (options.inSampleSize < 1) {
			options.inSampleSize = 1;
		}

		if (options.inSampleSize < iSampleMax) {
			// on OutOfMemoryError retry with double the sample size
			for (; options.inSampleSize <= iSampleMax; options.inSampleSize *= 2) {
				try {
					image = BitmapFactory.decodeFile(filePath, options);
					// If rotation returns null, the loop still breaks and null is returned without
					// rethrowing.
					if (isRotation) {
						image = rotateBitmapByOrientation(image, filePath);
					}
					break;
				} catch (OutOfMemoryError e2) {
					if (null == oomebck) {
						oomebck = e2;
						FileManager.clearAllFileCache();
						System.gc();
					}
				}
			}
		} else {
			// At a sample size of 8 or more only one attempt is made, and no rotation is applied.
			try {
				image = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError e) {
				FileManager.clearAllFileCache();
				System.gc();
				if (null == oomebck) {
					oomebck = e;
				}
			}
		}
		if (null == image && null != oomebck) {
			throw oomebck;
		}
		return image;
	}

	/**
	 * Turns image by the EXIF orientation of filePath; an orientation of 0 degrees returns the
	 * input untouched. Each OutOfMemoryError divides the scale by 1.2, giving 13 attempts from 1.0
	 * down to about 0.112 before null is returned.
	 */
	public static Bitmap rotateBitmapByOrientation(Bitmap image, String filePath) {
		float fScale = 1.0f; // shrinks on each OutOfMemoryError retry
		Matrix matrix = new Matrix();
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
			// Returns the input bitmap unrotated when EXIF cannot be read.
			return image;
		}
		int exifOrientation = exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int exifDegree = MediaManager.exifOrientationToDegrees(exifOrientation);

		while (fScale >= 0.1f) {
			if (exif == null || exifDegree == 0) {
				break;
			}
			// Rotating about the centre lets createBitmap compute the new bounds, so a 90-degree
			// turn swaps width and height.
			matrix.setRotate((float) exifDegree, (float) image.getWidth() / 2,
					(float) image.getHeight() / 2);
			matrix.postScale(fScale, fScale);
			try {
				Bitmap bmpTmp = Bitmap.createBitmap(image, 0, 0,
						image.getWidth(), image.getHeight(), matrix, true);
				// createBitmap can hand back the same object, so the input is recycled only when a
				// new bitmap was made.
				if (image != bmpTmp) {
					if (false == image.isRecycled()) {
						image.recycle();
					}
					image = bmpTmp;
				}
				break;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				FileManager.clearAllFileCache();
				System.gc();
				fScale /= 1.2;

				if (fScale < 0.1f) {
					return null;
				}

			}
		}

		return image;
	}

	/**
	 * Writes a quality-70 JPEG with the longer side capped at maxImageSize and a quality-100 JPEG
	 * thumbnail, then stores the full copy's size in imageInfo when given. Returns false if
	 * decoding fails, a compress fails or any exception occurs; bitmaps are recycled in finally on
	 * every exit after decoding.
	 */
	private static boolean copyFileAtCache(final String path, Integer fileSize,
			Integer thumbSize, String savefilename, int maxImageSize,
			boolean isThumbnail, ImgInfo imageInfo) {

		FileOutputStream out = null;
		FileOutputStream outThumb = null;

		if (null == fileSize || null == thumbSize) {
			fileSize = 0;
			thumbSize = 0;
		}

		Bitmap fSize = null;
		Bitmap tSize = null;
		Bitmap bitmap = loadImageFromFile(path, -1, -1);

		if (null == bitmap) {
			return false;
		}

 		int iWidth = bitmap.getWidth();
		int iHeight = bitmap.getHeight();

		int satFileWidth = iWidth;
		int satFileHeight = iHeight;

		int satThumbWidth;
		int satThumbHeight;

		// File: longer side limited to maxImageSize
		if (iWidth > maxImageSize || iHeight > maxImageSize) {
			// Example: 4000x3000 with a 1280 cap gives 1280x960; a 3000x4000 portrait gives
			// 960x1280.
			if (iWidth > iHeight) {
				satFileWidth = maxImageSize;
				satFileHeight = maxImageSize * iHeight / iWidth;
			} else {
				satFileHeight = maxImageSize;
				satFileWidth = maxImageSize * iWidth / iHeight;
			}
		}

		// Thumb: 480 wide for landscape, 720 high for portrait
		if (iWidth > iHeight) {
			// Example: 4000x3000 gives a 480x360 thumb and 3000x4000 gives 540x720; a square
			// counts as portrait (720x720), and smaller sources are scaled up to these sizes.
			satThumbWidth = 480;
			satThumbHeight = satThumbWidth * iHeight / iWidth;
		} else {
			satThumbHeight = 720;
			satThumbWidth = satThumbHeight * iWidth / iHeight;
		}

		try {
			fSize = Bitmap.createScaledBitmap(bitmap, satFileWidth, satFileHeight, true);
		} catch (OutOfMemoryError e) {
			FileManager.clearAllFileCache();
			System.gc();
			e.printStackTrace();
			// Out of memory while scaling falls back to writing the decoded bitmap at its own
			// size.
			fSize = bitmap;
		}

		try {
			tSize = Bitmap.createScaledBitmap(bitmap, satThumbWidth, satThumbHeight, true);
		} catch (OutOfMemoryError e) {
			FileManager.clearAllFileCache();
			System.gc();
			e.printStackTrace();
			tSize = bitmap;
		}

		try {
			String fileCacheItem = FileUtils.getDiskCacheDir(savefilename);
			String fileCacheItemThumb = FileUtils.getThumbCacheDir(savefilename);

			File imgCacheFile = new File(fileCacheItem);
			File thumbCacheFile = new File(fileCacheItemThumb);

			if (!imgCacheFile.isDirectory()) {
				imgCacheFile.mkdir();
			}
			if (!imgCacheFile.exists()) {
				imgCacheFile.createNewFile();
			} else {
				imgCacheFile.delete();
				imgCacheFile.createNewFile();
			}
			out = new FileOutputStream(imgCacheFile);

			// Returning here still runs finally, which closes the streams and recycles the
			// bitmaps.
			if (!fSize.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
				return false;
			}

			if (!thumbCacheFile.isDirectory()) {
				thumbCacheFile.mkdir();
			}
			if (!thumbCacheFile.exists()) {
				thumbCacheFile.createNewFile();
			} else {
				thumbCacheFile.delete();
				thumbCacheFile.createNewFile();
			}
			outThumb = new FileOutputStream(thumbCacheFile);
			if (!tSize.compress(Bitmap.CompressFormat.JPEG, 100, outThumb)) {
				return false;
			}

			// Records the scaled full copy's dimensions, not the source image's.
			if (null != imageInfo) {
				imageInfo.setWidth(fSize.getWidth());
				imageInfo.setHeight(fSize.getHeight());
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Flush or close errors are only logged, so the method can still return true
			// afterwards.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (outThumb != null) {
					outThumb.flush();
					outThumb.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			bitmap.recycle();
			
			if (null != fSize) {
				fSize.recycle();
			}
			if (null != tSize) {
				tSize.recycle();
			}
		}

		return true;
	}

	/**
	 * mkdir creates only the last folder, so the communicationsdk root must be made first by the
	 * call above.
	 */
	public static String getExternalStorageTempPath() {
		makeRootExternalStorageDirectory();

		String subFolderPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()+ "/communicationsdk/.tmp" + File.separator;
		File oFilePath = new File(subFolderPath);
		if (!oFilePath.exists()) {
			oFilePath.mkdir();
		}

		return subFolderPath;
	}

	/**
	 * Returns true only when the folder was just created; false when it already existed or mkdir
	 * failed.
	 */
	public static boolean makeRootExternalStorageDirectory() {
		String subFolderPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "/communicationsdk"
				+ File.separator;
		File oFilePath = new File(subFolderPath);
		if (!oFilePath.exists()) {
			return oFilePath.mkdir();
		}
		
		return false;
	}
	
	/**
	 * Same folder as makeRootExternalStorageDirectory, but returns its path with a trailing
	 * separator and ignores whether mkdir worked.
	 */
	public static String getRootExternalStorageDirectory() {
		String subFolderPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "/communicationsdk"
				+ File.separator;
		File oFilePath = new File(subFolderPath);
		if (!oFilePath.exists()) {
			oFilePath.mkdir();
		}
		
		return subFolderPath;
	}

	public static String getCropTempSubFolder() {
		return getCropTempSubFolder(true);
	}

	/**
	 * With makedir true, also creates the copy folder and its sibling .cropTemp/original.
	 */
	public static String getCropTempSubFolder(Boolean makedir) {
		if (makedir) {
			makeCropTempSubFolder();
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/communicationsdk/.cropTemp/copy/";
	}

	private static void makeCropTempSubFolder() {
		FileUtils.makeRootExternalStorageDirectory();

		String dirOriginalPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/communicationsdk/.cropTemp/original/";
		try {
			File folder = new File(dirOriginalPath);
			folder.mkdirs();
			// Passing false fetches the path without calling back into this method.
			new File(getCropTempSubFolder(false)).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getCropTempFolder() {
		return getCropTempFolder(true);
	}

	/**
	 * Unlike the other crop folders, this one lives in internal storage.
	 */
	public static String getCropTempFolder(boolean makedir) {
		if (makedir) {
			makeCropTempFolder();
		}
		return Conf.getMainContext().getFilesDir() + "/communicationsdk/.cropTemp/";
	}

	private static void makeCropTempFolder() {
		FileUtils.makeRootRelativePath();

		if (null != Conf.getMainContext()) {
			String dirCopyPath = Conf.getMainContext().getFilesDir()
					+ "/communicationsdk/.cropTemp/";
			try {
				File folder = new File(dirCopyPath);
				if (!folder.exists()) {
					// mkdir needs communicationsdk to exist, which makeRootRelativePath above
					// provides.
					folder.mkdir();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates communicationsdk under the internal files directory; a missing main context skips it
	 * silently. The internal path helpers call this before building their own folders.
	 */
	private static void makeRootRelativePath() {
		if (null != Conf.getMainContext()) {
			String dirStoragePath = Conf.getMainContext().getFilesDir()
					+ File.separator + "/communicationsdk";
			try {
				File folder = new File(dirStoragePath);
				if (!folder.exists()) {
					folder.mkdir();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the external communicationsdk folder with a trailing slash and creates nothing.
	 */
	public static String getImageSubFolder(String imageFile) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/communicationsdk/";
	}

	public static String getCropTempCopy2Folder() {
		return getCropTempCopy2Folder(true);
	}

	/**
	 * This path has no trailing slash, so callers must add a separator before a file name; the
	 * copy3 path has one.
	 */
	public static String getCropTempCopy2Folder(boolean makedir) {
		if (makedir) {
			makeCropTempCopyFolder("/communicationsdk/.cropTemp/copy2");
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/communicationsdk/.cropTemp/copy2";
	}

	/**
	 * Creates strFolder under the external storage root with mkdirs; failures are only logged.
	 */
	private static void makeCropTempCopyFolder(String strFolder) {
		FileUtils.makeRootRelativePath();
		String dirCopyPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + strFolder;
		try {
			File folder = new File(dirCopyPath);
			// mkdirs also makes any missing parent folders.
			folder.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// sample size so the decoded image is about 64% of the screen's pixels
	public static BitmapFactory.Options getBitmapSize(BitmapFactory.Options ops) {
		// ops must already hold outWidth and outHeight from a bounds-only decode. Example: a
		// 4000x3000 image on a 1080x1920 screen gives 12,000,000 / 1,327,104 ≈ 9.04, square root ≈
		// 3, so inSampleSize 3; images under 64% of the screen give 0, which BitmapFactory treats
		// as 1.
		ops.inSampleSize = (int) Math.sqrt((ops.outHeight * ops.outWidth)
				/ (CommonUtils.getScreenWidth()
						* CommonUtils.getScreenHeight() * 0.64));
		ops.inJustDecodeBounds = false;
		ops.inTempStorage = new byte[16 * 1024];
		ops.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return ops;
	}

	/**
	 * The seed is the current time as a string from AppClock.
	 */
	public static String getDefaultFileNameSeed() {
		return AppClock.nowInString();
	}

	public static String getFileName() {
		return getFileName(getDefaultFileNameSeed());
	}

	/**
	 * The seed is returned unchanged, so a default file name is just the time string.
	 */
	public static String getFileName(String seed) {
		return seed;
	}

	/**
	 * Same pattern as the copy2 folder, but this path ends with a slash.
	 */
	public static String getCropTempCopy3Folder(boolean makedir) {
		if (makedir) {
			makeCropTempCopyFolder("/communicationsdk/.cropTemp/copy3/");
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/communicationsdk/.cropTemp/copy3/";
	}

	public static String getCropTempCopy3Folder() {
		return getCropTempCopy3Folder(true);
	}

	/**
	 * A null filePath throws NullPointerException from the File constructor.
	 */
	public static boolean isFileExist(String filePath) {
		File file = new File(filePath);
		return file.exists();

	}

	/**
	 * Gets the content:// URI from the given corresponding path to a file
	 * 
	 * @param context
	 * @param imageFile
	 * @return content Uri
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ", new String[] { filePath },
				null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/images/media");
				return Uri.withAppendedPath(baseUri, "" + id);
			}

			if (!imageFile.exists()) {
				return null;
			}

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Builds the same imageCache location as getDiskCacheDir, so it finds files written by
	 * copyToCache; a null or empty name returns null and the file itself is not created.
	 */
	public static File getDiskCacheFile(String strImageFile) {
		if (TextUtils.isEmpty(strImageFile)) {
			return null;
		}

		FileUtils.makeRootRelativePath();

		String subFolderPath = Conf.getMainContext().getFilesDir()
				+ File.separator + "imageCache" + File.separator;

		try {
			File folder = new File(subFolderPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		subFolderPath += strImageFile;
		File fileImg = new File(subFolderPath);

		return fileImg;

	}

	/**
	 * Only the text from the last dot is compared, ignoring case: "a.GIF" is true, while
	 * "a.gif.jpg" and "gif" are false.
	 */
	public static boolean isGifExtension(String path) {
		boolean isGif = false;
		if (!TextUtils.isEmpty(path)) {
			int dotIndex = path.lastIndexOf(".");
			if (dotIndex >= 0) {
				String extension = path.substring(dotIndex);
				if (!TextUtils.isEmpty(extension)) {
					if (extension.equalsIgnoreCase(".gif"))
						isGif = true;
				}
			}
		}

		return isGif;
	}

	// Renames the file at strOldPath to strNewPath.
	public static boolean renameFile(String strOldPath, String strNewPath) {
		// Returns false when the old file is missing or File.renameTo fails, for example across
		// filesystems.
		File oldFile = new File(strOldPath);
		boolean bRtn = false;
		if (oldFile.exists()) {
			File newFile = new File(strNewPath);
			bRtn = oldFile.renameTo(newFile);
		}
		return bRtn;
	}

	/**
	 * Checks whether a file download has completed.
	 * 
	 * @param hcon
	 *            the HttpURLConnection performing the download
	 * @param filePath
	 *            absolute path of the file being downloaded
	 * @return
	 */
	public static boolean isFileDownloadComplete(HttpURLConnection hcon,
			String filePath) {
		// A null connection or empty path returns false before any header is read.
		boolean bValue = false;
		if (null == hcon || TextUtils.isEmpty(filePath)) {
			return bValue;
		}
		String strContentLength = hcon.getHeaderField("Content-Length");
		File file = new File(filePath);

		// True only when a Content-Length header is present, the file exists, and the file's length
		// is at least the header value. A non-numeric header throws NumberFormatException.
		if (!TextUtils.isEmpty(strContentLength) && file.exists()) {
			long lengthLong = Long.parseLong(strContentLength);
			if (file.length() >= lengthLong) {
				bValue = true;
			}
		}

		return bValue;
	}
}
