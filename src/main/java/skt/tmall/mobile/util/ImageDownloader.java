package skt.tmall.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches images by URL for the push and ad popups, keeping the recent ones in memory so that a
 * banner fetched ahead (download(url)) shows at once when the popup opens.
 */
public class ImageDownloader {
	/**
	 * NO_ASYNC_TASK fetches on the calling thread; CORRECT fetches in the background and sets the
	 * image only if the view still waits for that URL.
	 */
	public enum Mode {
		NO_ASYNC_TASK, CORRECT
	}

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private Mode mode = Mode.CORRECT;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** Fetches the image into the cache ahead of its use. */
	public void download(final String url) {
		if (url == null || cache.get(url) != null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadBitmap(url);
			}
		}).start();
	}

	public void download(final String url, final ImageView imageView) {
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null || url == null) {
			imageView.setTag(url);
			imageView.setImageBitmap(cached);
			return;
		}
		if (mode == Mode.NO_ASYNC_TASK) {
			imageView.setImageBitmap(downloadBitmap(url));
			return;
		}
		imageView.setTag(url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return downloadBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Blocking fetch; null when the URL cannot be read or is not an image.
	 */
	public Bitmap downloadBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
