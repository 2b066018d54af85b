/*
 * Checks whether image search can run on the device and decodes pictures, from a content URI or
 * from camera bytes, into bitmaps that fit a requested box. Each transform first reads only the
 * picture's bounds, then picks a power-of-two sample size with sampleSize so the decoder skips
 * pixels it does not need. It then decodes the picture and hands it to fit, which turns it and
 * scales it down to the box.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;

public class ImageSearchUtils {

	/** True when the device has a camera to search by image with. */
	public static boolean supportedCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/** True when the external storage that keeps the search history is mounted. */
	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The picture at uri, decoded to fit within width x height. */
	public static Bitmap transform(Context context, Uri uri, int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		try {
			return fit(BitmapFactory.decodeStream(in, null, options), width, height, 0);
		} finally {
			in.close();
		}
	}

	/** The camera's picture, turned by degree and decoded to fit within width x height. */
	public static Bitmap transform(byte[] data, int width, int height, int degree) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// The bytes decode unturned, so for a quarter turn (90 or 270) the box is swapped before
		// the sample is chosen, and fit compares against the turned size.
		options.inSampleSize = sampleSize(options, degree % 180 == 0 ? width : height, degree % 180 == 0 ? height : width);
		options.inJustDecodeBounds = false;
		return fit(BitmapFactory.decodeByteArray(data, 0, data.length, options), width, height, degree);
	}

	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		// Doubles the sample while the halved picture still covers the box: 4000x3000 into
		// 1000x750 passes at 2 and at 4 (1000x750 still fits), fails at 8, and gives 4; the result
		// is at least 1.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap fit(Bitmap bmp, int width, int height, int degree) {
		if (bmp == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		int w = degree % 180 == 0 ? bmp.getWidth() : bmp.getHeight();
		int h = degree % 180 == 0 ? bmp.getHeight() : bmp.getWidth();
		// Capped at 1, so a picture smaller than the box is never enlarged; w and h are the sizes
		// after turning.
		float scale = Math.min(1f, Math.min((float) width / w, (float) height / h));
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		// createBitmap may return the source itself when nothing changes, and the source is
		// recycled only when a new bitmap replaced it.
		if (result != bmp) {
			bmp.recycle();
		}
		return result;
	}
}
