/*
 * Keeps dated splash images in a "splash" folder under the app's internal files directory and
 * shows one at startup. initSplashImages reads an "intro_v683" array of entries with start date,
 * end date and image URL, starts a background download for each entry that has not ended, and
 * deletes folder files not named after a kept entry. Each file name carries its date range, so
 * setSeasonalImageIfNeeded can pick a file whose range covers the current time, decode it scaled
 * to the screen and put it in the given ImageView. Names are written and parsed with the same
 * shared date pattern.
 */
package skt.tmall.mobile.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.skplanet.renvadex.global.global.util.FlexScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class SplashManager {
	private static final String TAG = "11st-SplashManager";
	private static SplashManager instance = null;
	public static SplashManager getInstance() {
		if (instance == null) {
			instance = new SplashManager();
		}
		return instance;
	}
	private SplashManager() {}

	/**
	 * Shared by naming and parsing; the pattern contains no "to", so splitting a name on "to"
	 * separates the two timestamps.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public boolean setSeasonalImageIfNeeded(Context ctx, ImageView splashViewIV) {
		boolean result = true;
		File imgDir = new File(this.getSplashDirectory(ctx));
		if(imgDir.exists() == false || imgDir.isDirectory() == false) {
			return false;
		}

		final Date today = new Date();
		File[] files = imgDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				boolean matches = false;
				// e.g. yyyy-MM-dd HH:mm:sstoyyyy-MM-dd HH:mm:ss.png
				if(filename.endsWith(".png")) {
					try {
						String[] temp = filename.replaceAll(".png", "").split("to");
						if(temp != null && temp.length >= 2) {
							Date startDate = sdf.parse(temp[0]);
							Date endDate = sdf.parse(temp[1]);
							// Both bounds are inclusive, so an image still shows at the exact
							// start and end second.
							if(today.compareTo(startDate) >= 0 && today.compareTo(endDate) <= 0) {
								matches = true;
							}
						}
					} catch(RuntimeException e) {
						// A name that fails to parse is logged and skipped rather than failing the
						// whole lookup.
						Trace.e(TAG, "Wrong splash image name: " + filename, e);
					} catch(Exception e) {
						Trace.e(TAG, "Wrong splash image name: " + filename, e);
					}
				}
				return matches;
			}
		});

		if(files == null || files.length == 0) {
			result = false;
		} else {
			try {
				// When several ranges cover today, the last entry of the listing is used.
				File file = files[files.length - 1];
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the image dimensions, so no pixels are loaded before
				// the sample size is chosen.
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				// 980 / 1280
				float sampleRate = 980f * FlexScreen.getInstance().getScreenHeightWithoutStatusBar() / 1280f;
				// The width target is 980/1280 of the usable screen height; for a usable height of
				// 1280 px the target is 980 px wide by 1280 px high.
				options.inSampleSize = calculateInSampleSize(options, (int)sampleRate, FlexScreen.getInstance().getScreenHeightWithoutStatusBar());
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);;
				
				if(bitmap != null) {
					splashViewIV.setImageBitmap(bitmap);
				} else {
					result = false;
				}
			} catch(Exception e) {
				Trace.e(TAG, "Fail to get splash image.", e);
				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns the largest power of two that keeps both half-dimensions, divided by it, above the
	 * request. For a 3920x5120 image and a 980x1280 request, the halves are 1960x2560; 1 passes,
	 * so the size doubles to 2; 980 is not above 980, so the result is 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both bounds decodes at full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

	public void initSplashImages(Context ctx, JSONObject jo) {
		if(jo == null) {
			return;
		}
		JSONArray jarrIntro = jo.optJSONArray("intro_v683");
		if(jarrIntro == null) {
			return;
		}

		File dir = new File(this.getSplashDirectory(ctx));
		if(dir.exists() == false || dir.isDirectory() == false) {
			dir.mkdirs();
		}

		int i;
		Date today = new Date();
		final HashSet<String> tempFileNames = new HashSet<String>();
		// download
		for(i = 0 ; i < jarrIntro.length() ; i++) {
			try {
				JSONObject joIntro = jarrIntro.getJSONObject(i);
				// A missing field or a bad date skips only that entry; entries already ended are
				// not kept, so their files are removed below.
				Date endDate = sdf.parse(joIntro.getString("endDate"));
				if(endDate.after(today)) {
					String imgURL = joIntro.getString("image");
					String imgFileName = getFileName(ctx, joIntro.getString("startDate"), joIntro.getString("endDate"));
					String imgFilePath = getFilePath(ctx, imgFileName);

					// The name is recorded before the download starts, so an already-saved file
					// for a live entry survives the cleanup.
					tempFileNames.add(imgFileName);
					// Downloads run asynchronously, and this method returns without waiting for
					// them.
					new SplashDownloadTask(imgFilePath).execute(imgURL);

				}
			} catch(Exception e) {
				Trace.e(TAG, "Fail to download splash image of index " + i, e);
			}
		}

		// delete
		File[] expiredFiles = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return !tempFileNames.contains(filename);
			}});

		if(expiredFiles != null) {
			for(i = 0 ; i < expiredFiles.length ; i++) {
				File file = expiredFiles[i];
				file.delete();
				Trace.e(TAG, "Removed expired file: " + file.getName());
			}
		}


	}

	public static String getFileName(Context ctx, String startDate, String endDate) {
		return startDate + "to" + endDate + ".png";
	}
	public static String getFilePath(Context ctx, String fileName) {
		return getSplashDirectory(ctx) + "/" + fileName;
	}
	public static String getSplashDirectory(Context ctx) {
		String pathRoot = ctx.getFilesDir().getAbsolutePath();
		return pathRoot + "/splash";
	}
	/**
	 * Free space is the block size times the number of available blocks on the data partition; the
	 * call's duration is logged.
	 */
	public static long getAvailableInternalMemorySize() {
		long startTime = System.currentTimeMillis();
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		@SuppressWarnings("deprecation")
		long blockSize = stat.getBlockSize(); 
		@SuppressWarnings("deprecation")
		long availableBlocks = stat.getAvailableBlocks(); 
		Trace.e(TAG, "getAvailableInternalMemorySize = " + (blockSize * availableBlocks) + " takes " + (System.currentTimeMillis() - startTime) + " ms");
		return blockSize * availableBlocks; 
	}


	/**
	 * Downloads a splash image to the given path unless a large enough file already exists there.
	 */
	static class SplashDownloadTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Destination file; its name encodes the entry's date range.
		 */
		private String filePath;

		public SplashDownloadTask(String imgFilePath) {
			this.filePath = imgFilePath;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String urlString = params[0];
			InputStream instream = null;
			OutputStream outStream = null;
			try {
				File file = new File(this.filePath);
				// A file larger than 10000 bytes counts as already downloaded; a missing or
				// smaller file is fetched again.
				if(file.exists() == false || file.length() <= 10000) {} else {
					Trace.d(TAG, "Already existing splash image of " + file.getName());
					return false;
				}

				final URL url = new URL(urlString);
				URLConnection conn = url.openConnection();
				// Connect and read time out after four seconds each.
				conn.setConnectTimeout(4000);
				conn.setReadTimeout(4000);

				if(Trace.isDebug) {
					// Only in debug builds are the stored cookies for that host sent with the
					// request.
					String urlCookieString = CookieManager.getInstance().getCookie("m.shop.example");
					conn.setRequestProperty("Cookie", urlCookieString);
				}

				instream = conn.getInputStream();
				// The image is decoded and then re-encoded as full-quality PNG, so the saved
				// content matches the .png name whatever format was served.
				Bitmap bitmap = BitmapFactory.decodeStream(instream);

				if(bitmap != null) {
					// skip writing when internal storage is nearly full
					if(SplashManager.getAvailableInternalMemorySize() <= 1 * 1000 * 1000) {
						// Saving is skipped unless more than 1,000,000 bytes are free.
						return false;
					}
					outStream = new FileOutputStream(this.filePath);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				}

				Trace.d(TAG, "Success download splash image of " + file.getName());
				return true;
			} catch(RuntimeException e) {
				Trace.e(TAG, "Fail to download splash image of " + urlString, e);
			} catch(Exception e) {
				Trace.e(TAG, "Fail to download splash image of " + urlString, e);
			} finally {
				if(outStream != null) {
					try{ outStream.close(); }catch(Exception ex){Trace.e(ex);}
				}
				if(instream != null) {
					try{ instream.close(); }catch(Exception ex){Trace.e(ex);}
				}
			}

			return false;
		}
	}
}
