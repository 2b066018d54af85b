/*
 * Static helpers for the photo review screens. They load a photo shrunk to a screen-wide square
 * and turned upright from its EXIF tag, round bitmap corners, build a page address from the device
 * type and screen size, prepare the sticker folder and timestamped picture paths, and ask the
 * media scanner to index a file. getResizedBitmap chains getExifOrientation into
 * convertRotatedBitmap, and getDownloadUrl relies on isTablet and getScreenSize. Most helpers log
 * failures through Trace and return a fallback value instead of throwing.
 */
package com.renvadex.review.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.renvadex.review.Trace;
import com.renvadex.review.config.PhotoReviewConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoReviewUtils {
	private static final String TAG = "11st-PhotoReviewUtils";

	/**
	 * Reference screen widths in ascending order; getScreenSize snaps to one of them, and
	 * getDownloadUrl treats the first as the smallest width it sends unchanged.
	 */
	private final static int[] DEVICE_SCREEN_VALUE = { 480, 720, 1080, 1440 };
	
	public static Bitmap convertRotatedBitmap(Bitmap orgBitmap, int degree) {
		// Starts as the input, so a failed rotation returns the unrotated bitmap.
		Bitmap retBitmap = orgBitmap;
		try {
			Matrix matRotate = new Matrix();
			matRotate.postRotate(degree);

			// The filter flag smooths the result; at 90 or 270 degrees width and height swap, so
			// 4000x3000 becomes 3000x4000.
			retBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matRotate, true);
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

		return retBitmap;
	}

	public static int getExifOrientation(String filepath) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(filepath);
			
			// -1 marks a missing tag; it and every orientation other than the three rotations fall
			// through to 0 degrees, as does a read failure caught below.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
		
		return degree;
	}

	/**
	 * @param bitmap
	 *            원본 비트맵
	 * @param pixels
	 *            둥근 모서리의 픽셀 값
	 * @return 둥근 모서리 비트맵
	 */
	public static Bitmap createRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = null;
		if (bitmap == null) {
			return null;
		}
		
		// Drawing an opaque rounded rectangle and then the source with SRC_IN keeps source pixels
		// only where the rectangle was drawn, so the gray never shows and only its coverage
		// matters.
		try {
			// 비트맵의 View가 될 Bitmap 생성
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	
			// Bitmap을 캔버스로 변경
			Canvas canvas = new Canvas(output);
	
			// 그릴 페인트 생성
			Paint paint = new Paint();
	
			// 원본 Bitmap 너비 높이 정의
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	
			// 둥근 모서리를 표시할 RectF 생성
			RectF rectF = new RectF(rect);
	
			// roundRect에 필요한 px값
			float roundPx = pixels;
	
			// Anti Aliasing 활성화
			paint.setAntiAlias(true);
	
			// 캔버스를 Transparent Color 만듬
			canvas.drawARGB(0, 0, 0, 0);
	
			// 회색으로 칠함
			paint.setColor(0xff424242);
	
			// 둥근 모서리 사각형 생성
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	
			// 서로 겹치는 부분만 그리게 setXefermode로 설정
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	
			// 생성된 둥근모서리 사각형에 bitmap 입힘
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (Exception e) {
			Trace.e(TAG, e);
			// Falls back to the original, square-cornered bitmap.
			output = bitmap;
		}

		return output;
	}

	public static int convertDpToPixel(Context context, float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the pixel scale: 16 dp at 480 dpi gives 16 * 3 = 48, and the cast
		// truncates toward zero.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	public static String getDownloadUrl(Context context) {
		String url = "";

		try {
			// Device type code sent to the page: 02 by default, 04 when isTablet reports a tablet.
			String deviceType = "02";
			if (isTablet(context))
				deviceType = "04";

			Display dis = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int disWidth = dis.getWidth();
			int disHeight = dis.getHeight();
			// A width under the smallest reference is replaced by getScreenSize, which snaps it to
			// the nearest reference, so 320 becomes 480; the height is sent as measured.
			if(disWidth < DEVICE_SCREEN_VALUE[0]){
				disWidth = getScreenSize(context);
			}
			 
			url = String.format(Locale.KOREAN, "http://%s/MW/Hybrid/app_photoreview.jsp?deviceType=%s&screenWidth=%d&screenHeight=%d", PhotoReviewConfig.getDomain(), deviceType, disWidth, disHeight);
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
		
		// Empty string when building the address threw.
		return url;
	}
	
	/**
	 * 단말의 가로사이즈가 기준 화면중에서 어느것과 가장 비슷한지 그 값을 구해온다.
	 * 기준: 480, 720, 1080, 1440
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenSize(Context context) {
		int near = -1;
		int min = Integer.MAX_VALUE;
		int distance = 0;

		try {
			Display dis = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int disWidth = dis.getWidth();
			for (int i = 0; i < DEVICE_SCREEN_VALUE.length; i++) {
				distance = Math.abs(DEVICE_SCREEN_VALUE[i] - disWidth);
				// Strict comparison keeps the smaller width on a tie: 900 is 180 from both 720 and
				// 1080 and yields 720, while 1200 gives distances 720, 480, 120, 240 and yields
				// 1080.
				if (min > distance) {
					min = distance;
					near = DEVICE_SCREEN_VALUE[i];
				}
			}

			if (near == -1) {
				near = DEVICE_SCREEN_VALUE[0];
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

		// Stays -1 only if reading the display throws.
		return near;
	}
	
	public static void makeFolderForStickerData() {
		try {
			//hidden dir
			String pathMain = PhotoReviewConfig.getSharedPhotoReviewDir() + "/.Hybrid11st";
			File pFileMain = new File(pathMain);
			if (!pFileMain.exists()) {
				pFileMain.mkdir();
			}
			
			// The parent is created first because mkdir makes one level only; without it this
			// folder could not be created.
			String path = PhotoReviewConfig.getSharedPhotoReviewDir() + "/.Hybrid11st/pr_sticker"; 
			File pFile = new File(path);
			if (!pFile.exists()) {
				pFile.mkdir();
			}
		} catch (Exception e) { 
			Trace.e(TAG, e); 
		}
	}

	/**
	 * Same path makeFolderForStickerData creates, with a trailing slash so file names can be
	 * appended directly.
	 */
	public static String getFolderForStickerData() {
		//저장된 스티커 정보 영역
		return PhotoReviewConfig.getSharedPhotoReviewDir() + "/.Hybrid11st/pr_sticker/";
	}

	public static boolean isTablet(Context context) {
		boolean retVal = false;
		int xlargeBit = Configuration.SCREENLAYOUT_SIZE_XLARGE;
		
		try {
			Configuration config = context.getResources().getConfiguration();
			// True when the layout bits include the extra-large size flag; a matching device or
			// model string below forces true as well.
			retVal = ((config.screenLayout & xlargeBit) == xlargeBit);
			
			if (Build.DEVICE.contains("SHW-M180") || Build.MODEL.contains("SHW-M180")) {
				retVal = true;
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
		
		return retVal;
	}

	public static String makeFilePath() {
		// Second-resolution timestamp in the default locale, so two calls within the same second
		// return the same path.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return PhotoReviewConfig.getPictureDir() + timeStamp + ".jpg";
	}

	public static void galleryRefresh(Context context, Uri contentUri) {
		try {
			// Asks the media scanner to index the file so it shows up in gallery apps.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

	public static Bitmap getResizedBitmap(Activity activity, String filePath) {
		Bitmap bitmap = null;
		try {
			// 화면 가로 크기의 정사각형을 기준으로 축소
			Display display = activity.getWindowManager().getDefaultDisplay();
			int targetW = display.getWidth();
			int targetH = targetW;

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// This first decode reads only the dimensions and allocates no pixels.
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, bmOptions);
			int photoW = bmOptions.outWidth;
			int photoH = bmOptions.outHeight;

			// Integer ratio against a screen-wide square: a 4000x3000 photo on a 1080-wide screen
			// gives max(3, 2) = 3; a photo smaller than the screen gives 0, which the decoder
			// treats as 1, and the decoder uses a power of two at or below the ratio.
			int scaleFactor = Math.max(photoW / targetW, photoH / targetH);

			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = scaleFactor;
			bmOptions.inPurgeable = true;

			bitmap = BitmapFactory.decodeFile(filePath, bmOptions);
			// Rotation is applied after decoding because the decoder returns pixels in stored
			// order; null comes back if either step throws.
			bitmap = convertRotatedBitmap(bitmap, getExifOrientation(filePath));
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

		return bitmap;
	}

	public static int getDeviceDensity(Context context) {
		int density = 1;
		try {
			int dpi = context.getResources().getDisplayMetrics().densityDpi;
			// Buckets: up to 240 gives 0, 241-320 gives 1, 321-480 gives 2, 481-640 gives 3; above
			// 640, or on failure, the starting value 1 is kept.
			if (dpi <= 240) {
				density = 0;
			} else if (dpi <= 320) {
				density = 1;
			} else if (dpi <= 480) {
				density = 2;
			} else if (dpi <= 640) {
				density = 3;
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}

		return density;
	}
}
