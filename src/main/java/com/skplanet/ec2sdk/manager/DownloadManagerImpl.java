/*
 * Downloads the resource at uri into a file on a background AsyncTask and passes the file to an
 * optional DownloadManagerHandler, which may turn it into another object before the result reaches
 * the UI thread. doInBackground takes a cache key as its first argument, picks a disk cache file
 * for it or falls back to a temp file. It skips the download when the static cache already holds a
 * live Bitmap for the uri. The static cache and requestHandlers map are shared by every task:
 * clearHandler cancels the tasks registered there and clearCache empties the cache.
 */
package com.skplanet.ec2sdk.manager;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.skplanet.ec2sdk.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

public class DownloadManagerImpl extends AsyncTask<String, Void, Object> {

    interface Cache {
        Bitmap get(String key);

        void clear();

        /**
         * Returns null for every key, so with this cache hasCache always answers false.
         */
        public static final Cache NONE = new Cache() {
            public Bitmap get(String key) {
                return null;
            }

            public void clear() {
                // nothing
            }
        };
    }

    protected String uri;
    protected DownloadManager.DownloadManagerHandler handler;
    protected static Cache cache;
    protected Boolean noCache;
    protected static Map<Object, DownloadManagerImpl> requestHandlers;

    @Override
    protected void onPreExecute() {
        if (handler != null) {
            handler.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        if (handler != null) handler.onPostExecute(o, this);
    }

    /**
     * Without a handler the task's result is the file itself, or null when nothing was downloaded.
     */
    private Object doInBackgroundExecute(File file, String cacheKey) {
        if (handler != null) {
            return handler.doInBackground(file, cacheKey);
        }
        return file;
    }

    @Override
    protected Object doInBackground(String... args) {

        // With no argument the key stays empty and is still passed to FileUtils.getDiskCacheFile
        // and to the handler.
        String cacheKey = "";
        if (args.length >= 1) {
            cacheKey = args[0];
        }

        File file = null;

        // On a cache hit no download happens and the handler receives a null file with the key.
        if (!hasCache(uri)) {
            try {
                file = FileUtils.getDiskCacheFile(cacheKey);

                if (file == null) {
                    file = File.createTempFile("talkplus", ".tmp");
                }

                // An existing file is deleted so the copy starts from an empty file; if deletion
                // fails the task returns null without calling the handler.
                if (file.exists()) {
                    if (!file.delete()) return null;
                }

                URL url = new URL(uri);
                InputStream in = new BufferedInputStream(url.openStream());
                try {
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        // Copies in chunks of 102400 bytes until read returns -1.
                        byte data[] = new byte[1024 * 100];
                        int count;
                        while ((count = in.read(data, 0, data.length)) >= 0) {
                            out.write(data, 0, count);
                        }

                        out.flush();
                    } finally {
                        // The output stream is closed before the input stream, and each is closed
                        // even if the copy throws.
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // The partial file is deleted but the same File object is still passed to the
                // handler, which must check that it exists.
                file = closeFile(file);
            } catch (OutOfMemoryError e) {
                // Running out of memory also empties the shared Bitmap cache before the handler
                // runs.
                file = closeFile(file);
                clearCache();
            }

        }

        return doInBackgroundExecute(file, cacheKey);
    }


    private File closeFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }

        return file;
    }


    static void clearHandler() {
        if (requestHandlers != null) {
            for (DownloadManagerImpl imageHandler : requestHandlers.values()) {
                imageHandler.cancel(true);
            }
            requestHandlers.clear();
        }
    }

    public static void clearCache() {
        if (cache != null) {
            cache.clear();
        }
        // Asks the VM to collect now that the cached Bitmaps are no longer referenced by the
        // cache.
        System.gc();
    }

    Boolean hasCache(String uri) {
        // noCache forces a download regardless of what the cache holds.
        if (this.noCache) return false;
        if (cache.get(uri) != null && !cache.get(uri).isRecycled()) {
            return true;
        }
        return false;
    }

}
