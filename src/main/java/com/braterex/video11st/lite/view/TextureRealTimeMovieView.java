/*
 * Shows one feed video tile: a thumbnail, a centre play button, a time label, a view count, mute,
 * full-screen and detail buttons and a sliding controller, layered over a TextureView on
 * qualifying devices and a thin TimeBar along the bottom. The integer status passed to
 * updateUIForStatus sets which widgets are visible for each playback state and whether the
 * controller slides up, slides down or moves at once. The PreparedMediaPlayer in mp supplies
 * position and duration. restoreMovie releases it and the Surface, and it runs on detach and from
 * stopMovie. A self-reposting timebarProcess runnable polls the position to fill the bar, reveal
 * video after a reserved position and detect the end of playback. Mute state is static and shared
 * by all instances, and play, detail and full-screen clicks go to registered callbacks or to an
 * external video intent.
 */
package com.braterex.video11st.lite.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.braterex.video11st.lite.MediaPlayer.MediaPlayerPool;
import com.braterex.video11st.lite.MediaPlayer.PreparedMediaPlayer;
import com.braterex.video11st.lite.config.VideoConfig;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.NumberUtil;
import skt.tmall.mobile.util.Trace;

public class TextureRealTimeMovieView extends FrameLayout {

	/**
	 * API 14 이상이고 지원하지 않는 모델이 아니면 true를 반환합니다.
	 */
	private static int statusIsHighPlatform = -1;
	private static final String[] UN_SUPPORT_MODEL = { "IM-A850", "IM-A840", "IM-A830", "IM-A820", "IM-A810", "IM-A800", "IM-T100" };
    public static boolean isHighPlatform() {
    	// The check runs once per process, and later calls only read the cached value. API 14 is
    	// the level where TextureView exists, so devices below it always get 0.
    	if(statusIsHighPlatform == -1) {
    		if(Build.VERSION.SDK_INT >= 14) {
    			statusIsHighPlatform = 1;
    			boolean isUnSupport = false;
    			for(int i = 0;i< UN_SUPPORT_MODEL.length;i++) {
    				// A model counts as unsupported when Build.MODEL contains one of the
    				// listed names as a substring.
    				if(Build.MODEL.contains(UN_SUPPORT_MODEL[i])) {
    					isUnSupport = true;
    					break;
    				}
    			}
    			if(isUnSupport) {
    				statusIsHighPlatform = 0;
    			}
    		} else {
    			statusIsHighPlatform = 0;
    		}
    	}
		return statusIsHighPlatform == 1;
    }
    /**
     * 현재 play되는 view를 기억한다.
     */
    private static TextureRealTimeMovieView activePlayingView = null;
    private String id = "";

    private View convertView;
    private JSONObject jsonData;

    /**
     * Feed에 화면에 있는 아이템 들의 mute 상태
     */
    protected static boolean isMute = false;

	private NetworkImageView thumbnail;
	private ProgressBar indicator;
	private ImageView playBtnCenter;
	/**
	 * Icon resources for the play and sound buttons. States 8 and 9 replace the play icon, and
	 * states 1 and 2 set it back to curResPlay.
	 */
	private int curResPlay = VideoConfig.RES_REALTIME_PLAY_ICON;
	private int curResSoundOn = VideoConfig.RES_REALTIME_SOUND_ON;
	private int curResSoundOff = VideoConfig.RES_REALTIME_SOUND_OFF;
	private TextView progressTime;
	private TextView viewCount;
	private TextView messageText;
	private ImageView muteBtn;
	private ImageView fullBtn;
	private View btGoDetailPage;

    private View realtime_controller;
    private ImageView realtime_muteBtn;
    private ImageView realtime_fullBtn;

	private String path;
	private String fullMovieUrl;
	private TimeBar timeBar;
	private int playTime;
	/**
	 * Stays null when isHighPlatform is false, which is why every visibility change on it is
	 * null-checked.
	 */
	private View textureView = null;
	private Surface surface;
	private PreparedMediaPlayer mp;
	/**
	 * Last positive position in ms seen by getCurrentPosition. It keeps its value after the player
	 * is released.
	 */
	private int lastPosition = 0;

	/**
	 * Starts at 2 (STOPED). A first updateUIForStatus(2, …) therefore returns early and leaves the
	 * inflated layout's own visibilities in place.
	 */
	private int status = 2;
	private int reserveStatus = 2;
	/**
	 * Changes only together with status inside updateUIForStatus, so it is not refreshed when the
	 * status repeats.
	 */
	int userInteractionStatus = 5;
	boolean isFullScreenMode = true;

