/*
 * A popup video widget that inflates a layout holding a VideoView and a TalkPlusMediaController,
 * and links the controller to the video view. A short resize animation switches it between full
 * and half size. The first size reported by onSizeChanged counts as full size: min mode halves it
 * and hides the controls, and max mode restores it and shows the controls when the animation ends.
 * Taps expand a minimized popup or toggle the controls. When playback completes, a stored
 * "play_end" event sends its postback JSON through OnVideoEventCallback.
 */
package com.skplanet.ec2sdk.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkPlusVideoView extends LinearLayout {
	VideoView mVideoView;
	TalkPlusMediaController mMediaController;
	Uri mUri;
	Context mContext;
	/**
	 * Starts in max mode, so the first tap toggles the controls instead of expanding.
	 */
	sizeMode mSizeMode = sizeMode.max;
	/**
	 * -1 means not yet measured. onSizeChanged fills each value once.
	 */
	int mInitWidth = -1,mInitHeight = -1;
	OnVideoEventCallback mEventCallBack;
	EventCallbackData mEventCallbackData;
	public enum sizeMode {
		max, min
	}
	public TalkPlusVideoView(Context context) {
		this(context, null);
	}

	public TalkPlusVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public void setOnVideoEventCallback(OnVideoEventCallback callback)
	{
		mEventCallBack = callback;
	}
	
	public void parseCallBackData(JSONObject callback)
	{
		// One holder is reused. reset clears old values, so a missing key leaves null instead of
		// the previous callback's data.
		if(mEventCallbackData == null)
		{
			mEventCallbackData = new EventCallbackData();
		}else{
			mEventCallbackData.reset();
		}
		try {
			// The has checks turn missing keys into null. If "value" is present but not an object,
			// the JSONException is printed, eventType keeps the string already read, and
			// postbackData stays null.
			mEventCallbackData.eventType = callback.has("event") ? callback.getString("event") : null;
			mEventCallbackData.postbackData = callback.has("value") ? callback.getJSONObject("value") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setAutoPlay()
	{
		// 3: playing state
		mVideoView.setState(3);
		mVideoView.registerListener();
		mMediaController.start();
	}
	
	public void setPause()
	{
		mMediaController.setInit(true);
		// 4: paused state
		mVideoView.setState(4);
		mVideoView.registerListener();
	}
	
	public void setPopupSize(sizeMode mode)
	{
		mSizeMode = mode;
		if(mode == sizeMode.max)
		{
			// Animates from the current size back to the first measured size, for example from
			// 300x200 back to 600x400.
			ResizeAnimation AnimationView = new ResizeAnimation(TalkPlusVideoView.this, mInitWidth, mInitHeight);
			AnimationView.setDuration(200);
			AnimationView.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {			
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The controls appear only after the 200 ms expansion has finished.
					mMediaController.show();			
				}
			});
			TalkPlusVideoView.this.setAnimation(AnimationView);	
		}else{
			// Integer halving: a first size of 601x401 gives 300x200. The controls are hidden at
			// once, not after the animation.
			ResizeAnimation AnimationView = new ResizeAnimation(TalkPlusVideoView.this, mInitWidth/2, mInitHeight/2);
			AnimationView.setDuration(200);
			TalkPlusVideoView.this.setAnimation(AnimationView);	
			mMediaController.hide();
		}
	}

	private void initView(){
		LayoutInflater layoutinflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		layoutinflater.inflate(R.layout.tp_videopopup, this);
		mVideoView = (VideoView)findViewById(R.id.videoview);
		mMediaController = (TalkPlusMediaController)findViewById(R.id.media_controller);
		mMediaController.setMediaPlayer(mVideoView);

		setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// In min mode a tap only expands the popup and closes the soft keyboard. It does
				// not toggle the controls.
				if(mSizeMode == sizeMode.min)
				{
					setPopupSize(sizeMode.max);
					DisplayUtils.closeKeyboard(TalkPlusVideoView.this);
				}else{
					// The controls hide only while they are showing and the video is playing.
					// While paused, a tap keeps them visible or shows them.
					if(mMediaController.isShowing() && mVideoView.isPlaying())
					{
						mMediaController.hide();
					}else{
						mMediaController.show();
					}
				}				
			}
		});
		
		mVideoView.setResumeCallBack(new VideoView.OnViewStateCallBack() {
			@Override
			public void onViewState(int state) {
				// 1000: view resumed
				if(state == 1000)
				{
					mMediaController.hide();
				}else{
					mMediaController.show();
				}
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mMediaController.show();
				// The event is sent only when the stored type is exactly "play_end". Other event
				// types do nothing on completion.
				if(mEventCallbackData != null)
				{
					if("play_end".equals(mEventCallbackData.eventType)){
						mEventCallBack.onSendEvent(mEventCallbackData.postbackData);
					}
				}
			}
		});
	}
	
	public void setOnMediaControlerListener(TalkPlusMediaController.OnButtonClickCallBack callBack)
	{
		mMediaController.setButtonClickCallBack(callBack);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Later sizes, including those set by the resize animation, never overwrite the full size
		// that setPopupSize relies on.
		if(mInitWidth < 0)
		{
			mInitWidth = w;
		}
		
		if(mInitHeight < 0)
		{
			mInitHeight = h;
		}
	}
	
	public void init(String url, Boolean seekEnable){
		mUri = Uri.parse(url);
		// The previous stream is released before the new URI is set. seekTo(0) starts playback
		// from the beginning, and the controller is told whether seeking is allowed.
		mVideoView.release();
		mVideoView.setVideoURI(mUri);
		mVideoView.seekTo(0);
		mMediaController.init(seekEnable);
	}

	public void close(){
		mVideoView.close();
	}
	
	public void destroy(boolean isRemoveCallback){
		// The popup is hidden first, then the video view is torn down. The flag is passed on to it
		// unchanged.
		setVisibility(View.GONE);
		mVideoView.destroy(isRemoveCallback);
	}
	
	public boolean isPlaying(){
		return mVideoView.isPlaying();
	}
	
	public TalkPlusMediaController getMediaController(){
		return mMediaController;
	}
	
	private class ResizeAnimation extends Animation
	{
	    final int targetHeight;
	    final int startHeight;
	    final int targetWidth;
	    final int startWidth;
	    View view;

	    ResizeAnimation(View view, int targetWidth, int targetHeight) {
	        this.view = view;
	        this.targetWidth = targetWidth;
	        this.targetHeight = targetHeight;
	        startWidth = view.getWidth();
	        startHeight = view.getHeight();
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        // Linear interpolation: going from 600 to 300, an interpolatedTime of 0.5 gives 450.
	        int newWidth = (int)(startWidth + (targetWidth - startWidth) * interpolatedTime);
	        int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);

	        view.getLayoutParams().width=newWidth;
	        view.getLayoutParams().height=newHeight;
	        // The layout params are changed directly on each frame, and requestLayout applies
	        // them.
	        view.requestLayout();
	    }

	    @Override
	    public void initialize(int width, int height, int parentWidth, int parentHeight) {
	        super.initialize(width, height, parentWidth, parentHeight);
	    }

	    @Override
	    public boolean willChangeBounds() {
	        return true;
	    }         
	}
	public interface OnVideoEventCallback
	{
		void onSendEvent(JSONObject json);
	}
	
	/**
	 * Holds the parsed event type and postback payload. Each is null when its key was absent.
	 */
	class EventCallbackData
	{
		String eventType;
		JSONObject postbackData;
		void reset()
		{
			eventType = null;
			postbackData = null;
		}
	}
}
