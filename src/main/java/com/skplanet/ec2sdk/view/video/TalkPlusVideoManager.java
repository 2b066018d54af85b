/*
 * Keeps one process-wide MediaPlayer behind a lazily created singleton and passes the player's
 * callbacks on to optional listeners set by package code. Every player that openVideo prepares
 * gets the same six adapter fields. Each adapter reads its listener field only when the event
 * fires, so the set and remove methods take effect without reopening the video. init releases any
 * current player and opens a new one for the Uri, while getMediaPlayer opens a video only when no
 * player exists yet.
 */
package com.skplanet.ec2sdk.view.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class TalkPlusVideoManager {
	private Context mContext;
	/**
	 * Zero until a player is first opened. After that it holds that player's audio session id,
	 * which each later player is given so all of them share one session.
	 */
	private int mAudioSession;
	private MediaPlayer mMediaPlayer;
	
	private OnVideoSizeChangedListener mVideoSizeChangedListener;
	private OnPreparedListener mVideoPreparedListener;
	private OnCompletionListener mVideoCompletionListener;
	private OnInfoListener mVideoInfoListener;
	private OnErrorListener mVideoErrorListener;
	private OnBufferingUpdateListener mVideoBufferListener;
	
	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if(mVideoSizeChangedListener != null){
				mVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
			}
		}
	};
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if(mVideoPreparedListener != null){
				mVideoPreparedListener.onPrepared(mp);
			}
		}
	};
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(mVideoCompletionListener != null){
				mVideoCompletionListener.onCompletion(mp);
			}
		}
	};
	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
			if(mVideoInfoListener != null){
				mVideoInfoListener.onInfo(mp, arg1, arg2);				
			}
			return true;
		}
	};
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			if(mVideoErrorListener != null){
				mVideoErrorListener.onError(mp, framework_err, impl_err);
			}
			// Returning true tells MediaPlayer the error was handled, so MediaPlayer does not also
			// call the completion listener for this error.
			return true;
		}
	};
	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if(mVideoBufferListener != null){
				mVideoBufferListener.onBufferingUpdate(mp, percent);
			}
		}
	};
	
	private static volatile TalkPlusVideoManager mInstance = null;
	public static TalkPlusVideoManager getInstance(Context context)
	{
		// Double-checked locking. The volatile field lets this unlocked check see a fully built
		// instance, and the second check inside the lock stops two threads that both saw null from
		// creating two managers. Only the Context from the first call is kept.
		if (mInstance == null)
        {
            synchronized (TalkPlusVideoManager.class)
            {
                if (mInstance == null)
                    mInstance = new TalkPlusVideoManager(context);
            }
        }
        return mInstance;
	}
	private TalkPlusVideoManager(Context context){
		mContext = context;
	}
	
	//MediaPlayer 객체를 반환한다. 아직 없으면 비디오를 먼저 연다.
	MediaPlayer getMediaPlayer(Uri uri){
		// If opening fails, the field stays null and null is returned. For example, a null uri
		// with no player returns false from openVideo and creates nothing.
		if(mMediaPlayer == null){
			openVideo(uri);
		}
		return mMediaPlayer;
	}

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener){
		mVideoSizeChangedListener = listener;
	}
	
	void setOnPreparedListener(OnPreparedListener listener){
		mVideoPreparedListener = listener;
	}
	
	void setOnCompletionListener(OnCompletionListener listener){
		mVideoCompletionListener = listener;
	}
	
	void setOnInfoListener(OnInfoListener listener){
		mVideoInfoListener = listener;
	}
	
	void setOnErrorListener(OnErrorListener listener){
		mVideoErrorListener = listener;
	}
	
	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener){
		mVideoBufferListener = listener;
	}
	
	void removeVideoSizeChangedCallback(){
		mVideoSizeChangedListener = null;
	}
	void removeVideoPreparedCallback(){
		mVideoPreparedListener = null;
	}
	void removeCompletionCallback(){
		mVideoCompletionListener = null;
	}
	void removeInfoCallback(){
		mVideoInfoListener = null;
	}
	
	void removeErrorCallback(){
		mVideoErrorListener = null;
	}
	
	void removeBufferCallback(){
		mVideoBufferListener = null;
	}
	
	public boolean init(Uri uri){
		// Because the old player is released first, openVideo always builds a new MediaPlayer here
		// rather than resetting the old one.
		release();
		// True only means prepareAsync was started. Whether preparation worked comes later through
		// the prepared or error listener.
		return openVideo(uri);
	}
	
	public void release(){
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private boolean openVideo(Uri uri){
		// A null uri leaves any existing player untouched.
		if (uri == null ) {
            return false;
        }
        try {
            if(mMediaPlayer == null){
            	mMediaPlayer = new MediaPlayer();
            }
            else{
            	// reset returns a reused player to the idle state, so setDataSource can be called
            	// on it again.
            	mMediaPlayer.reset();
            }
            
            if (mAudioSession != 0) {
            	mMediaPlayer.setAudioSessionId(mAudioSession);
            } else {
            	mAudioSession = mMediaPlayer.getAudioSessionId();
            }
            
            // Listeners are attached before the data source is set and preparation starts, so no
            // early event is missed.
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            
            // The data source must be set before prepareAsync. The player moves from idle to
            // initialized, then to preparing.
            mMediaPlayer.setDataSource(mContext, uri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            
            // Preparation is asynchronous, so this returns before the media is ready.
            mMediaPlayer.prepareAsync();
        } catch (IOException ex) {
        	// The failure goes through the same adapter, so the registered error listener hears
        	// about it. release then leaves mMediaPlayer null. Exceptions other than the two
        	// caught types reach the caller.
        	mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        	release();
            return false;
        } catch (IllegalArgumentException ex) {
        	mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        	release();
            return false;
        }
        return true;
	}
	
	/**
	 * These mirror MediaPlayer's own listener interfaces. The boolean results of onInfo and
	 * onError are not used by the adapters above.
	 */
	static interface OnVideoSizeChangedListener {
	    void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}
	
	static interface OnPreparedListener{
		void onPrepared(MediaPlayer mp);
	}
	
	static interface OnCompletionListener {
	    void onCompletion(MediaPlayer mp);
	}
	
	static interface OnInfoListener {
	    boolean onInfo(MediaPlayer mp, int arg1, int arg2);
	}
	
	static interface OnErrorListener {
	    boolean onError(MediaPlayer mp, int framework_err, int impl_err);
	}
	
	static interface OnBufferingUpdateListener{
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}
}
