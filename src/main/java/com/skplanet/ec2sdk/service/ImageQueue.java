package com.skplanet.ec2sdk.service;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.SyncHttpClient;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.manager.FileUploadManager;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * you can be provided to send sequential order of image files via http client
 *
 */

public class ImageQueue extends Thread {
    private boolean mStop = false;
    private BlockingQueue<Message> mQueue = null;
    /**
     * run keeps looping while this holds entries. remove() takes them out by tag.
     */
    private BlockingQueue<HTTP_CLIENT> mClient = null;
    private Handler mHandler = null;

    ImageQueue(Handler handler) {
        mQueue = new LinkedBlockingQueue<Message>();
        mClient = new LinkedBlockingQueue<HTTP_CLIENT>();
        mHandler = handler;
    }

    /**
     * you can be provided to send sequential order of image files via http client
     * 소켓 이미지 업로드 시 http 클라이언트를 이용하기 때문에 채팅 메시지 순서가 바뀌지 않도록 메시지를 큐에 넣어 순차적으로 처리한다.
     * @param data
     */
    void addQueue(Message data) {
        // The queue is unbounded, so add never blocks and never rejects.
        mQueue.add(data);
    }

    /**
     * you can control starts for Image Queue Thread
     */
    void startThread() {
        mStop = false;
        // Thread.start throws if called twice, so a stopped ImageQueue cannot be restarted; create
        // a new one.
        start();
    }

    /**
     * you can control stops for Image Queue Thread
     */
    void stopThread() {
        mStop = true;
    }

    @Override
    public void run() {
        // The outer loop exists only to re-enter the work loop after an interruption.
        while (true) {
            try {
                // keeps running until stopped and both queues are drained
                while (!mStop || mQueue.size() != 0 || mClient.size() != 0) {
                    // Polling every 100 ms instead of blocking on take lets a stop request be
                    // noticed. At most about ten messages per second are handled.
                    Thread.sleep(100);
                    Message data = mQueue.poll();
                    if (data != null) {
                        // 101 uploads and 102 cancels. Any other what value is dropped silently.
                        switch (data.what) {
                            case 101:
                                sendFile(data);
                                break;

                            case 102:
                                cancelFile(data);
                                break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
            // Sent once, after a stop request and with both queues empty.
            mHandler.sendEmptyMessage(208);
            return;
        }
    }

    private class HTTP_CLIENT {
        String tag;
        SyncHttpClient httpClient;
    }

    private void remove(String uuid, boolean isKill) {
        Iterator<HTTP_CLIENT> it = mClient.iterator();
        while (it.hasNext()) {
            HTTP_CLIENT http = it.next();
            if (http.tag.equals(uuid)) {
                // Only in-flight requests of the first matching client are cancelled, and only
                // when isKill is true. An upload sent through FileUploadManager has no client
                // here; taking its entry out is what drops its result.
                if (isKill && http.httpClient != null)
                    http.httpClient.cancelAllRequests(true);
                mClient.remove(http);
                break;
            }
        }
    }

    /**
     * cancel file upload image file, send msg, etc...
     * 채팅 이미지 전송 및 기타 다른 데이터 전송 중 취소 요청 시
     * 실제 값을 요청한 http client 를 통한 데이터 전송을 취소한다.
     * @param msg
     */
    private void cancelFile(Message msg) {
        String sUuid;
        // msg.obj must be a JSONObject, or the cast throws. Null or a missing "uuid" silently
        // ignores the request.
        JSONObject uuid = (JSONObject) msg.obj;
        if (uuid != null) {
            try {
                sUuid = uuid.getString("uuid");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            return;
        }
        remove(sUuid, true);
    }

    private void sendFile(Message msg) {
        String filename;
        String uuid;
        JSONObject jData = (JSONObject) msg.obj;
        /**
         * upload chat image file
         * 소켓 채팅의 파일 전송 시 이미지를 업로드 하고 url 주소를 응답 받는다.
         *
         */
        if (jData != null) {
            try {
                filename = jData.getString("filename");
                uuid = jData.getString("uuid");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            return;
        }
        // This mutates msg.obj, so every JSON later stored or forwarded lacks the local filename.
        jData.remove("filename");
        final HTTP_CLIENT http = new HTTP_CLIENT();
        http.tag = uuid;
        mClient.add(http);
        // All three callbacks read and mutate the same msg.obj, so progress, success and error
        // reports share one JSONObject.
        FileUploadManager.getInstance().upload("I", "image/jpeg", "jpg", filename, new FileUploadManager.FileUploadCallback() {
            @Override
            public void onSuccess(String s, String s1) {
                // A cancel took the entry out, so the image of a cancelled upload is not sent.
                if (!mClient.contains(http))
                    return;
                String uuid = null;
                JSONObject jData = (JSONObject) msg.obj;
                try {
                    jData.put("content", Chat.getContent(MessageType.IMAGE));
                    uuid = jData.getString("uuid");
                    /**
                     * Once the image upload has been successfully completed, you must change the image data
                     * to the upload url return value.
                     * 기존의 심플 로컬 이미지 값을 url 주소값으로 변경해 최종 소켓 서버 채팅 메시지 형태로 포멧한다.
                     */
                    if (jData.has("etc")) {
                        JSONObject obj = jData.getJSONObject("etc");
                        obj.put("src", s);
                        obj.put("thumb", s1);
                    }
                    /**
                     * If you receive a successful notification about image upload,
                     * the stored chat message in the local db is updated and the handler is notified.
                     *
                     * 이미지 업로드에 성공적으로 완료되었다는 통보를 수신하면 local db 에 저장되어 있는
                     * 채팅 메시지를 업데이트 하고 핸들러로 통보한다.
                     */
                    Chat chat = new Chat();
                    // The DB row is updated only if parsing succeeds, but the handler is notified
                    // either way.
                    if (chat.parse(jData)) {
                        DBManager.getInstance(Conf.getMainContext()).updateChatMessage(chat, Conf.getUserID());
                    }
                    Message message = mHandler.obtainMessage();
                    // Success (101) carries the JSONObject itself. Progress (103) and error (104)
                    // carry its string form.
                    message.what = 101;
                    message.obj = jData;
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSON failure, in which case uuid may still be null.
                remove(uuid, false);
            }

            @Override
            public void onProgress(int i) {
                JSONObject jData = (JSONObject) msg.obj;
                String uuid = null;
                try {
                    uuid = jData.getString("uuid");
                    jData.put("progress", i);
                    jData.put("uuid", uuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = mHandler.obtainMessage();
                message.what = 103;
                // toString takes a snapshot, so later changes to jData do not alter a progress
                // message already sent.
                message.obj = jData.toString();
                mHandler.sendMessage(message);
            }

            @Override
            public void onError() {
                String uuid = null;
                JSONObject jData = (JSONObject) msg.obj;
                try {
                    uuid = jData.getString("uuid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = mHandler.obtainMessage();
                message.what = 104;
                message.obj = jData.toString();
                mHandler.sendMessage(message);
                remove(uuid, false);
            }
        });
    }
}
