/*
 * Represents one pending download of a URL for ImageManager. Its RequestTask runs on the manager's
 * single worker thread and streams the HTTP body into a temporary file beside the final cache
 * file. It renames that file into place only after a completeness check, then posts message 1000
 * with a Target. Every other outcome, including I/O errors, ends by posting 1001 with the URL.
 */
package com.skplanet.ec2sdk.view.imageview;

import android.content.Context;
import android.os.Message;

import com.skplanet.ec2sdk.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class Request {

    private ImageManager mImageManager;

    private Context mContext;


    String mUrl;

    RequestTask mRequestTask;


    Request(ImageManager imageManager, String url) {

        mImageManager = imageManager;

        // Taken from the manager so the worker thread can resolve the cache folder without the
        // view.
        mContext = mImageManager.mContext;

        mUrl = url;

        mRequestTask = new RequestTask(mUrl);
    }

    /**
     * Null is skipped for streams that were never opened because an earlier step threw. Close
     * errors are swallowed so the finally block always reaches disconnect.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Carries the URL and final path from the worker thread to the handler in message 1000.
     */
    class Target {

        String url;
        String filePath;

        Target(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }
    }


    class RequestTask implements Runnable {

        String url;

        final int MAX_BUFFER = 4096;

        RequestTask(String url) {
            this.url = url;
        }

        public void run() {


            try {


                String path = ImageManager.getDirectory(mContext);

                String filePath = path + File.separator + ImageManager.getFileName(url);

                // Writing to "<name>_T" means the path RequestCreator.into tests with exists()
                // only appears after the rename, so a partial download is never taken as cached.
                String tempFilePath = filePath + "_T";

                File file = new File(path);
                // If the folder neither exists nor can be created, no connection is made and the
                // task goes straight to the failure message.
                if (file.exists() || file.mkdir()) {

                    URL requestUrl = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();

                    InputStream is = null;
                    FileOutputStream fos = null;
                    BufferedOutputStream bos = null;
                    // getInputStream is inside the try so the finally block disconnects even when
                    // connecting throws.
                    try {
                        is = con.getInputStream();
                        fos = new FileOutputStream(tempFilePath);
                        bos = new BufferedOutputStream(fos);

                        int byteRead = -1;

                        byte[] buffer = new byte[MAX_BUFFER];

                        while ((byteRead = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, byteRead);

                        }

                        bos.flush();

                        // Closed before the check so all buffered bytes are on disk when the file
                        // is measured and renamed.
                        bos.close();
                        fos.close();
                        is.close();
                        // Targets get the file only if both the completeness check and the rename
                        // succeed; otherwise they keep their placeholder.
                        if (FileUtils.isFileDownloadComplete(con, tempFilePath) && FileUtils.renameFile(tempFilePath, filePath)) {
                            if (mImageManager != null) {
                                Target target = new Target(url, filePath);
                                Message msg = Message.obtain(mImageManager.mHandle);
                                msg.what = 1000;
                                msg.obj = target;
                                mImageManager.mHandle.sendMessage(msg);
                            }
                            // Skips the failure message below; the finally block still runs.
                            return;
                        }
                    } finally {
                        closeQuietly(bos);
                        closeQuietly(fos);
                        closeQuietly(is);
                        con.disconnect();
                    }


                }


            } catch (IOException e) {
                // Catches I/O failures, including a malformed URL from new URL; after logging,
                // control falls through to the failure message.
                e.printStackTrace();
            }

            // On a failure the URL's targets are let go, so that a later load downloads it again.
            if (mImageManager != null) {
                mImageManager.mHandle.obtainMessage(1001, url).sendToTarget();
            }


        }
    }


}