	private Context mContext;

	int intViewCount = 0;
	TextureRealTimeMovieViewCallback callback;

	int determinedWidth = 0;
	int determinedHeight = 0;
	int determinedTextureViewRatioWidth = 0;
	int determinedTextureViewRatioHeight = 0;

	protected boolean surfaceAvailAbleWaiting = false;
	boolean timeBarIng = false;
	/**
	 * Position in ms after which timebarProcess switches the UI to PLAYING. -1 means no switch is
	 * pending.
	 */
	long reservingShowUpPosition = -1;;

    public TextureRealTimeMovieView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TextureRealTimeMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TextureRealTimeMovieView(Context context, AttributeSet attrs,
                             int defStyle) {
       super(context, attrs, defStyle);
       mContext = context;
       init();
    }

    /**
     * Maps the status codes to labels for trace output. Any code outside 1–9 yields an empty
     * string.
     */
    public String getStatusString() {
    	String result = "";
    	switch(status) {
    	case 2 :
    		result = "STOPED";
    		break;
    	case 1 :
    		result = "PAUSED";
    		break;
    	case 5 :
    		result = "PLAYING";
    		break;
    	case 6 :
    		result = "ERROR";
    		break;
    	case 3 :
    		result = "PREPARING";
    		break;
    	case 4 :
    		result = "PREPARED";
    		break;
    	case 7 :
    		result = "PREPARING_QUITE";
    		break;
    	case 8 :
    		result = "STOPED_REWIND";
    		break;
    	case 9 :
    		result = "STOPED_FULL";
    		break;
    	}
    	return result;
    }
    public int getStatus() {
    	return this.status;
    }
    /**
     * 유저가 Play키를 누른 상태를 알린다.
     */
    public int getUserInteractionStatus() {
    	return userInteractionStatus;
    }

