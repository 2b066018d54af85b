/*
 * Plays a video inside a FrameLayout card, with a thumbnail, a loading spinner, a centre play
 * button, a time label, a mute button, a sliding controller bar and a thin progress bar. showMovie
 * releases any earlier player and creates a PreparedMediaPlayer. Devices that pass isHighPlatform
 * draw into a TextureView; other devices get a SurfaceView. The player callbacks and the
 * timebarProcess polling loop move the view through the numeric status codes, and
 * updateUIForStatus turns each code into widget visibility and controller motion. The static
 * activePlayingView and isMute are shared by every instance, so starting one view pauses the
 * previously active one and the mute choice carries across views.
 */
package com.braterex.video11st.lite.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.braterex.video11st.lite.MediaPlayer.MediaPlayerPool;
import com.braterex.video11st.lite.MediaPlayer.PreparedMediaPlayer;
import com.braterex.video11st.lite.config.VideoConfig;
import com.braterex.video11st.lite.config.VideoVolley;
import com.skplanet.payment.R;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;

import java.util.HashMap;
import java.util.Map;

import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.NumberUtil;
import skt.tmall.mobile.util.Trace;

/**
 * Status codes used throughout: 1 paused, 2 stopped, 3 preparing, 4 prepared, 5 playing, 6 error,
 * 7 preparing quietly, 8 stopped with a rewind icon, 9 stopped with a full-screen icon.
 * reserveStatus holds the state wanted once preparation finishes.
 */
public class TextureMovieView extends FrameLayout {
    // 무비 소프트웨어 레벨에서 지원하지 않는 녀석들의 모델명 배열
    private static final String[] UN_SUPPORT_MODEL = { "IM-A850",
                                                    "IM-A840",
                                                    "IM-A830",
                                                    "IM-A820",
                                                    "IM-A810",
                                                    "IM-A800",
                                                    "IM-T100"
    };
    private static final String TAG = "TextureMovieView";

    /**
     * The one instance allowed to play at a time: showMovie and resumeMovie pause whatever view is
     * stored here before taking its place.
     */
    private static TextureMovieView activePlayingView = null;

    /**
     * Shared by all instances and true from the start, so videos begin silent until the user
     * toggles the mute button or setMute is called.
     */
    protected static boolean isMute = true;

    /**
     * Cached result of isHighPlatform: -1 means not yet computed, 1 means high platform, 0 means
     * low platform.
     */
    private static int statusIsHighPlatform = -1;

    /***** method ****/
    /**
     * 미디어플레이어의 시작지연문제 미디어플레이어 관련한 기능이슈를 확인.
     * 
     * @return true 고사양이다.
     */
    public static boolean isHighPlatform() {

        // Computed once per process and then read from the cache. API level 14 is the first that
        // has TextureView; below it, and on any model whose name contains a listed entry, the low
        // path with a SurfaceView is used.
        if (statusIsHighPlatform != -1)
            return statusIsHighPlatform == 1 ? true : false;

        if (android.os.Build.VERSION.SDK_INT >= 14) {
            statusIsHighPlatform = 1;
            boolean inModel = false;
            for (int i = 0; i < UN_SUPPORT_MODEL.length; i++) {
                // A model counts as listed when Build.MODEL contains a listed entry as a
                // substring.
                if (android.os.Build.MODEL.contains(UN_SUPPORT_MODEL[i])) {
                    inModel = true;
                    break;
                }
            }
            if (inModel)
                statusIsHighPlatform = 0;
        } else {
            statusIsHighPlatform = 0;
        }

        return statusIsHighPlatform == 1 ? true : false;
    }

    /**
     * Maps the numeric status to a label used only in log lines; an unknown code gives an empty
     * string.
     */
    public String getStatusString() {
        String statusString = "";
        switch (status) {
        case 1:
            statusString = "PAUSED";
            break;
        case 2:
            statusString = "STOPED";
            break;
        case 3:
            statusString = "PREPARING";
            break;
        case 4:
            statusString = "PREPARED";
            break;
        case 5:
            statusString = "PLAYING";
            break;
        case 6:
            statusString = "ERROR";
            break;
        case 7:
            statusString = "PREPARING_QUITE";
            break;
        case 8:
            statusString = "STOPED_REWIND";
            break;
        case 9:
            statusString = "STOPED_FULL";
            break;
        }
        return statusString;
    }

    public int getStatus() {
        return status;
    }

    public int getUserInteractionStatus() {
        return userInteractionStatus;

    }

