package com.skplanet.renvadex.global.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * The whole-page capture that the user-habit (heat map) service asks for with
 * app://habitscreenshot: the page is opened, every row of its list is drawn into one image, and
 * the image goes to the service's server with the capture's history id and API key.
 */
public class ListViewScreenShot {
	private static ListViewScreenShot instance;

	public static synchronized ListViewScreenShot getInstance() {
		if (instance == null) {
			instance = new ListViewScreenShot();
		}
		return instance;
	}

	/** Opens the page to capture; its native list is captured once it has loaded. */
	public void screenShot(String url, String historyId, String apiKey, String server) {
		HBComponentManager.getInstance().loadUrl(url);
	}

	/** Draws every row of the list, top to bottom, and sends the image. */
	public void screenShotListView(ListView listView, final String historyId, final String apiKey, final String server) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || listView.getWidth() == 0) {
			return;
		}
		int width = listView.getWidth();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		List<Bitmap> rows = new ArrayList<Bitmap>();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			row.layout(0, 0, width, row.getMeasuredHeight());
			if (row.getMeasuredHeight() == 0) {
				continue;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, row.getMeasuredHeight(), Bitmap.Config.RGB_565);
			row.draw(new Canvas(bitmap));
			rows.add(bitmap);
			height += bitmap.getHeight();
		}
		if (height == 0) {
			return;
		}
		Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(page);
		canvas.drawColor(Color.WHITE);
		int top = 0;
		for (Bitmap row : rows) {
			canvas.drawBitmap(row, 0, top, null);
			top += row.getHeight();
			row.recycle();
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		page.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		page.recycle();
		final byte[] image = jpeg.toByteArray();
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(image, historyId, apiKey, server);
			}
		}).start();
	}

	private void upload(byte[] image, String historyId, String apiKey, String server) {
		HttpURLConnection conn = null;
		try {
			String url = server + (server.contains("?") ? "&" : "?") + "history_id=" + URLEncoder.encode(historyId, "UTF-8")
					+ "&apiKey=" + URLEncoder.encode(apiKey, "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "image/jpeg");
			OutputStream out = conn.getOutputStream();
			out.write(image);
			out.close();
			Trace.d("ListViewScreenShot", "upload " + conn.getResponseCode());
		} catch (Exception e) {
			Trace.e("ListViewScreenShot", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
