/*
 * Runs file uploads away from the caller's thread through one shared ThreadPoolExecutor. upload
 * wraps its arguments in a runnable that calls the upload API. The runnable forwards success,
 * progress and error to a FileUploadCallback, dropping the API's state codes.
 */
package com.skplanet.ec2sdk.manager;

import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.api.request.UploadRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileUploadManager {
    private volatile static FileUploadManager mInstance;
    private ThreadPoolExecutor threadPool;
    private final BlockingQueue<Runnable> mWorkerQueue;

    public static FileUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (FileUploadManager.class) {
                if (mInstance == null)
                    mInstance = new FileUploadManager();
            }
        }

        return mInstance;
    }

    private FileUploadManager() {
        mWorkerQueue = new LinkedBlockingQueue<Runnable>();
        // With a core size of 0 and an unbounded queue, the executor starts a thread only when
        // none is running, so uploads queue behind one worker and the maximum of 10 is not
        // reached; the worker ends after 30 idle seconds.
        threadPool = new ThreadPoolExecutor(
                0, // 스레드풀의 기본 스레드 개수
                10, // 스레드풀에 생성될 수 있는 최대 스레드 개수
                30L, // 초과 스레드 (기본 개수를 초과해서 증가한 스레드)가 종료되기 전에 대기하는 최대 시간
                TimeUnit.SECONDS, // keepAliveTime 파라미터에 전달될 값의 시간 단위 SECONDS는 초 단위의 시간을 의미
                mWorkerQueue); // 스레드풀에서 사용할 작업 큐를 지정
    }

    public void upload(String type, String mimeType, String ext, String fileName, FileUploadCallback callback) {
        FileUploadRunnable uploadRunnable = new FileUploadRunnable(type, mimeType, ext, fileName, callback);
        threadPool.execute(uploadRunnable);
    }

    /**
     * Captures one upload's arguments so the request is built on the pool thread.
     */
    private class FileUploadRunnable implements Runnable {
        String type;
        String mimeType;
        String ext;
        String fileName;
        FileUploadCallback callback;

        FileUploadRunnable(String type, String mimeType, String ext, String fileName, FileUploadCallback callback) {
            this.type = type;
            this.mimeType = mimeType;
            this.ext = ext;
            this.fileName = fileName;
            this.callback = callback;
        }

        @Override
        public void run() {
            API api = new API();
            api.upload().info(type, mimeType, ext, fileName, new UploadRequest.UploadRequestCallback() {
                @Override
                public void onSuccess(int state, String publicUrl, String imageUrl) {
                    // The API's state is dropped; publicUrl is passed as staticUrl and imageUrl as
                    // protectUrl.
                    callback.onSuccess(publicUrl, imageUrl);
                }

                @Override
                public void onProgress(int percent) {
                    callback.onProgress(percent);
                }

                @Override
                public void onError(int state) {
                    // The error state is dropped, so callers only learn that the upload failed.
                    callback.onError();
                }
            });
        }
    }

    public interface FileUploadCallback {
        void onSuccess(String staticUrl, String protectUrl);

        void onProgress(int progress);

        void onError();
    }
}
