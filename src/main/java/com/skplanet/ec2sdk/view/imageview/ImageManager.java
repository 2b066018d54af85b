/*
 * Downloads images over HTTP into a "cache" folder under the app's files directory and hands the
 * saved file to waiting TalkPlusImageView targets. One instance is shared through with(), and
 * load() returns a RequestCreator that either shows a cached file or registers a Request keyed by
 * its target view. Only the first request for a URL queues its download task, so targets that ask
 * for the same URL wait on that one download. The task posts to a main-looper handler: on success
 * every target waiting for the URL gets the file path and leaves the map; on failure the URL's
 * entries are dropped. getFilePath calls with(null), so it needs the instance to have been created
 * with a real context first.
 */
package com.skplanet.ec2sdk.view.imageview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.skplanet.ec2sdk.utils.CryptoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageManager {

    /**
     * Volatile so the double-checked locking in with() never hands out a half-built instance.
     */
    private static volatile ImageManager mInstance = null;


    final Context mContext;

    /**
     * One entry per target view, so a later load into the same view replaces its earlier request;
     * several views may share one URL. The download check and the message handler both work on
     * this map.
     */
    final Map<Object, Request> mRequestMap;

    private final BlockingQueue<Runnable> mRequestQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * With core size 0 and an unbounded queue, at most one worker runs, tasks run one at a time in
     * queue order, and an idle worker exits after 60 seconds.
     */
    ThreadPoolExecutor mRequestThreadPool;

    public ImageManager(Context context) {
        mContext = context;
        mRequestMap = new HashMap<>();
        mRequestThreadPool = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, mRequestQueue);

    }


    /**
     * Keys come from RequestCreator.request, which always puts a TalkPlusImageView here.
     */
    void updateImage(Object target, String filePath) {
        if (target != null)
            ((TalkPlusImageView) target).setAnimatedDrawable(filePath);
    }


    /**
     * Bound to the main looper so view updates run on the UI thread; what 1000 is posted by
     * RequestTask after the file is in place, and 1001 when the download fails.
     */
    final Handler mHandle = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    Request.Target target = (Request.Target) msg.obj;
                    updateImage(target.url);
                    break;
                case 1001:
                    Iterator<Request> it = mRequestMap.values().iterator();
                    while (it.hasNext()) {
                        if (it.next().mUrl.equals(msg.obj))
                            it.remove();
                    }
                    break;
            }
        }

    };


    /**
     * Uses an explicit iterator so matching entries can be removed during the walk. The path comes
     * from the request's URL, not from the message's Target.
     */
    private void updateImage(String url) {
        Iterator<Map.Entry<Object, Request>> it = mRequestMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Request> entry = it.next();
            Request request = entry.getValue();
            if (request.mUrl.equals(url)) {
                ImageManager.this.updateImage(entry.getKey(), getFilePath(request.mUrl));
                it.remove();
            }
        }
    }

    /**
     * The first call fixes the context. Later calls ignore their argument, so with(null) works
     * only after an earlier call made the instance.
     */
    public static ImageManager with(Context context) {
        if (mInstance == null) {
            synchronized (ImageManager.class) {
                if (mInstance == null)
                    mInstance = new ImageManager(context);
            }
        }
        return mInstance;
    }


    public void insertRequest(Object target, Request request) {

        // The check runs before the put. Example: views A and B both load U. A's task is queued,
        // and B finds U already pending and only registers. When U finishes, both are updated.
        if (!isExistRequest(request.mUrl)) {
            mRequestThreadPool.execute(request.mRequestTask);
        }

        mRequestMap.put(target, request);


    }

    private boolean isExistRequest(String url) {


        boolean bExist = false;

        for (Map.Entry<Object, Request> entry : mRequestMap.entrySet()) {

            if (url.equals(entry.getValue().mUrl)) {
                bExist = true;
                break;
            }


        }

        return bExist;
    }

    public RequestCreator load(String url) {
        return new RequestCreator(this, url);
    }


    /**
     * The same layout that RequestTask writes to: files dir, "cache", then the name from
     * getFileName.
     */
    public static String getFilePath(String url) {
        return ImageManager.getDirectory(ImageManager.with(null).mContext) + File.separator + getFileName(url);
    }

    public static String getDirectory(Context context) {
        return context.getFilesDir() + File.separator + "cache";
    }


    /**
     * The same URL always gives the same name, which is how RequestCreator finds a cached file.
     */
    public static String getFileName(String url) {
        return CryptoUtils.getMD5Hash(url);

    }


}
