package com.skplanet.ec2sdk.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The player of the chat's video messages: the platform VideoView with its playback state kept readable
 * (0 idle, 2 prepared, 3 playing, 4 paused, 5 completed), a state to reach once prepared, and a callback told when
 * the view is shown again (1000) or hidden.
 */
public class VideoView extends android.widget.VideoView {

    public interface OnViewStateCallBack {
        void onViewState(int state);
    }

    private int mCurrentState = 0;
    private int mTargetState = 0;
    private OnViewStateCallBack mResumeCallBack;
    private MediaPlayer.OnCompletionListener mCompletionListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCurrentState = 5;
                if (mCompletionListener != null) mCompletionListener.onCompletion(mp);
            }
        });
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mCompletionListener = l;
    }

    public void setResumeCallBack(OnViewStateCallBack callBack) {
        mResumeCallBack = callBack;
    }

    /** The state (3 playing, 4 paused) that playback takes once the video is prepared. */
    public void setState(int state) {
        mTargetState = state;
    }

    public void registerListener() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mCurrentState = 2;
                if (mTargetState == 3) start();
                else if (mTargetState == 4) pause();
            }
        });
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public void start() {
        super.start();
        mCurrentState = 3;
    }

    @Override
    public void pause() {
        super.pause();
        mCurrentState = 4;
    }

    @Override
    public void setVideoURI(android.net.Uri uri) {
        super.setVideoURI(uri);
        mCurrentState = 0;
    }

    /** Drops the current video before another is set. */
    public void release() {
        stopPlayback();
        mCurrentState = 0;
    }

    public void close() {
        stopPlayback();
        mCurrentState = 0;
    }

    public void destroy(boolean isRemoveCallback) {
        close();
        if (isRemoveCallback) {
            mResumeCallBack = null;
            mCompletionListener = null;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mResumeCallBack != null) mResumeCallBack.onViewState(visibility == VISIBLE ? 1000 : visibility);
    }
}
