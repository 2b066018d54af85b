package com.skplanet.renvadex.global.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue and image loader. Images are kept in a memory cache limited to the
 * byte size given at initialize.
 */
public class VolleyInstance {
	private static VolleyInstance instance;

	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;
	private final BitmapCache bitmapCache;
	private final RetryPolicy policy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4, 1,
			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

	private VolleyInstance(Context context, int cacheSize) {
		requestQueue = Volley.newRequestQueue(context);
		bitmapCache = new BitmapCache(cacheSize);
		imageLoader = new ImageLoader(requestQueue, bitmapCache);
	}

	public static synchronized void initialize(Context context, int cacheSize) {
		if (instance == null) {
			instance = new VolleyInstance(context.getApplicationContext(), cacheSize);
		}
	}

	public static VolleyInstance getInstance() {
		if (instance == null) {
			throw new IllegalStateException("VolleyInstance.initialize was not called");
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/** The retry policy of requests that set none of their own. */
	public RetryPolicy getPolicy() {
		return policy;
	}

	/**
	 * Frees the memory of the images not on screen when the app leaves the foreground or runs low
	 * on memory: the cache keeps its most recent half.
	 */
	public void trimToSize(Context context) {
		bitmapCache.trimToSize(bitmapCache.maxSize() / 2);
	}

	private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
		BitmapCache(int maxBytes) {
			super(Math.max(1, maxBytes));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