    /**
     * Applies one of nine states to the widgets. For example, 5 hides the thumbnail, shows the
     * texture and starts the controller's up-then-down slide, while 2 shows the thumbnail and the
     * detail button. An unknown code changes only the mute icons.
     */
    public void updateUIForStatus(int status, int userInteractionStatus) {
    	// When the status is unchanged, userInteractionStatus is not stored and updateMuteBtn is
    	// not called.
    	if(this.status == status) {
    		return;
    	}
    	this.status = status;
		Trace.i("TextureRealTimeMovieView " + id, "status = " + getStatusString());
		this.userInteractionStatus = userInteractionStatus;
    	switch(status) {
	    	// PAUSED keeps the last video frame visible, because the texture is shown and the
	    	// thumbnail hidden.
	    	case 1 :
	    		setPlayButtonVisible(true);

	    		indicator.setVisibility(View.INVISIBLE);
	    		thumbnail.setVisibility(View.INVISIBLE);

	    		playBtnCenter.setImageResource(curResPlay);

	    		progressTime.setVisibility(View.VISIBLE);
	    		messageText.setVisibility(View.INVISIBLE);
	    		muteBtn.setVisibility(View.VISIBLE);
	    		
	    		btGoDetailPage.setVisibility(View.GONE);
	    		
	    		if(textureView != null) textureView.setVisibility(View.VISIBLE);

		        showPlayTime();
		        stopTimeBarSync();
		        // Sets the controller's margin at once, with no delay, and schedules no later
		        // slide down.
		        controllerUp(false, false);
	    		break;
	    	// Only STOPED shows the detail-page button. Every other case sets it to GONE.
	    	case 2 :
	    		setPlayButtonVisible(true);

	    		indicator.setVisibility(View.INVISIBLE);
	    		thumbnail.setVisibility(View.VISIBLE);

	    		playBtnCenter.setImageResource(curResPlay);

	    		progressTime.setVisibility(View.VISIBLE);
	    		messageText.setVisibility(View.INVISIBLE);
	    		muteBtn.setVisibility(View.VISIBLE);
	    		
	    		btGoDetailPage.setVisibility(View.VISIBLE);
	    		
	    		if(textureView != null) textureView.setVisibility(View.INVISIBLE);

	    		showPlayTime();
		        stopTimeBarSync();
		        // Animated raise with no follow-up, so the controller stays up while stopped.
		        controllerUp();
		        
	    		break;
	    	// Both preparing states hide the play button and show the spinner. Neither changes the
	    	// play icon, so the previous icon remains for the next state that shows it.
	    	case 3 :
	    		setPlayButtonVisible(false);

	    		indicator.setVisibility(View.VISIBLE);
	    		thumbnail.setVisibility(View.INVISIBLE);

	    		progressTime.setVisibility(View.VISIBLE);
	    		messageText.setVisibility(View.INVISIBLE);
	    		muteBtn.setVisibility(View.VISIBLE);
	    		
	    		btGoDetailPage.setVisibility(View.GONE);

	    		if(textureView != null) textureView.setVisibility(View.INVISIBLE);

	    		stopTimeBarSync();
	    		break;
	    	case 4 :
	    		setPlayButtonVisible(false);
	    		indicator.setVisibility(View.VISIBLE);
	    		thumbnail.setVisibility(View.VISIBLE);

	    		progressTime.setVisibility(View.VISIBLE);
	    		messageText.setVisibility(View.INVISIBLE);
	    		muteBtn.setVisibility(View.VISIBLE);
	    		
	    		btGoDetailPage.setVisibility(View.GONE);
	    		
	    		if(textureView != null) textureView.setVisibility(View.INVISIBLE);
	    		stopTimeBarSync();
	    		break;
	    	// controllerUp(true, true) waits 1 s, slides the controller up over 300 ms, then calls
	    	// controllerDown, which waits 3 s more before sliding it off. Case 5 does not stop the
	    	// time bar sync, unlike most other cases.
	    	case 5 :
	    		setPlayButtonVisible(false);

	    		indicator.setVisibility(View.INVISIBLE);
	    		thumbnail.setVisibility(View.INVISIBLE);

	    		progressTime.setVisibility(View.VISIBLE);
	    		messageText.setVisibility(View.INVISIBLE);
	    		muteBtn.setVisibility(View.VISIBLE);
	    		
	    		btGoDetailPage.setVisibility(View.GONE);
	    		
	    		if(textureView != null) textureView.setVisibility(View.VISIBLE);

	    		controllerUp(true, true);
	    		break;
	    	// ERROR is the only state that shows messageText.
	    	case 6 :
	    		setPlayButtonVisible(false);

	    		indicator.setVisibility(View.INVISIBLE);
	    		thumbnail.setVisibility(View.VISIBLE);

	    		progressTime.setVisibility(View.VISIBLE);
	    		messageText.setVisibility(View.VISIBLE);
	    		muteBtn.setVisibility(View.VISIBLE);
	    		
	    		btGoDetailPage.setVisibility(View.GONE);
	    		
	    		if(textureView != null) textureView.setVisibility(View.INVISIBLE);

	    		stopTimeBarSync();
	    		showPlayTime();
	    		break;
	    	case 7 :
	    		setPlayButtonVisible(true);
	    		indicator.setVisibility(View.INVISIBLE);
	    		thumbnail.setVisibility(View.VISIBLE);

	    		progressTime.setVisibility(View.VISIBLE);
	    		messageText.setVisibility(View.INVISIBLE);
	    		muteBtn.setVisibility(View.VISIBLE);
	    		
	    		btGoDetailPage.setVisibility(View.GONE);
	    		
	    		if(textureView != null) textureView.setVisibility(View.INVISIBLE);

		        showPlayTime();
		        stopTimeBarSync();
	    		break;
	    	// States 8 and 9 show the play button with the rewind or full-screen icon in place of
	    	// the play icon.
	    	case 8 :
	    		setPlayButtonVisible(true);

	    		indicator.setVisibility(View.INVISIBLE);
	    		thumbnail.setVisibility(View.VISIBLE);

	    		playBtnCenter.setImageResource(VideoConfig.RES_REWIND_ICON);

	    		progressTime.setVisibility(View.VISIBLE);
	    		messageText.setVisibility(View.INVISIBLE);
	    		muteBtn.setVisibility(View.VISIBLE);
	    		
	    		btGoDetailPage.setVisibility(View.GONE);
	    		
	    		if(textureView != null) textureView.setVisibility(View.INVISIBLE);

	    		showPlayTime();
		        stopTimeBarSync();
		        controllerUp();
		        
	    		break;
	    	case 9 :
	    		setPlayButtonVisible(true);

	    		indicator.setVisibility(View.INVISIBLE);
	    		thumbnail.setVisibility(View.VISIBLE);

	    		playBtnCenter.setImageResource(VideoConfig.RES_FULL_ICON);

	    		progressTime.setVisibility(View.VISIBLE);
	    		messageText.setVisibility(View.INVISIBLE);
	    		muteBtn.setVisibility(View.VISIBLE);
	    		
	    		btGoDetailPage.setVisibility(View.GONE);
	    		
	    		if(textureView != null) textureView.setVisibility(View.INVISIBLE);

	    		showPlayTime();
	    		stopTimeBarSync();
	    		controllerUp();
	    		
	    		break;
    	}
    	// Runs on every real state change, so a mute toggle made through the static setMute also
    	// reaches this view's icons on its next state change.
    	updateMuteBtn();
    }

