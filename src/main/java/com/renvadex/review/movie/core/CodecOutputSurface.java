package com.renvadex.review.movie.core;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * The surface a decoder renders into; each rendered frame can be read back as a bitmap.
 */
public class CodecOutputSurface {
	private final int width;
	private final int height;
	private final Object frameLock = new Object();
	private boolean frameAvailable;
	private HandlerThread thread;
	private ImageReader reader;
	private Bitmap frame;

	public CodecOutputSurface(int width, int height) {
		this.width = width;
		this.height = height;
		thread = new HandlerThread("CodecOutputSurface");
		thread.start();
		reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
		reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader r) {
				synchronized (frameLock) {
					frameAvailable = true;
					frameLock.notifyAll();
				}
			}
		}, new Handler(thread.getLooper()));
	}

	public Surface getSurface() {
		return reader.getSurface();
	}

	/**
	 * Waits up to 2.5 s for the frame the decoder was just told to render.
	 */
	public void awaitNewImage() {
		synchronized (frameLock) {
			long end = System.currentTimeMillis() + 2500;
			while (!frameAvailable) {
				long wait = end - System.currentTimeMillis();
				if (wait <= 0) {
					throw new RuntimeException("frame wait timed out");
				}
				try {
					frameLock.wait(wait);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			frameAvailable = false;
		}
	}

	/**
	 * Copies the latest frame into the frame bitmap. invert asks for an upright picture, which an
	 * image read back from the reader already is.
	 */
	public void drawImage(boolean invert) {
		Image image = reader.acquireLatestImage();
		if (image == null) {
			return;
		}
		try {
			Image.Plane plane = image.getPlanes()[0];
			ByteBuffer buffer = plane.getBuffer();
			int rowPixels = plane.getRowStride() / plane.getPixelStride();
			Bitmap full = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888);
			full.copyPixelsFromBuffer(buffer);
			frame = Bitmap.createBitmap(full, 0, 0, width, height);
		} finally {
			image.close();
		}
	}

	public Bitmap getFrameBitmap() {
		return frame;
	}

	public void release() {
		reader.close();
		thread.quitSafely();
	}
}