    /**
     * Returns at once when the status is unchanged, so a repeated call neither stores the new
     * userInteractionStatus nor refreshes the mute icon. The stopped variants 2, 8 and 9 differ
     * only in the centre icon. States that hide the video show the thumbnail instead and make the
     * texture view invisible.
     */
    public void updateUIForStatus(int status, int UserInteractionStatus) {
        if (this.status == status)
            return;
        this.status = status;

        Trace.i(TAG + " " + id, "status = " + getStatusString());
        this.userInteractionStatus = UserInteractionStatus;

        switch (status) {
        case 1:
            indicator.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.INVISIBLE);
            playBtnCenter.setVisibility(View.VISIBLE);
            progressTime.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            muteBtn.setVisibility(View.VISIBLE);
            if (textureView != null) {
                textureView.setVisibility(View.VISIBLE);
            }
            // Pausing stops the polling loop and brings the controller up, leaving it visible with
            // no automatic hide.
            stopTimeBarSync();
            controllerUp();
            break;
        case 2:
            indicator.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            playBtnCenter.setVisibility(View.VISIBLE);
            playBtnCenter.setImageResource(VideoConfig.RES_PLAY_ICON);
            progressTime.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            muteBtn.setVisibility(View.VISIBLE);

            if (textureView != null) {
                textureView.setVisibility(View.INVISIBLE);
            }
            // While stopped, the label shows the stored playTime in seconds instead of the live
            // position.
            showPlayTime();
            stopTimeBarSync();
            controllerUp();
            break;
        case 3:
            indicator.setVisibility(View.VISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            playBtnCenter.setVisibility(View.INVISIBLE);
            progressTime.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            muteBtn.setVisibility(View.VISIBLE);
            if (textureView != null) {
                textureView.setVisibility(View.INVISIBLE);
            }
            stopTimeBarSync();
            break;
        case 4:
            indicator.setVisibility(View.VISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            playBtnCenter.setVisibility(View.INVISIBLE);
            progressTime.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            muteBtn.setVisibility(View.VISIBLE);
            if (textureView != null) {
                textureView.setVisibility(View.INVISIBLE);
            }
            stopTimeBarSync();
            break;
        case 5:
            indicator.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.INVISIBLE);
            playBtnCenter.setVisibility(View.INVISIBLE);
            progressTime.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            muteBtn.setVisibility(View.VISIBLE);
            if (textureView != null) {
                textureView.setVisibility(View.VISIBLE);
            }
            // Playing is the only state that schedules the controller to slide away, three seconds
            // later.
            controllerDown();
            break;
        case 6:
            indicator.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            playBtnCenter.setVisibility(View.INVISIBLE);
            progressTime.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            muteBtn.setVisibility(View.VISIBLE);
            if (textureView != null) {
                textureView.setVisibility(View.INVISIBLE);
            }
            stopTimeBarSync();
            showPlayTime();
            break;
        case 7:
            indicator.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            playBtnCenter.setVisibility(View.VISIBLE);
            progressTime.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            muteBtn.setVisibility(View.VISIBLE);
            if (textureView != null) {
                textureView.setVisibility(View.INVISIBLE);
            }
            showPlayTime();
            stopTimeBarSync();
            break;
        case 8:
            indicator.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            playBtnCenter.setVisibility(View.VISIBLE);
            playBtnCenter.setImageResource(VideoConfig.RES_REWIND_ICON);
            progressTime.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            muteBtn.setVisibility(View.VISIBLE);
            if (textureView != null) {
                textureView.setVisibility(View.INVISIBLE);
            }
            showPlayTime();
            stopTimeBarSync();
            controllerUp();
            break;
        case 9:
            indicator.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            playBtnCenter.setVisibility(View.VISIBLE);
            playBtnCenter.setImageResource(VideoConfig.RES_FULL_ICON);
            progressTime.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.INVISIBLE);
            muteBtn.setVisibility(View.VISIBLE);
            if (textureView != null) {
                textureView.setVisibility(View.INVISIBLE);
            }
            showPlayTime();
            stopTimeBarSync();
            controllerUp();
            break;
        }
        // Runs for every status change, because the icon depends on the shared isMute, which
        // another instance may have changed.
        updateMuteBtn();
    }

    public void enableFullScreenMode(boolean isOn) {

        // Only records the flag and toggles the top and bottom full-screen bars. The same flag
        // decides whether timebarProcess cuts playback after 30 seconds.
        isFullScreenMode = isOn;
        if (isOn) {
            findViewById(R.id.movie_fullscreen_top).setVisibility(View.VISIBLE);
            findViewById(R.id.movie_fullscreen_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.movie_fullscreen_top).setVisibility(View.GONE);
            findViewById(R.id.movie_fullscreen_bottom).setVisibility(View.GONE);
        }
    }

    public void setViewCountVisible(boolean isOn) {
        if (isOn) {
            viewCount.setVisibility(View.VISIBLE);
        } else {
            viewCount.setVisibility(View.INVISIBLE);
        }
    }

    private void setViewCountText(String text) {
        viewCount.setText(text);
    }

    /**
     * A count that Integer.parseInt rejects, null included, is only logged: intViewCount and the
     * label keep their previous values. Otherwise the label becomes the formatted number followed
     * by " views".
     */
    public void setViewCount(String count) {
        try {
            intViewCount = Integer.parseInt(count);
            String txt = NumberUtil.commaInEvery3Digit(count) + " views";
            setViewCountText(txt);
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    public void setFullMovieUrl(String fullMovieUrl) {
        this.fullMovieUrl = fullMovieUrl;
    }

    // member
    private String id = "";
    private Context mContext;
    private View textureView = null;
    private NetworkImageView thumbnail;
    private ProgressBar indicator;
    private ImageView playBtnCenter;
    private TextView progressTime;
    private TextView viewCount;
    private TextView messageText;
    private ImageView muteBtn;
    private TimeBar timeBar;
    private ImageView fullBtn;
    private View controller;

    private PreparedMediaPlayer mp;
    private String path;
    private String fullMovieUrl;
    private Surface surface;

    private int playTime;

    // ///////// processor /////////
    private int lastPosition = 0;
    /**
     * Views start in the stopped state, with the play button and thumbnail shown.
     */
    private int status = 2;
    private int reserveStatus = 2;

    /**
     * Stored and passed along with each status change but never read for decisions here; it is
     * exposed through getUserInteractionStatus.
     */
    int userInteractionStatus = 5;

    boolean isFullScreenMode = true;

    int intViewCount = 0;

    /**
     * Last size given by onSizeChanged, used by applyRatioIfReserved to fit the video.
     */
    int determinedWidth = 0;
    int determinedHeight = 0;
    /**
     * Video size reported by onVideoSizeChanged; zero means no resize is pending, and the values
     * are reset to zero once a new layout is applied.
     */
    int determinedTextureViewRatioWidth = 0;
    int determinedTextureViewRatioHeight = 0;

    /**
     * Set when preparePlayer finds no SurfaceTexture yet; only then does onSurfaceTextureAvailable
     * attach the surface and start playback.
     */
    protected boolean surfaceAvailAbleWaiting = false;

    /**
     * True while the timebarProcess loop is scheduled; the loop re-posts itself only while this
     * stays set.
     */
    boolean timeBarIng = false;

    /**
     * Position in ms past which the UI switches from preparing to playing. It is set to 30 when
     * start is called, so the thumbnail stays up until frames are really advancing, and set back
     * to -1 once that switch is made.
     */
    long reservingShowUpPosition = -1;
    int timebarProcessGapMs = 10;
    /**
     * Poll interval used while playback has not reached 100 ms: 10 ms on high platforms and 200 ms
     * otherwise, chosen on the first tick.
     */
    int pollingTimeBeforeStart = -1;

    private static final int TIME_FOR_GIVE_UP_SHOWUP_MS = 30000; // 30초가 지나면 재생을 멈춘다.

    /**
     * Position seen on the previous tick; the end-of-video check needs two equal readings in a
     * row.
     */
    int preCp = 0;

    /**
     * Polling loop driven by startTimeBarSync. Each tick refreshes the bar, shows the playing UI
     * once the reserved position is passed, re-posts itself, cuts playback past 30 s in
     * full-screen mode, and detects an end the player did not report. The re-post comes before the
     * checks, and the checks call stopTimeBarSync, which removes it again.
     */
    Runnable timebarProcess = new Runnable() {
        @Override
        public void run() {
            if (pollingTimeBeforeStart == -1) {
                if (isHighPlatform()) {
                    pollingTimeBeforeStart = 10;
                } else {
                    pollingTimeBeforeStart = 200;
                }
            }
            int cp = refreshTimebar();
            if (reservingShowUpPosition != -1 && cp > reservingShowUpPosition) {

                updateUIForStatus(5, userInteractionStatus);
                reservingShowUpPosition = -1;
            }

            // Example: at cp 40 on a high platform the next tick comes in 10 ms; once cp reaches
            // 100, ticks fall back to every 200 ms.
            if (cp < 100) {
                timebarProcessGapMs = pollingTimeBeforeStart;
            } else {
                timebarProcessGapMs = 200;
            }

            if (timeBarIng) {
                timeBar.postDelayed(timebarProcess, timebarProcessGapMs);
            }

            // With isFullScreenMode on (the default), any position past 30000 ms pauses the
            // player, shows status 9 with the full-screen icon and reports completion to the
            // callback.
            if (cp > TIME_FOR_GIVE_UP_SHOWUP_MS) {
                if (isFullScreenMode) {
                    stopTimeBarSync();
                    updateUIForStatus(9, userInteractionStatus);
                    mp.pause();
                    if (callback != null) {
                        callback.onPlayComplete(TextureMovieView.this);
                    }
                }
            }

            // 위치가 더 이상 진행되지 않고 끝에 가까우면 재생이 끝난 것으로 본다.
            int du = mp == null ? 0 : mp.getDuration();
            // Example: duration 15000 and cp 14300 on two ticks in a row gives 14300 + 800 >=
            // 15000, so the video is treated as finished. A du of 0 skips the check, which covers
            // the case with no player.
            if (du != 0 && preCp == cp && cp + 800 >= du) {
                stopTimeBarSync();
                updateUIForStatus(2, userInteractionStatus);
                mp.pause();
                if (callback != null) {
                    callback.onPlayComplete(TextureMovieView.this);
                }
            }
            preCp = cp;
        }
    };

    OnClickListener onClickFull = new OnClickListener() {

        @Override
        public void onClick(View v) {
            GAOnClickListener.onClick(v, new Log20("click.movie_module.extension"));

            try {
                playFullMode();
            } catch (Exception e) {
                Trace.e(TAG, e);
            }
        }
    };

    OnClickListener onClickMute = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The logged value is the state before the toggle: "Y" means the video was muted and
            // is being unmuted.
            GAOnClickListener.onClick(v, new Log20("click.movei_module.sound", 33, isMute ? "Y" : "N"));

            isMute = !isMute;

            updateMuteBtn();

            if (isMute) {
                muteOn();
            } else {
                muteOff();
            }

        }
    };

    Runnable controllerCallback = null;
    boolean controllerDownEnable = true;

    public TextureMovieView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public TextureMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public TextureMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Inflates the controller layout over the full frame, then adds a 7 px progress bar pinned to
     * the bottom. On high platforms a TextureView is inserted at index 0 so it lies beneath every
     * control; low platforms wait for showMovie to add a SurfaceView.
     */
    @SuppressLint("NewApi")
    private void init() {

        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.store_cp_movide_controller_lite, null);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP
                | Gravity.LEFT));

        thumbnail = (NetworkImageView) findViewById(R.id.movie_thumbnail_imageview);
        indicator = (ProgressBar) findViewById(R.id.movie_button_indicator_imageview);
        playBtnCenter = (ImageView) findViewById(R.id.movie_button_big_play_imageview);
        progressTime = (TextView) findViewById(R.id.movie_progress_time_textview);
        progressTime.setText("00:00");
        viewCount = (TextView) findViewById(R.id.movie_view_count);
        viewCount.setText("0 Views");
        messageText = (TextView) findViewById(R.id.movie_thumbnail_message_textview);

        muteBtn = (ImageView) findViewById(R.id.movie_mute_btn);
        muteBtn.setOnClickListener(onClickMute);
        fullBtn = (ImageView) findViewById(R.id.movie_full_btn);
        fullBtn.setOnClickListener(onClickFull);

        controller = findViewById(R.id.movie_controller_bottom_layout);

        timeBar = new TimeBar(getContext());
        LayoutParams timeBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, 7);
        timeBarParams.gravity = Gravity.BOTTOM;
        addView(timeBar, timeBarParams);
        timeBar.setVisibility(View.INVISIBLE);

        setBackgroundColor(Color.BLACK);
        if (isHighPlatform()) {
            textureView = new TextureView(this.getContext());
            LayoutParams baseParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(textureView, 0, baseParams);
        }
        path = "";

    }

    public void setTimeBarVisible(boolean on) {
        if (on) {
            timeBar.setVisibility(View.VISIBLE);
        } else {
            timeBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The value is in seconds, as showPlayTime reads it, despite the parameter name. It is shown
     * at once only in the stopped or error state; in other states it appears at the next
     * stopped-style status.
     */
    public void setPlayTime(int lastPosition) {

        this.playTime = lastPosition;
        if (status == 2 || status == 6) {
            showPlayTime();
        }
    }

    /**
     * Only records the new size; super is not called, and nothing is re-laid out until the next
     * video size report.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        determinedWidth = w;
        determinedHeight = h;
    }

    /**
     * Fits the video to the view width and clamps its height to the view. Example: view 1080x640
     * and video 1920x1080 gives 1080*1080/1920 = 607; the gap of 33 is below 10% of 640 (64), so
     * the height snaps to 640 and fills the frame. Returns early when no ratio is pending or on
     * the low path.
     */
    protected void applyRatioIfReserved() {
        if (textureView == null)
            return;

        if (determinedTextureViewRatioHeight <= 0 || determinedTextureViewRatioWidth <= 0) {
            return;
        }

        int newHeight = 0;
        int newWidth = 0;

        newHeight = determinedWidth * determinedTextureViewRatioHeight / determinedTextureViewRatioWidth;
        int maxHeightLimit = determinedHeight;

        if (newHeight > maxHeightLimit) {
            newHeight = maxHeightLimit;
        }
        if (maxHeightLimit - newHeight < maxHeightLimit * 0.1f) {
            newHeight = maxHeightLimit;
        }

        newWidth = determinedWidth;

        // The pending ratio is cleared only when a new layout is applied, so an unchanged size
        // leaves it set.
        if (textureView.getHeight() != newHeight || textureView.getWidth() != newWidth) {

            Trace.i(TAG + " " + id, "applyRatioIfReserved");
            LayoutParams l = new LayoutParams(newWidth, newHeight, Gravity.CENTER);
            textureView.setLayoutParams(l);
            textureView.requestLayout();

            determinedTextureViewRatioHeight = 0;
            determinedTextureViewRatioWidth = 0;
        }
    }

    /**
     * Formats playTime seconds as mm:ss. Example: 125 gives "02:05"; minutes above 99 grow to
     * three digits, such as "100:00".
     */
    public void showPlayTime() {
        int sec = playTime;
        int min = sec / 60;
        int secc = sec % 60;

        String minP = "";
        String secP = "";
        if (min < 10)
            minP = "0";
        if (secc < 10)
            secP = "0";
        String str = minP + min + ":" + secP + secc;

        progressTime.setText(str);

    }

    /**
     * Same mm:ss format as showPlayTime, but for a given second count; refreshTimebar passes the
     * live position divided by 1000.
     */
    public void showText(int sec) {
        int min = sec / 60;
        int secc = sec % 60;

        String minP = "";
        String secP = "";
        if (min < 10)
            minP = "0";
        if (secc < 10)
            secP = "0";

        String str = minP + min + ":" + secP + secc;

        progressTime.setText(str);

    }

    public void setDefaultImageResId(int id) {

        thumbnail.setDefaultImageResId(id);
    }

    /**
     * Loads through the shared Volley ImageLoader; setDefaultImageResId sets what is shown before
     * the load finishes.
     */
    public void showThumbnail(String url) {

        thumbnail.setImageUrl(url, VideoVolley.getIsntance().getImageLoader());
    }

    /**
     * Called when the surface is destroyed. The new TextureView goes to index 0 so the controls
     * stay on top of it, and it has no listener until the next showMovie sets one.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void recreateTextureView() {

        LayoutParams baseParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The old view is leaving the window already (its surface was destroyed on detach), so it
        // is only taken out of the children: removeView would detach it again and re-enter here.
        detachViewFromParent(textureView);
        textureView = new TextureView(this.getContext());
        addView(textureView, 0, baseParams);
    }

    /**
     * An empty or null path is ignored. Otherwise the order matters: the other active view is
     * paused, any earlier player here is released, the wanted end state is set to playing, and the
     * UI shows preparing before a new player is built. The texture listener is attached before
     * preparePlayer so that a surface arriving later still starts playback.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void showMovie(String path) {
        Trace.i(TAG + " " + id, "showMovie " + path);

        if (path == null || "".equals(path)) {
            return;
        }
        pauseActiveView();
        restoreMovie();
        reserveStatus = 5;

        updateUIForStatus(3, userInteractionStatus);
        activePlayingView = this;
        this.path = path;
        if (isHighPlatform()) {

            // When preparePlayer finds no SurfaceTexture yet, it sets surfaceAvailAbleWaiting, and
            // this callback attaches the surface and starts playback, or leaves the start to
            // onPrepared while the player is still preparing.
            TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexturee, int width, int height) {
                    Trace.i(TAG + " " + id, "onSurfaceTextureAvailable");
                    if (!surfaceAvailAbleWaiting) {
                        return;
                    }
                    surfaceAvailAbleWaiting = false;

                    // reserveStatus may have changed while waiting, for example pauseMovie sets it
                    // to 1; then the view stops and releases the player instead of playing.
                    if (reserveStatus == 5) {

                        SurfaceTexture surfaceTexture = ((TextureView) textureView).getSurfaceTexture();
                        surface = new Surface(surfaceTexture);
                        mp.setSurface(surface);
                        // If preparation is still running, onPrepared does the start now that the
                        // surface is set.
                        if (!mp.isPrepared())
                            return;

                        // 음소거 설정을 mp객체에 넘겨준다.
                        heyMpSeeMute();
                        mp.start();
                        reservingShowUpPosition = 30;
                        startTimeBarSync();
                    } else {
                        updateUIForStatus(2, userInteractionStatus);
                        reserveStatus = 2;
                        restoreMovie();
                    }
                }

                // Returning true lets the TextureView release the SurfaceTexture itself. The
                // player is released first, because its surface is gone.
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Trace.i(TAG + " " + id, "onSurfaceTextureDestroyed");
                    restoreMovie();
                    recreateTextureView();
                    return true;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    Trace.i(TAG + " " + id, "onSurfaceTextureSizeChanged");
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }

            };
            // texture View를 생성해서 성공적으로 Surfacetexture가 있으면 호출된다.
            ((TextureView) textureView).setSurfaceTextureListener(textureListener);
            preparePlayer();
        } else {
            addSurfaceViewAndpreparePlayerForSDKLOW();
        }
    }

    /**
     * Leaving the window always releases the player and surface, so a view re-attached later must
     * call showMovie again.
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
     * Builds a fresh player, wires every callback, attaches the surface (or defers it), sets the
     * data source and starts asynchronous preparation. Any exception during setup is logged and
     * the view is reset to stopped through restoreMovie.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void preparePlayer() {

        try {
            Trace.i(TAG + " " + id, "preparePlayer");

            mp = new PreparedMediaPlayer();
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    Trace.i(TAG + " " + id, "onVideoSizeChanged " + width + " " + height);
                    determinedTextureViewRatioWidth = width;
                    determinedTextureViewRatioHeight = height;

                    applyRatioIfReserved();
                }
            });

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    Trace.i(TAG + " " + id, "onPrepared");
                    // On high platforms the UI stays in preparing after start; timebarProcess
                    // switches to playing once the position passes 30 ms. reserveStatus 6 comes
                    // from onError, and any other value means the user no longer wants playback.
                    if (isHighPlatform()) {
                        if (textureView == null)
                            return;

                        if (reserveStatus == 5) {
                            reservingShowUpPosition = 30;
                            startTimeBarSync();
                            heyMpSeeMute();
                            mp.start();
                        } else if (reserveStatus == 6) {
                            restoreMovie();
                            updateUIForStatus(6, userInteractionStatus);
                        } else {
                            updateUIForStatus(2, userInteractionStatus);
                            reserveStatus = 2;
                            restoreMovie();
                        }
                        return;
                    }

                    // On the low path the playing UI is shown at once, and a pause requested
                    // during preparation leaves the prepared player paused rather than released.
                    if (reserveStatus == 5) {
                        updateUIForStatus(5, userInteractionStatus);
                        reservingShowUpPosition = 30;
                        startTimeBarSync();
                        heyMpSeeMute();
                        mp.start();
                    } else {
                        updateUIForStatus(1, userInteractionStatus);
                    }
                }
            });

            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Trace.i(TAG + " " + id, "onBufferingUpdate " + percent);
                    // While preparing, the time label shows the buffering percentage, such as "45
                    // %", in place of the time.
                    if (status == 4 || status == 3) {
                        progressTime.setText(percent + " %");
                    }
                }
            });

            // Releases the player and shows the error state and message. reserveStatus 6 makes a
            // later onPrepared keep the error state instead of playing.
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    restoreMovieWithError();
                    messageText.setText(VideoConfig.STRING_VIDEO_ERROR_MSG);
                    reserveStatus = 6;
                    return true;
                }
            });

            // A natural end releases the player and shows the rewind icon; tapping it would need a
            // new showMovie.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    restoreMovie();
                    updateUIForStatus(8, userInteractionStatus);
                    if (callback != null) {
                        callback.onPlayComplete(TextureMovieView.this);
                    }

                }
            });
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setLooping(false);

            // Without a SurfaceTexture yet, the surface is attached later by the listener set in
            // showMovie.
            if (isHighPlatform()) {
                SurfaceTexture surfaceTexture = ((TextureView) textureView).getSurfaceTexture();
                if (surfaceTexture != null) {
                    surface = new Surface(surfaceTexture);
                    mp.setSurface(surface);
                } else {
                    surfaceAvailAbleWaiting = true;
                }
            } else {
                mp.setDisplay(((SurfaceView) textureView).getHolder());

            }

            Trace.i(TAG + " " + id, "preparePlayer mp.setDataSource(path)");
            // In debug builds the stored web cookie for the shop domain and the app user agent are
            // sent as request headers; with no cookie, or if building the headers fails, the plain
            // path is used.
            if (!Trace.isDebug) {
                mp.setDataSource(path);
            } else {
                try {
                    Map<String, String> headers = new HashMap<String, String>();

                    String urlCookieString = CookieManager.getInstance().getCookie("11st.co.kr");
                    if (urlCookieString != null) {
                        headers.put("Cookie", urlCookieString);
                        headers.put("User-Agent", UserAgentManager.getInstance().getUserAgent());
                        mp.setDataSource(mContext, Uri.parse(path), headers);
                    } else {
                        mp.setDataSource(path);
                    }
                } catch (Exception e) {
                    Trace.e(TAG, e);
                    mp.setDataSource(path);
                }
            }

            Trace.i(TAG + " " + id, "preparePlayer mp.prepareAsync Start");

            mp.prepareAsync();
            Trace.i(TAG + " " + id, "preparePlayer mp.prepareAsync End");

        } catch (Exception e) {
            Trace.e(e);
            restoreMovie();
        }
    }

    /**
     * Low-platform path: the SurfaceView is created now, and preparation starts from
     * surfaceChanged once the surface exists. Its status check keeps a playing or paused video
     * from being prepared again when the surface changes size.
     */
    private void addSurfaceViewAndpreparePlayerForSDKLOW() {

        SurfaceHolder.Callback playCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Trace.i(TAG + " " + id, "surfaceCreated");
                setWillNotDraw(false); // 배경이 안그려질때를 위해서
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Trace.i(TAG + " " + id, "surfaceDestroyed");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Trace.i(TAG + " " + id, "surfaceChanged");

                if (!"".equals(path) && status != 5
                        && status != 1) {
                    preparePlayer();
                }
            }
        };
        // Replaces the SurfaceView of an earlier showMovie, if any.
        removeView(textureView);
        textureView = new SurfaceView(this.getContext());
        ((SurfaceView) textureView).getHolder().addCallback(playCallback);
        ((SurfaceView) textureView).getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        ((SurfaceView) textureView).getHolder().setFormat(PixelFormat.TRANSLUCENT);

        LayoutParams baseParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.TOP | Gravity.LEFT);
        addView(textureView, 0, baseParams);
    }

    /**
     * Resumes only a paused player; in any other case, including a released one, it falls back to
     * the stopped UI, and the caller must use showMovie to play again.
     */
    public void resumeMovie() {

        if (activePlayingView != this) {
            pauseActiveView();
        }

        if (mp == null || status != 1) {
            updateUIForStatus(2, userInteractionStatus);
            return;
        }
        heyMpSeeMute();
        mp.start();
        updateUIForStatus(5, userInteractionStatus);
        startTimeBarSync();
        activePlayingView = this;
    }

    /**
     * reserveStatus 1 also cancels a start that is still pending in onPrepared or the surface
     * callback.
     */
    public void pauseMovie() {
        reserveStatus = 1;

        if (mp != null && mp.isPlaying()) {
            mp.pause();
            updateUIForStatus(1, userInteractionStatus);
        } else if (mp != null && status == 1) {
            // 이미 일시정지 상태면 그대로 둔다.
        } else {
            updateUIForStatus(2, userInteractionStatus);
        }
    }

    /**
     * Resets the UI to stopped first, then releases the player and the Surface. The player release
     * runs on a new thread so the caller does not wait for it; mp is cleared right away so later
     * calls see no player.
     */
    @SuppressLint("NewApi")
    public void restoreMovie() {

        updateUIForStatus(2, userInteractionStatus);
        if (mp != null) {
            Trace.i(TAG + " " + id, "restoreMovie = mp.release();");
            final PreparedMediaPlayer mpp = mp;
            new Thread(new Runnable() {
                public void run() {
                    Trace.i(TAG + " " + id, "restoreMovie = mp.release(); Really");
                    mpp.release();
                }
            }).start();

            mp = null;
            MediaPlayerPool.getInstance().remove(mp);
        }

        if (isHighPlatform() && surface != null) {
            Trace.i(TAG + " " + id, "restoreMovie = surface.release() start;");
            surface.release();
            Trace.i(TAG + " " + id, "restoreMovie = surface.release() end;");
            surface = null;
        }

    }

    /**
     * Same release as restoreMovie, but leaves the view in the error state with the message
     * visible.
     */
    @SuppressLint("NewApi")
    public void restoreMovieWithError() {

        updateUIForStatus(6, userInteractionStatus);
        if (mp != null) {
            Trace.i(TAG + " " + id, "restoreMovie = mp.release();");
            final PreparedMediaPlayer mpp = mp;
            new Thread(new Runnable() {
                public void run() {
                    Trace.i(TAG + " " + id, "restoreMovie = mp.release(); Really");
                    mpp.release();
                }
            }).start();

            mp = null;
            MediaPlayerPool.getInstance().remove(mp);
        }

        if (isHighPlatform() && surface != null) {
            Trace.i(TAG + " " + id, "restoreMovie = surface.release() start;");
            surface.release();
            Trace.i(TAG + " " + id, "restoreMovie = surface.release() end;");
            surface = null;
        }
    }

    /**
     * lastPosition keeps the last position above zero, so it still holds where playback was after
     * the player has been released.
     */
    public int getCurrentPosition() {
        int cp = mp != null ? mp.getCurrentPosition() : 0;
        if (cp > 0)
            lastPosition = cp;
        return cp;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public int getDuration() {
        return mp != null && mp.isPrepared() ? mp.getDuration() : 0;
    }

    /**
     * Progress is position over duration as a fraction, for example 7500/15000 gives 0.5. The
     * label shows live seconds only while playing, so buffering text and stopped times are not
     * overwritten.
     */
    public int refreshTimebar() {
        int cp = getCurrentPosition();
        int du = mp == null ? 0 : mp.getDuration();
        timeBar.setProgress((float) cp / (float) du);
        if (status == 5) {
            showText(cp / 1000);
        }
        return cp;
    }

    /**
     * The guard keeps only one loop running; clearing pending callbacks before posting also drops
     * a stale tick.
     */
    public void startTimeBarSync() {

        if (!timeBarIng) {
            timeBarIng = true;
            timeBar.removeCallbacks(timebarProcess);
            timeBar.post(timebarProcess);
        }
    }

    public void stopTimeBarSync() {
        timeBarIng = false;
        timeBar.removeCallbacks(timebarProcess);
    }

    public static void pauseActiveView() {

        try {
            if (activePlayingView != null) {
                activePlayingView.pauseMovie();
            }
        } catch (Exception e) {
            Trace.e(TAG, e);
        }
    }

    /**
     * Changes the shared flag and applies the volume to the active view only; mute icons refresh
     * at the next status change.
     */
    public static void setMute(boolean isMute) {
        TextureMovieView.isMute = isMute;
        if (isMute) {
            if (activePlayingView != null) {
                activePlayingView.muteOn();
            }
        } else {
            if (activePlayingView != null) {
                activePlayingView.muteOff();
            }
        }
    }

    public void updateMuteBtn() {
        if (isMute) {
            muteBtn.setImageResource(VideoConfig.MUTE_SOUND_OFF);
        } else {
            muteBtn.setImageResource(VideoConfig.MUTE_SOUND_ON);
        }
    }

    /**
     * Uses the separate full-length URL when one is set, else the current path, and hands it to an
     * external video activity. FLAG_ACTIVITY_NEW_TASK is required when mContext is not an
     * Activity.
     */
    public void playFullMode() {

        String url = fullMovieUrl;
        if (fullMovieUrl == null || "".equals(fullMovieUrl)) {
            url = path;
        }

        updateUIForStatus(2, userInteractionStatus);

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "video/*");
        intent.putExtra("force_fullscreen", true);
        mContext.startActivity(intent);

    }

    /**
     * Pushes the shared mute flag into the current player; it is called before each start because
     * every new player begins at full volume.
     */
    public void heyMpSeeMute() {
        if (isMute) {
            muteOn();
        } else {
            muteOff();
        }
    }

    public void muteOn() {
        if (mp != null) {
            mp.setVolume((float) 0.0, (float) 0.0);
        }
    }

    public void muteOff() {
        if (mp != null) {
            mp.setVolume((float) 1.0, (float) 1.0);
        }
    }

    // ////////////// 어니메이션 ////////////////

    public class ControllerMoveAnimation extends Animation {

        /**
         * Slides a view by animating its bottom margin from the value at construction to the
         * target. Example: from 0 to -120 px, interpolatedTime 0.5 sets the margin to -60.
         */
        int startBottomMargin;
        int toBottomMargin;
        View v;

        public ControllerMoveAnimation(View v, int toBottomMargin) {
            this.v = v;
            LayoutParams l = (LayoutParams) v.getLayoutParams();
            this.startBottomMargin = l.bottomMargin;
            this.toBottomMargin = toBottomMargin;
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            LayoutParams l = (LayoutParams) v.getLayoutParams();
            int newBottomMargin = (int) (startBottomMargin + (toBottomMargin - startBottomMargin) * interpolatedTime);
            l.bottomMargin = newBottomMargin;
            v.requestLayout();
        }
    }

    public void controllerUp() {
        controllerUp(false);
    }

    /**
     * Any pending slide is cancelled first, so only the latest up or down request runs. The bar
     * slides to margin 0 over 300 ms after a 10 ms delay. With shouldDown set, the end of the
     * animation schedules the hide.
     */
    public void controllerUp(final boolean shouldDown) {

        controller.removeCallbacks(controllerCallback);
        controllerCallback = new Runnable() {
            @Override
            public void run() {
                Animation ani = new ControllerMoveAnimation(controller, 0);
                ani.setInterpolator(new AccelerateDecelerateInterpolator());
                ani.setDuration(300);
                if (shouldDown) {
                    ani.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            controllerDown();
                        }
                    });
                }
                controller.clearAnimation();
                controller.startAnimation(ani);
            }
        };

        controller.postDelayed(controllerCallback, 10);

    }

    public void setControllerDownEnable(boolean enable) {
        controllerDownEnable = enable;
    }

    /**
     * After three seconds the bar slides down by 40 dp, below the frame; nothing is scheduled when
     * setControllerDownEnable(false) was called.
     */
    public void controllerDown() {
        if (controllerDownEnable) {
            controller.removeCallbacks(controllerCallback);
            controllerCallback = new Runnable() {
                @Override
                public void run() {
                    int dp40px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources()
                            .getDisplayMetrics());
                    Animation ani = new ControllerMoveAnimation(controller, -dp40px);
                    ani.setInterpolator(new AccelerateDecelerateInterpolator());
                    ani.setDuration(300);
                    controller.clearAnimation();
                    controller.startAnimation(ani);
                }
            };
            controller.postDelayed(controllerCallback, 3000);
        }
    }

    /**
     * Told when playback ends: by the player, by the end check in timebarProcess, or by the
     * 30-second cut in full-screen mode.
     */
    TmvCallback callback;

    public interface TmvCallback {
        public void onPlayComplete(TextureMovieView m);
    }

    public void setCallback(TmvCallback callback) {
        this.callback = callback;
    }

}
