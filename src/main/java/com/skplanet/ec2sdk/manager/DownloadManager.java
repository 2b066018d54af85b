/*
 * Public face of DownloadManagerImpl that adds a shutdown step and declares the callback used
 * around each download's background work.
 */
package com.skplanet.ec2sdk.manager;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public class DownloadManager extends DownloadManagerImpl {

    /**
     * Cancels the registered tasks before emptying the shared cache.
     */
    public static void shutdown() {
        DownloadManagerImpl.clearHandler();
        DownloadManagerImpl.clearCache();
    }

    public interface DownloadManagerHandler {

        Object doInBackground(File file, String cacheKey);

        void onPostExecute(Object o, DownloadManagerImpl task);

        /**
         * UI 쓰레드에서 동작. 네트워크 작업 할 수 없다.
         */
        public void onPreExecute();
    }
}