    public void setViewCountVisible(boolean isOn) {
    	if(isOn) {
    		viewCount.setVisibility(View.VISIBLE);
    	}else {
    		viewCount.setVisibility(View.INVISIBLE);
    	}
    }
    private void setViewCountText(String text) {
    	viewCount.setText(text);
    }
    /**
     * parseInt runs first, so a non-numeric value throws before the label changes. The exception
     * is only logged, and the label and intViewCount keep their previous values.
     */
    public void setViewCount(String viewCount) {
    	try {
    		intViewCount = Integer.parseInt(viewCount);
		     	String txt = NumberUtil.commaInEvery3Digit(viewCount);
 		    setViewCountText(txt + " views");
	    } catch (Exception e) {
	    	Trace.e("TextureRealTimeMovieView", e);
		}
    }
    /**
     * 풀 무비 URL이 있으면 이것을 재생한다.
     */
    public void setFullMovieUrl(String fullMovieUrl) {
    	this.fullMovieUrl = fullMovieUrl;
    }
    /**
     * Builds the widget tree once per instance. The inflated controls come first, then the
     * TimeBar, which starts invisible, then on qualifying devices a TextureView. The bottom bar
     * height is sized from the screen, and path starts empty.
     */
    @SuppressLint("NewApi")
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View controls = inflater.inflate(R.layout.view_realtime_movie,null);
		addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

		thumbnail = (NetworkImageView) findViewById(R.id.thumbnail);
		indicator = (ProgressBar) findViewById(R.id.m_indicator);
		playBtnCenter = (ImageView) findViewById(R.id.playBtnCenter);
		playBtnCenter.setOnClickListener(onClickPlayBtn);

		progressTime = (TextView) findViewById(R.id.progressTime);
		progressTime.setText("00:00");

		viewCount = (TextView) findViewById(R.id.viewCount);
		viewCount.setText("0 Views");

		messageText = (TextView) findViewById(R.id.messageText);

		muteBtn = (ImageView) findViewById(R.id.muteBtn);
		muteBtn.setOnClickListener(onClickMute);
		fullBtn = (ImageView) findViewById(R.id.fullBtn);
		fullBtn.setOnClickListener(onClickFull);
		
		btGoDetailPage = findViewById(R.id.bt_go_detail);
		btGoDetailPage.setOnClickListener(onClickGoDetailPage);

