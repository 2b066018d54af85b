/*
 * Shows a tall remote image as a column of list cells, each one a horizontal strip decoded on
 * demand. One shared static instance holds all state keyed by URL or by view. startDownload opens
 * the image in a background thread as a BitmapRegionDecoder and records the strip count and the
 * last strip's height. It then runs, on the UI thread, the callbacks that updateListCell
 * registered while waiting. updateListCell sizes each cell and queues a decode through complete.
 * popTask takes queued decodes oldest first, decodes one strip per worker thread and posts the
 * bitmap to the view only if no newer result for that view was registered. reset interrupts
 * downloads, recycles decoders and clears the queues.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class ProductCellSnapshotSmartOption {

	/**
	 * Strip height in screen pixels, set in the constructor from 300 dp.
	 */
	int dp200 = 0;

	/**
	 * Marks URLs whose decoder is not ready yet. The key and the value are both the URL.
	 */
	Map<String, String> downloading = new HashMap<String, String>();
	/**
	 * One thread per URL, kept after success so startDownload never starts a second download for
	 * the same URL until reset.
	 */
	Map<String, Thread> downloadThreads = new HashMap<String, Thread>();
	Map<String, BitmapRegionDecoder> regionDecoders = new HashMap<String, BitmapRegionDecoder>();
	/**
	 * Holds the number of strips per URL, despite its name. cachedLastHeight holds the final
	 * strip's height in screen pixels.
	 */
	Map<String, Integer> cachedHeight = new HashMap<String, Integer>();
	Map<String, Integer> cachedLastHeight = new HashMap<String, Integer>();
	/**
	 * Callbacks waiting for a URL's decoder, one per view, so rebinding a view replaces its
	 * earlier callback.
	 */
	Map<String, Map<View, OnCompleteCallback>> completeCallback = new HashMap<String, Map<View, OnCompleteCallback>>();
	
	/**
	 * Insertion order makes popTask take the oldest view first. Queuing a view again replaces its
	 * task but keeps its place in the order.
	 */
	Map<View, CompleteTask> completeQueue = new LinkedHashMap<View, CompleteTask>();
	/**
	 * The last decode thread started for each view, interrupted when a newer task for that view
	 * starts.
	 */
	Map<View, Thread> completeQueueThread = new HashMap<View, Thread>();
	/**
	 * The newest UI runnable per view. It is written from worker threads and compared on the UI
	 * thread to drop stale results.
	 */
	Map<View, Runnable> completeQueueRunnable = Collections.synchronizedMap(new HashMap<View, Runnable>());
	/**
	 * True while a decode is in flight. It is volatile because worker threads clear it.
	 */
	volatile boolean completeQueueTasking = false;

	/**
	 * Created lazily by getInstance or by updateListCell, and used by the static methods and the
	 * download thread alike.
	 */
	static ProductCellSnapshotSmartOption instance = null;

	/**
	 * Builds the param for updateListCell, where imagePosition is the zero-based strip index.
	 */
	public static JSONObject createDefaultJson(String url, int imagePosition) {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("url", url);
			json.putOpt("imagePosition", imagePosition);
		} catch (Exception e) {
			Trace.e(e);
		}
		return json;
	}

	public static View createListCell(Context context, JSONObject item,
			Object param, CellCreator.OnCellClickListener cellClickListener) {

		View convertView = LayoutInflater.from(context).inflate(
				R.layout.product_cell_snapshot_smart_option, null);

		// The holder starts with item as its data, and updateListCell later replaces that with
		// param.
		CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, item, 0, 0, 0, 0, 0);
		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Needs Intro.instance to exist, because its display metrics convert the dp value.
	 */
	public ProductCellSnapshotSmartOption() {
		dp200 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				300, Intro.instance.getResources().getDisplayMetrics());
	}

	public static ProductCellSnapshotSmartOption getInstance() {
		if (instance == null) {
			instance = new ProductCellSnapshotSmartOption();
		}

		return instance;
	}

	/**
	 * cachedHeight and cachedLastHeight are not cleared, so strip sizes stay known for URLs seen
	 * before. Threads in completeQueueThread are forgotten, not interrupted.
	 */
	public void reset() {
		downloading.clear();

		for (Object key : downloadThreads.keySet().toArray()) {
			downloadThreads.get(key).interrupt();
		}
		downloadThreads.clear();

		for (Object key : regionDecoders.keySet().toArray()) {
			regionDecoders.get(key).recycle();
		}
		regionDecoders.clear();
		completeCallback.clear();
		completeQueue.clear();
		completeQueueThread.clear();
		completeQueueRunnable.clear();
		completeQueueTasking = false;
	}

	/**
	 * Returns the strip count, or null before the first successful download of that URL.
	 */
	public Integer getCachedHeightOfImage(String url){
		return cachedHeight.get(url);
	}
	
	public static interface OnCompleteCallback {
		public void onComplete();
	}

	public static class CompleteTask {
		Context context;
		View convertView;
		String url;
		int imagePosition;
		
		public CompleteTask(Context context, View convertView, String url, int imagePosition){
			this.context = context;
			this.convertView = convertView;
			this.url = url;
			this.imagePosition = imagePosition;
		}
	}
	
	public void startDownload(final String url) {

		// The URL is marked busy before the thread check, so updateListCell will not request it
		// again while the decoder is missing.
		instance.downloading.put(url, url);
		if (instance.downloadThreads.get(url) == null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {

					InputStream in = null;
					try {
						in = new URL(url).openStream();
						BitmapRegionDecoder decoder = BitmapRegionDecoder
								.newInstance(in, true);

						instance.downloading.remove(url);
						instance.regionDecoders.put(url, decoder);

						// whRate maps screen pixels to image pixels. With a 1440 px wide image, a
						// 720 px screen and a 900 px dp200, whRate is 2, so each strip covers 1800
						// image rows.
						float whRate = (float) decoder.getWidth()
								/ (float) FlexScreen.getInstance()
										.getScreenWidth();

						int imageHeight = decoder.getHeight();

						// Continuing that example, a 4000-row image gives 4000 / 1800 = 2.22,
						// which the check below rounds up to 3 strips.
						float fimageCount = (float) imageHeight
								/ ((float) dp200 * whRate);
						int imageCount = (int) fimageCount;
						if (fimageCount > imageCount) {
							imageCount++;
						}

						cachedHeight.put(url, imageCount);

						// Here 4000 % 1800 = 400 image rows, and dividing by whRate stores 200
						// screen pixels as the last strip's height.
						int lastHeight = imageHeight
								% (int) ((float) dp200 * whRate);
						// A height that is an exact multiple gives 0, so the last strip is set to
						// a full strip instead.
						if (lastHeight == 0) {
							lastHeight = (int) ((float) dp200 * whRate);
						}
						cachedLastHeight.put(url, (int) ((float) lastHeight / whRate));

						// On the UI thread, the current ProductFragment is told the URL is ready,
						// then every waiting cell's callback runs once and the list is emptied.
						Intro.instance.runOnUiThread(new Runnable() {
							public void run() {
								try{
									HBComponentManager.NativeStackItem item = HBComponentManager.getInstance().getCurrentNativeViewItem();
									
									if(item.fragment instanceof ProductFragment){
										((ProductFragment)item.fragment).updateSnapshotImageCount(url);
									}
									
									Map<View, OnCompleteCallback> callbackList = instance.completeCallback.get(url);
									if(callbackList != null){
										for(Object key : callbackList.keySet().toArray()){
											callbackList.get(key).onComplete();
										}
										callbackList.clear();
									}
								}catch(Exception e){
									Trace.e("ProductCellSnapshotSmartOption", e);
								}
							}
						});
						
					} catch (Exception e) {
						// A failed download leaves the URL free, so the next bind downloads it again.
						instance.downloading.remove(url);
						instance.downloadThreads.remove(url);
						Trace.e("ProductCellSnapshotSmartOption", e);
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								Trace.e("ProductCellSnapshotSmartOption", e);
							}
						}
					}
				}
			});

			// The entry is kept after a successful download, so this URL is not downloaded again
			// until reset.
			instance.downloadThreads.put(url, t);
			t.start();
		}
	}

	/**
	 * param must be a JSONObject holding url and imagePosition. Work is skipped when the holder's
	 * extraString1 and extraInt1 already match, so rebinding the same strip does nothing.
	 */
	public static void updateListCell(final Context context, JSONObject item,
			Object param, final View convertView, int position, final CellCreator.OnCellClickListener cellClickListener) {
		CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
		holder.position = position;
		JSONObject json = (JSONObject)param; 
		holder.data = json;
		final String url = json.optString("url");
		final int imagePosition = json.optInt("imagePosition");

		if (!url.equals(holder.extraString1) || imagePosition != holder.extraInt1) {

			holder.extraString1 = url;
			holder.extraInt1 = imagePosition;

			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.img);

			if(instance == null){
				instance = new ProductCellSnapshotSmartOption();
			}
			
			// Sizes are known only after a download. Before that, the ImageView keeps whatever
			// height its layout params already had.
			if(instance.cachedHeight.get(url) != null){
				int count = instance.cachedHeight.get(url);
	
				// With 3 strips, positions 0 and 1 get dp200 and position 2 gets the cached
				// last-strip height.
				if( (imagePosition+1) == count && instance.cachedLastHeight.get(url) != null ){
					imageView.getLayoutParams().height = instance.cachedLastHeight.get(url);
				}else{
					imageView.getLayoutParams().height = instance.dp200;
				}
			}
			
			if(imagePosition == 0){
				// Only the first strip of an image reports action code 37.
				cellClickListener.onClick(holder, 37, 0);
			}
			((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.default_image);
			// A download starts only when none is pending and no decoder exists. startDownload
			// also refuses a URL that still has a recorded thread.
			if(instance.downloading.get(url) == null && instance.regionDecoders.get(url) == null){
				instance.startDownload(url);
			}
			
			// With a decoder ready, the strip is queued at once. Otherwise a placeholder shows and
			// a callback keyed by this view waits for the download.
			if(instance.regionDecoders.get(url) != null){
				complete(context, convertView, url, imagePosition);
			}else{
				((ImageView)convertView.findViewById(R.id.img)).setImageResource(R.drawable.default_image);
				Map<View, OnCompleteCallback> callbackList = instance.completeCallback.get(url);
				if(instance.completeCallback.get(url) == null){
					callbackList = new HashMap<View, OnCompleteCallback>();
					instance.completeCallback.put(url, callbackList);
				}
				callbackList.put(convertView, new OnCompleteCallback() {
					@Override
					public void onComplete() {
						try{
							complete(context, convertView, url, imagePosition);
						}catch(Exception e){
							Trace.e("ProductCellSnapshotSmartOption", e);
						}
					}
				});
			}
		}

	}

	/**
	 * Synchronized with popTask, so queue changes from the UI thread and the worker threads do not
	 * interleave.
	 */
	public static synchronized void complete(Context context, View convertView,
			String url, int imagePosition){
		instance.completeQueue.put(convertView, new CompleteTask(context, convertView, url, imagePosition));
		popTask();
	}
	
	public static synchronized void popTask(){
		// While a decode is running, new tasks just wait in the queue. The running worker picks
		// them up when it calls popTask again.
		if(instance.completeQueueTasking == false){
			instance.completeQueueTasking = true;
			
			if(instance.completeQueue.size() > 0){
				Object key = instance.completeQueue.keySet().toArray()[0];
				final CompleteTask task = instance.completeQueue.get(key);
				Thread prevThread = instance.completeQueueThread.get(key);
				
				instance.completeQueue.remove(key);
				
				// A still-running decode for the same view is interrupted. Its result is in any
				// case ignored by the runnable check further down.
				if(prevThread != null && prevThread.isAlive()){
					prevThread.interrupt();
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try{
							Trace.i("ProductCellSnapshotSmartOption", "bitmap time start");
							long timer = System.currentTimeMillis();
							BitmapFactory.Options options = new BitmapFactory.Options();
							// RGB_565 uses two bytes per pixel and no alpha, which halves the
							// memory of the default ARGB_8888 config.
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							
							Rect rect = null;
							BitmapRegionDecoder regionDecoder = instance.regionDecoders.get(task.url);
							float whRate = (float) regionDecoder.getWidth()
									/ (float) FlexScreen.getInstance()
											.getScreenWidth();

							int height = regionDecoder.getHeight();
							
							// The strip spans image rows dp200 * position * whRate to dp200 *
							// (position + 1) * whRate, clipped to the image height. For position 2
							// in the example, 3600 to 5400 is clipped to 3600 to 4000.
							rect = new Rect(0, (int) (instance.dp200 * task.imagePosition * whRate),
									regionDecoder.getWidth(), (int) (instance.dp200 * (task.imagePosition + 1) * whRate));
							
							if (height < rect.bottom) {
								rect.bottom = height;
							}
							
							
							final Bitmap bitmap = regionDecoder.decodeRegion(rect, options);
							long totalTime = System.currentTimeMillis() - timer;
							final Runnable runnable = new Runnable() {
								public void run() {
									try{
										final ImageView iv = (ImageView) task.convertView.findViewById(R.id.img);
										
										// The ImageView's tag keeps the last bitmap that arrived
										// for this view, and it is recycled as soon as the next
										// one arrives.
										Bitmap beforeBitmap = (Bitmap)iv.getTag();
										if(beforeBitmap != null){
											beforeBitmap.recycle();
										}
										iv.setTag(bitmap);
										
										
										// If a newer decode for the same view registered its
										// runnable before this one runs, this bitmap is kept in
										// the tag but not shown.
										if(instance.completeQueueRunnable.get(task.convertView) == this){
											iv.setImageBitmap(bitmap);
										}else{
											Trace.i("ProductCellSnapshotSmartOption", "here");
										}
										
									}catch(Exception e){
										Trace.e("ProductCellSnapshotSmartOption", e);
									}
								}
							};
							
							instance.completeQueueRunnable.put(task.convertView, runnable);
							Intro.instance.runOnUiThread(runnable);
							
							// Clearing the flag and calling popTask from this worker thread starts
							// the next queued decode, which chains the queue one task at a time.
							instance.completeQueueTasking = false;
							popTask();
							Trace.i("ProductCellSnapshotSmartOption", "bitmap time end - "+totalTime);
						}catch(Exception e){
							// After a failure the flag is cleared without taking the next task, so
							// the queue resumes at the next call to complete.
							instance.completeQueueTasking = false;
							Trace.e("ProductCellSnapshotSmartOption", e);
						}
					}
				});
				
				instance.completeQueueThread.put((View)key, t);
				t.start();
			}else{
				// Queue was empty, so the flag set just above is cleared again.
				instance.completeQueueTasking = false;
			}
		}
	}

}
