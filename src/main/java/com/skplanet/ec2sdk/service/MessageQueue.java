package com.skplanet.ec2sdk.service;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * you can be provided to send sequential order of messages via socket connection
 *
 */

public class MessageQueue extends Thread {
    private boolean mStop = false;

    /**
     * Static, so the login flag is shared by every MessageQueue instance.
     */
    private static volatile boolean mLoginComplete = false; 
    
    private BlockingQueue<Message> mQueue = null;
    private Handler mHandler = null;

    public MessageQueue(Handler mHandler) {
        mQueue = new LinkedBlockingQueue<Message>();
        setHandler(mHandler);
    }

    /**
     * Until this is true, queued messages stay in the queue and are not forwarded.
     */
    public void setLoginComplete(boolean isComplete) {
       mLoginComplete = isComplete;
    }
    
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * you can be provided to send sequential order of messages via socket connection
     * @param data
     */
    public void addQueue(Message data) {
        mQueue.add(data);
    }

    /**
     * you can control starts for queue thread
     * 채팅 메시지 스레드를 시작한다.
     */
    public void startThread() {
        mStop = false;
        // Thread.start may be called only once per thread object.
        start();
    }

    /**
     * you can control stops for queue thread
     * 강제적으로 채팅 메시지 스레드를 종료한다.
     * (큐에 기존 데이터가 있다면 처리 마친 후 스레드가 종료한다.)
     */
    public void stopThread() {
        mStop = true;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(100);
                // A stop takes effect only once the queue is empty, and draining needs
                // mLoginComplete. Without login, a non-empty queue keeps the thread alive.
                if (mStop && mQueue.size() == 0) break;
                if(mLoginComplete) {
                    Message data = mQueue.poll();
                    /**
                     * queued messages are forwarded to the handler in order once login is complete
                     * 로그인이 완료된 후 큐에 쌓인 메시지를 순서대로 핸들러로 전달한다.
                     */
                    if (data != null)
                        mHandler.sendMessage(data);
                }
            } catch (InterruptedException e) {
                // Interruption is only logged. The loop continues and does not end the thread.
                e.printStackTrace();
            }
        }
        // Sent once, after the thread has stopped and the queue has drained.
        mHandler.sendEmptyMessage(207);
    }
}