		// The TimeBar is 7 px tall, spans the full width and sits at the bottom edge.
		timeBar = new TimeBar(getContext());
		FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 7);
		tp.gravity = Gravity.BOTTOM;
		addView(timeBar, tp);
		timeBar.setVisibility(View.INVISIBLE);
		setBackgroundColor(Color.BLACK);

		// Index 0 puts the TextureView beneath the inflated controls and the TimeBar, so they draw
		// over the video.
		if(isHighPlatform()) {
			textureView = new TextureView(getContext());
			FrameLayout.LayoutParams textureViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			addView(textureView, 0, textureViewParam);
		}

		View lbarLayout = findViewById(R.id.lbarLayout);
		if(Mobile11stApplication.isTablet) {
			((TextView)lbarLayout.findViewById(R.id.text1)).setTextSize(14);
			((TextView)lbarLayout.findViewById(R.id.text2)).setTextSize(14);
		} else {
			((TextView)lbarLayout.findViewById(R.id.text1)).setTextSize(10);
			((TextView)lbarLayout.findViewById(R.id.text2)).setTextSize(10);
		}

		// The bottom bar height is about 5.28% of the shorter screen side. For example, a 1080 px
		// side gives (int)(1080 × 0.05277778) = 57. Because the field is static, each new instance
		// overwrites it.
		L_BAR_HEIGHT = (int) (0.05277778f * Math.min(FlexScreen.getInstance().getScreenWidth(), FlexScreen.getInstance().getScreenHeight()));
		lbarLayout.getLayoutParams().height = L_BAR_HEIGHT;

		initRealTimePlayerUI();
		path = "";
    }
    /**
     * Holds Mobile11stApplication.dp19 until the first init replaces it. controllerUp reads it as
     * the raised margin.
     */
    private static int L_BAR_HEIGHT = Mobile11stApplication.dp19;
    private void initRealTimePlayerUI() {
    	realtime_controller = findViewById(R.id.realtime_controller);

    	realtime_muteBtn = (ImageView) findViewById(R.id.realtime_muteBtn);
    	realtime_muteBtn.setOnClickListener(onClickMute);

    	realtime_fullBtn = (ImageView) findViewById(R.id.realtime_fullBtn);
    	realtime_fullBtn.setOnClickListener(onClickFull);
    }
    public void setTimeBarVisible(boolean on) {
    	if(on){
    		timeBar.setVisibility(View.VISIBLE);
    	}else {
    		timeBar.setVisibility(View.INVISIBLE);
    	}
    }
    /**
     * The time is in seconds. The label is refreshed only in STOPED or ERROR, because during
     * playback refreshTimebar writes the current position there.
     */
    public void setPlayTime(int time) {
    	this.playTime = time;
		if (status == 2
				|| status == 6) {
            showPlayTime();
        }
    }
    /**
     * Records the measured size only. Nothing in this class reads determinedWidth or
     * determinedHeight.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	determinedWidth = w;
    	determinedHeight = h;
    }
    /**
     * Play 시간 UI에 출력한다.
     */
    public void showPlayTime() {
    	// Formats playTime seconds as mm:ss. For example, 125 gives 2 and 5, which becomes
    	// "02:05". Minutes are not capped, so 6000 shows "100:00".
    	int min = playTime/60;
    	int sec = playTime % 60;
    	String minP = "";
    	if(min<10) {
    		minP = "0";
    	}
    	String secP = "";
    	if(sec<10) {
    		secP = "0";
    	}

        progressTime.setText(minP+min+":"+secP+sec);
    }
    /**
     * Same mm:ss formatting as showPlayTime, but for an arbitrary number of seconds.
     */
    public void showText(int time)
    {
    	int min = time/60;
    	int sec = time % 60;
    	String minP = "";
    	if(min<10) {
    		minP = "0";
    	}
    	String secP = "";
    	if(sec<10) {
    		secP = "0";
    	}

        progressTime.setText(minP+min+":"+secP+sec);
    }
    public void setDefaultImageResId(int resId) {
    	thumbnail.setDefaultImageResId(resId);
    }
	/**
	 * Play 아이콘과 배경의 표시 여부를 설정한다.
	 */
    private void setPlayButtonVisible(boolean playVisible) {
		// Hiding makes the icon INVISIBLE, so it keeps its layout space, while its background
		// becomes GONE.
		View back = findViewById(R.id.playBtnBack);
		if(playVisible){
			playBtnCenter.setVisibility(View.VISIBLE);
		}else{
			playBtnCenter.setVisibility(View.INVISIBLE);
		}
		if(playVisible){
			back.setVisibility(View.VISIBLE);
		}else{
			back.setVisibility(View.GONE);
		}
	}
	/**
	 * Releases the player and Surface before the view leaves the window, so a detached tile holds
	 * no player.
	 */
	@Override
	protected void onDetachedFromWindow() {
		restoreMovie();
		super.onDetachedFromWindow();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * restoreMovie sets STOPED, and the PAUSED update that follows overrides it. The view ends
	 * with the thumbnail hidden and the texture visible, and then the callback is told playback
	 * finished.
	 */
	public void stopMovie() {
		restoreMovie();
		updateUIForStatus(1, userInteractionStatus);
		if (callback != null) {
			callback.onPlayComplete(this);
		}
	}

	/**
	 * Sets the stopped UI first, then hands off the player. It is released on a new background
	 * thread and removed from the pool on the calling thread. The Surface is released only on
	 * qualifying devices, which are the only ones that create one.
	 */
	@SuppressLint("NewApi")
	public void restoreMovie() {
		updateUIForStatus(2, userInteractionStatus);
        if(mp != null) {
            Trace.i("TextureRealTimeMovieView " + id, "restoreMovie = mp.release();");
            // mp is nulled straight after the thread starts, so the thread uses this local copy.
            final PreparedMediaPlayer mpp = mp;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Trace.i("TextureRealTimeMovieView " + id, "restoreMovie = mp.release(); Really");
                        mpp.release();
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
            })).start();
            mp = null;
            MediaPlayerPool.getInstance().remove(mpp);
        }
        if(isHighPlatform()) {
            if(surface != null) {
                Trace.i("TextureRealTimeMovieView " + id, "restoreMovie = surface.release() start;");
                surface.release();
                Trace.i("TextureRealTimeMovieView " + id, "restoreMovie = surface.release() end;");
                surface = null;
            }
        }
	}

	/**
	 * Returns 0 when there is no player. Only positive values update lastPosition, so a zero read
	 * after release does not erase the last real position.
	 */
	public int getCurrentPosition() {
        int pos = 0;
        if(mp != null) {
			pos = mp.getCurrentPosition();
        }
        if(pos > 0){
            lastPosition = pos;
        }
        return pos;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	/**
	 * Unlike refreshTimebar, this method checks isPrepared and returns 0 until the player is
	 * ready.
	 */
	public int getDuration() {
		if(mp != null && mp.isPrepared()){
			return mp.getDuration();
		}else{
			return 0;
		}
	}
	
	/**
	 * 타임바를 동기화한다.(1회용)
	 */
	public int refreshTimebar() {
		int cp = getCurrentPosition();
		int du = 0;
		if(mp != null) {
			du = mp.getDuration();
		}
		// The progress is a fraction of the duration. For example, 15000 ms of 60000 ms gives
		// 0.25.
		timeBar.setProgress((cp) / (float) du);
		if (status == 5) {
			// The label shows whole seconds only while PLAYING. For example, cp 65400 becomes
			// showText(65), which shows "01:05".
			showText(cp/1000);
		}
		return cp;
	}
	/**
	 * 주기적인 타임바 동기화를 멈춘다.
	 */
	public void stopTimeBarSync() {
		// Both steps are needed: removeCallbacks drops a pending post, and clearing the flag stops
		// a run already in progress from reposting itself.
		timeBarIng = false;
		timeBar.removeCallbacks(timebarProcess);
	}
	/**
	 * 현재 active playing view 를 멈춘다.
	 */
	public static void pauseActiveView() {
		// Any exception from stopping the view is logged and not rethrown.
		try {
			if(activePlayingView != null) {
				activePlayingView.stopMovie();
			}
		} catch (Exception e) {
			Trace.e("TextureRealTimeMovieView", e);
		}
	}
	/**
	 * MUTE 상태를 설정하고 현재 재생 중인 view에 반영한다.
	 */
	public static void setMute(boolean state) {
		// Updates the flag shared by every instance, but changes volume only on activePlayingView.
		// Other views pick up the new icon on their next state change.
		isMute = state;
		if(isMute) {
			if(activePlayingView != null)
				activePlayingView.muteOn();
		}else{
			if(activePlayingView != null)
				activePlayingView.muteOff();
		}
	}
	public void updateMuteBtn() {
		if(isMute) {
			muteBtn.setImageResource(curResSoundOff);
			realtime_muteBtn.setImageResource(curResSoundOff);
		}else{
			muteBtn.setImageResource(curResSoundOn);
			realtime_muteBtn.setImageResource(curResSoundOn);
		}
	}
	/**
	 * Falls back to path when there is no full-movie URL. The tile is reset to the stopped UI
	 * before the external video viewer is asked to play the URI.
	 */
	public void playFullMode(){
		String url = this.fullMovieUrl;
		if(this.fullMovieUrl == null || "".equals(this.fullMovieUrl)) {
			url = this.path;
		}
		updateUIForStatus(2, userInteractionStatus);
	    Uri uri = Uri.parse(url);
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    // NEW_TASK lets startActivity work when mContext is not an Activity. If no app handles the
	    // intent, the exception reaches onClickFull, which logs it.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setDataAndType(uri, "video/*");
	    intent.putExtra("force_fullscreen", true);
	    mContext.startActivity(intent);
	}
	/**
	 * Volume 0 on both channels. There is no effect when no player exists yet.
	 */
	public void muteOn() {
		if(mp != null) {
			mp.setVolume(0f, 0f);
		}
	}
	public void muteOff() {
		if(mp != null) {
			mp.setVolume(1f, 1f);
		}
	}
	View.OnClickListener onClickFull = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GAOnClickListener.onClick(v);
			try {
				playFullMode();
			} catch (Exception e) {
				Trace.e("TextureRealTimeMovieView", e);
			}
		}
	};

	/**
	 * Toggles the static mute flag, but changes the icons and volume of this view only.
	 */
	View.OnClickListener onClickMute = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GAOnClickListener.onClick(v);
			isMute = !isMute;
			updateMuteBtn();
			if(isMute) {
				muteOn();
			} else {
				muteOff();
			}
		}
	};

    View.OnClickListener onClickGoDetailPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GAOnClickListener.onClick(v);
            try {
            	if(goDetailPageCallback != null) {
            		goDetailPageCallback.onGoDetailPageClick(jsonData);
            	}
            } catch (Exception e) {
                Trace.e(e);
            }
        }
    };

	/**
	 * Passes the row view and the "movie" child of jsonData. A null jsonData throws inside the try
	 * and is only logged.
	 */
	View.OnClickListener onClickPlayBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GAOnClickListener.onClick(v);
			try {
				if(playBtnCallback != null){
					playBtnCallback.onPlayBtnClick(convertView, jsonData.optJSONObject("movie"));
		        }
			} catch (Exception e) {
				Trace.e(e);
			}
		}
	};

	/**
	 * Animated raise with no slide down afterwards.
	 */
	public void controllerUp() {
		controllerUp(false, true);
	}
	/**
	 * Shared by controllerUp and controllerDown, so either method cancels whichever delayed move
	 * is still pending.
	 */
	Runnable controllerCallback = null;
	/**
	 * The raised position is a bottom margin equal to the bar height when the bottom bar is
	 * visible, and 0 otherwise. Any running animation and pending move are cancelled first, so
	 * only the latest request takes effect.
	 */
	public void controllerUp(final boolean shouldDown, boolean anim) {
		try{
			final View targetView = realtime_controller;

			boolean isLbarVisible = (findViewById(R.id.lbarLayout).getVisibility() == View.VISIBLE);
			final int bottomMargin = isLbarVisible ? L_BAR_HEIGHT : 0;

			targetView.clearAnimation();
			targetView.removeCallbacks(controllerCallback);
			if(anim){
				controllerCallback = new Runnable() {
					@Override
					public void run() {
						try {
							// The animation is built inside the delayed runnable, so its start
							// margin is the margin at run time, not at the call.
							ControllerMoveAnimation ani = new ControllerMoveAnimation(targetView, bottomMargin);
							ani.setInterpolator(new AccelerateDecelerateInterpolator());
							ani.setDuration(300);
							if(shouldDown) {
								ani.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation arg0) {}
									@Override
									public void onAnimationRepeat(Animation arg0) {}
									@Override
									public void onAnimationEnd(Animation arg0) {
										controllerDown();
									}
								});
							}
							targetView.clearAnimation();
							targetView.startAnimation(ani);
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				};
				targetView.postDelayed(controllerCallback, 1000);// 1초 후에 올린다.
			}else {
				FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) targetView
						.getLayoutParams();
				l.bottomMargin = bottomMargin;
				targetView.requestLayout();
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}
	/**
	 * 조절 화면 아래로 사라짐에 대한 제어를 활성/비활성한다.
	 */
	boolean controllerDownEnable = true;
	/**
	 * When false, controllerDown does nothing and the controller stays where controllerUp left it.
	 */
	public void setControllerDownEnable(boolean enabled) {
		this.controllerDownEnable = enabled;
	}
	public void controllerDown() {
		controllerDown(true);
	}
	/**
	 * Moves the controller to a bottom margin of minus 40 dp, below the bottom edge, either after
	 * a 3 s delay and a 300 ms slide or at once.
	 */
	public void controllerDown(boolean anim) {
		try{
			if(controllerDownEnable) {
				final View targetView = realtime_controller;
				// Converts 40 dp to pixels. At a density of 3.0 this gives 120, so the margin
				// becomes -120.
				int dp40px = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, mContext
								.getResources().getDisplayMetrics());
				final int dp40pxF = dp40px;
				targetView.clearAnimation();
				targetView.removeCallbacks(controllerCallback);
				if(anim){
					controllerCallback = new Runnable() {
						@Override
						public void run() {
							try {
								ControllerMoveAnimation ani = new ControllerMoveAnimation(targetView, -dp40pxF);
								ani.setInterpolator(new AccelerateDecelerateInterpolator());
								ani.setDuration(300);
								targetView.clearAnimation();
								targetView.startAnimation(ani);
							} catch (Exception e) {
								Trace.e(e);
							}
						}
					};
					targetView.postDelayed(controllerCallback, 3000);
				}else {
					FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) targetView
							.getLayoutParams();
					l.bottomMargin = -dp40px;
					targetView.requestLayout();
				}
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}
	/**
	 * Animates a view's FrameLayout bottom margin from its current value to a target by editing
	 * layout params on each frame, rather than by translating the drawing.
	 */
	public class ControllerMoveAnimation extends Animation {
		View view;
		int startBottomMargin;
		int toBottomMargin;
		public ControllerMoveAnimation(View view, int toBottomMargin) {
			this.view = view;
			FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) view.getLayoutParams();
			startBottomMargin = l.bottomMargin;
			this.toBottomMargin = toBottomMargin;
		}
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			try {
				FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) view.getLayoutParams();
				// Linear in the interpolated time. For example, with a start of 0, a target of
				// -120 and t = 0.5, the margin is -60.
				l.bottomMargin = (int) (startBottomMargin + (toBottomMargin - startBottomMargin) * interpolatedTime);
				view.requestLayout();
			} catch (Exception e) {
				Trace.e(e);
			}
		}
		/**
		 * Returns false because the animation moves the view through layout requests, not through
		 * the transformation bounds.
		 */
		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}
	/**
	 * Called from stopMovie and when timebarProcess detects the end of playback.
	 */
	public void setCallback(TextureRealTimeMovieViewCallback callback) {
		this.callback = callback;
	}

	PlayBtnCallback playBtnCallback;
	/**
	 * Receives the row view and the movie JSON when the centre play button is tapped.
	 */
	public interface PlayBtnCallback {
		public void onPlayBtnClick(View view, JSONObject json);
	};
	public void setPlayBtnCallback(PlayBtnCallback callback) {
		this.playBtnCallback = callback;
	}
	GoDetailPageCallback goDetailPageCallback;
	/**
	 * Receives the whole item JSON when the detail-page button is tapped.
	 */
	public interface GoDetailPageCallback {
		public void onGoDetailPageClick(JSONObject json);
	};
	public void setGoDetailPageCallback(GoDetailPageCallback callback) {
		this.goDetailPageCallback = callback;
	}
	/**
	 * Notified when playback stops through stopMovie or reaches the end in timebarProcess.
	 */
	public interface TextureRealTimeMovieViewCallback {

		public void onPlayComplete(TextureRealTimeMovieView textureRealTimeMovieView);
	}
	/*
	 * Timebar process
	 */
	int timebarProcessGapMs = 10;
	/**
	 * Polling gap in ms used before 100 ms of playback, set on the first run: 10 on qualifying
	 * devices and 200 otherwise.
	 */
	int pollingTimeBeforeStart = -1;

	/**
	 * Position from the previous tick. The end of playback is recognised only when two ticks in a
	 * row read the same position.
	 */
	int preCp = 0;
	/**
	 * One tick of time bar sync: it refreshes the bar, may reveal playback, reschedules itself and
	 * checks for the end of playback.
	 */
	Runnable timebarProcess = new Runnable() {

		@Override
		public void run() {
			if(pollingTimeBeforeStart == -1) {
				if(isHighPlatform()) {
					pollingTimeBeforeStart = 10;
				} else {
					pollingTimeBeforeStart = 200;
				}
			}

			int cp = refreshTimebar();
			
			// Fires once: the first tick past the reserved position switches to PLAYING and clears
			// the reservation to -1.
			if(reservingShowUpPosition != -1) {
				if(cp > reservingShowUpPosition) {
					updateUIForStatus(5, userInteractionStatus);
					reservingShowUpPosition = -1;
				}
			}

			// 재생 시작 전에는 짧은 간격으로 폴링한다.
			if(cp < 100) {
				timebarProcessGapMs = pollingTimeBeforeStart;
			} else {
				timebarProcessGapMs = 200;
			}
			// The next tick is posted before the end-of-playback check, and stopTimeBarSync in
			// that branch removes it again.
			if(timeBarIng) {
				timeBar.postDelayed(timebarProcess, timebarProcessGapMs);
			}

			int du = 0;
			if(mp != null) {
				du = mp.getDuration();
			}

			// The end of playback needs a known duration, an unchanged position and a position
			// within 800 ms of the end. For example, with du 30000 and cp 29300 on two ticks,
			// 30100 ≥ 30000 counts as complete.
			if(du > 0 && preCp == cp && (cp + 800) >= du) {// Complete
				stopTimeBarSync();
				updateUIForStatus(2, userInteractionStatus);

				if(mp != null){
					mp.pause();
				}
				if (callback != null) {
					callback.onPlayComplete(TextureRealTimeMovieView.this);
				}
			}
			// Stored on every tick, including the one that detects the end of playback.
			preCp = cp;
		}
	};
}
