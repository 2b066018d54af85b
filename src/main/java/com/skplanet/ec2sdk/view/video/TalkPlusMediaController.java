/*
 * Provides an on-screen control panel for a video player with two modes: before playback starts it
 * shows a start layout and warning text, and once playback starts it shows play/pause, close and
 * full-screen buttons, a seek bar and elapsed and total times. The MediaPlayerControl must be set
 * through setMediaPlayer before init, show or any click, since those call into it. A fade-out
 * runnable hides the panel after a timeout while playing, and a progress runnable refreshes the
 * bar and times about once a second while the panel shows. Close and full-screen clicks are handed
 * to a callback along with the playing state.
 */
package com.skplanet.ec2sdk.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;

import java.util.Formatter;
import java.util.Locale;

public class TalkPlusMediaController extends FrameLayout implements View.OnClickListener{

    public static interface OnButtonClickCallBack {
        public void onClick(View v);
    }

    ImageButton mCloseButton = null;
    ImageButton mPauseButton = null;
    ImageButton mInitPlayButton = null;
    ImageButton mFullScreenButton = null;
    LinearLayout mInitLayout = null;
    LinearLayout mPlayInfoLayout = null;
    MediaController.MediaPlayerControl mPlayer = null;
    TextView mPlayTimeTextView = null;
    TextView mTotalTimeTextView = null;
    StringBuilder mFormatBuilder = null;
    Formatter mFormatter = null;
    SeekBar mProgress = null;
    TextView mWarningTextView = null;

    /**
     * False shows the start layout, true the playback info layout; see setLayoutVisible.
     */
    private boolean mIsInit = false;
    private boolean mIsAutoStart = false;
    private OnButtonClickCallBack mCallback = null;
    /**
     * True between show(int) and hide; show(int) refreshes progress and takes focus only on the
     * false-to-true change.
     */
    private boolean mShowing = false;
    /**
     * True while the user drags the seek bar; setProgress then returns 0 without touching the bar
     * so it does not fight the thumb.
     */
    private boolean mDragging = false;

    public TalkPlusMediaController(Context context) {
        this(context, null);
    }

    public TalkPlusMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.talkplus_media_controller, this);
        initControllerView();
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Returns the panel to its before-playback state and shows it; seekEnable decides whether the
     * seek bar accepts drags.
     */
    public void init(boolean seekEnable) {
        mIsInit = false;
        mProgress.setEnabled(seekEnable);
        setLayoutVisible();
        show();
    }

    /**
     * Marks playback begun before starting, so a later show takes the playing-mode branch.
     */
    public void start() {
        mIsInit = true;
        mPlayer.start();
    }

    public void setInit(boolean isInit) {
        mIsInit = isInit;
    }
    public void setButtonClickCallBack(OnButtonClickCallBack callBack) {
        mCallback = callBack;
    }

    private void initControllerView() {
        mInitLayout = (LinearLayout)findViewById(R.id.layout_init);
        mPlayInfoLayout =(LinearLayout)findViewById(R.id.layout_playinfo);
        setLayoutVisible();
        mCloseButton = (ImageButton)findViewById(R.id.button_close);
        mPauseButton = (ImageButton)findViewById(R.id.button_pause);
        mFullScreenButton = (ImageButton)findViewById(R.id.button_fullscreen);
        mInitPlayButton = (ImageButton)findViewById(R.id.button_initplay);
        mPlayTimeTextView = (TextView)findViewById(R.id.textview_playtime);
        mTotalTimeTextView = (TextView)findViewById(R.id.textview_totaltime);
        mProgress = (SeekBar)findViewById(R.id.mediaplayer_progress);
        mWarningTextView = (TextView)findViewById(R.id.textview_waring);
        mInitPlayButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mFullScreenButton.setOnClickListener(this);
        mFormatBuilder = new StringBuilder();
        // The Formatter writes into mFormatBuilder, which stringForTime empties before each use so
        // results do not pile up.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        // Progress is scaled to 0..1000 rather than milliseconds; setProgress and the seek
        // listener convert between the two.
        mProgress.setMax(1000);

    }

    private void setLayoutVisible() {
        mInitLayout.setVisibility(mIsInit ? View.GONE : View.VISIBLE);
        mPlayInfoLayout.setVisibility(mIsInit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tapped button is tagged with a Boolean telling whether the player was playing, so
        // the callback can read that state; nothing is sent when no callback is set.
        if (id == R.id.button_close || id == R.id.button_fullscreen) {
            hide();
            if(mCallback != null) {
                v.setTag(mPlayer.isPlaying());
                mCallback.onClick(v);
            }
        } else if (id == R.id.button_pause) {
            if(mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            // Re-showing updates the play/pause icon and restarts or cancels the fade-out for the
            // new state.
            show();
        } else if (id == R.id.button_initplay) {
            // Starting from the start button switches to playback mode and hides the panel at
            // once.
            mPlayer.start();
            mIsInit = true;
            setLayoutVisible();
            hide();
        }

    }
    private void showCompleteDisplay() {
        mWarningTextView.setVisibility(View.GONE);
        mInitLayout.setVisibility(View.VISIBLE);
        mPlayInfoLayout.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }
    private boolean isPlayBackComplete() {

        // Requires mPlayer to be this package's VideoView, whose getCurrentState value is compared
        // with 5; another player type fails the cast.
        return ((VideoView)mPlayer).getCurrentState() == 5;
    }
    public void show() {
        // Before playback starts the warning text is shown and no fade-out is scheduled, so the
        // panel stays until changed.
        if (!mIsInit) {
            mWarningTextView.setVisibility(View.VISIBLE);

            setVisibility(View.VISIBLE);
        } else {
            // When isPlayBackComplete holds, the pending fade-out is dropped and the start layout
            // is shown again; otherwise the panel shows for 3 s.
            if (isPlayBackComplete()) {
                removeCallbacks(mFadeOut);
                showCompleteDisplay();
            } else {
                show(3000);
            }
        }
    }

    public void show(int timeout) {
        if (!mShowing) {
            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            setVisibility(View.VISIBLE);
            mShowing = true;
        }
        setLayoutVisible();
        updatePausePlay();

        // cause the progress bar to be updated even if mShowing
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        if (mPlayer.isPlaying()) {
            post(mShowProgress);


            // While playing, the panel hides after timeout ms; any earlier fade is cancelled first
            // so only the latest timeout applies.
            removeCallbacks(mFadeOut);
            postDelayed(mFadeOut, timeout);
        } else {
            setProgress();

            // While paused no fade-out is pending, so the panel stays visible.
            removeCallbacks(mFadeOut);
        }
    }

    public void hide() {
        mShowing = false;
        // Removing mShowProgress here ends the once-a-second refresh loop.
        removeCallbacks(mShowProgress);
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mShowing;
    }

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer.isPlaying()) {
                // Reschedules to land on the next whole second of playback, e.g. position 12,345
                // ms gives a 655 ms delay; the loop stops once dragging, hidden or paused.
                postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }
    };

    private void updatePausePlay() {
        if (mPauseButton == null)
            return;

        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.tp_bt_player_pause);
        } else {
            mPauseButton.setImageResource(R.drawable.tp_bt_player_play);
        }
    }

    private String stringForTime(int timeMs) {
        // Examples: 3,725,000 ms gives 1:02:05; 65,000 ms gives 01:05, since the hour field
        // appears only when nonzero.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns the current position in ms, or 0 without changes when there is no player or the user
     * is dragging.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            // A non-positive duration leaves the bar unchanged. Example: position 30,000 of
            // 120,000 ms gives 250 of 1000.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Buffer percentage 0..100 is multiplied by 10 to match the 0..1000 scale.
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mTotalTimeTextView != null) {

            mTotalTimeTextView.setText(stringForTime(duration));
        }
        if (mPlayTimeTextView != null) {
            mPlayTimeTextView.setText(stringForTime(position));
        }

        return position;
    }
    public void setFulltScreenButtonIcon(int resId){
        mFullScreenButton.setImageResource(resId);
    }
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the panel up during the drag; mShowProgress is stopped so
            // it cannot move the thumb meanwhile.
            show(3600000);

            mDragging = true;
            removeCallbacks(mShowProgress);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = mPlayer.getDuration();
            // Maps the 0..1000 bar value back to ms, e.g. 250 on a 120,000 ms video seeks to
            // 30,000; long arithmetic avoids int overflow on long videos.
            long newposition = (duration * progress) / 1000L;
            mPlayer.seekTo((int) newposition);
            if (mPlayTimeTextView != null) {
                mPlayTimeTextView.setText(stringForTime((int) newposition));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Clears dragging before refreshing so setProgress updates the bar again, then
            // restores the 3 s fade.
            mDragging = false;
            setProgress();
            updatePausePlay();
            show(3000);

            // Ensure that progress is properly updated in the future.
            post(mShowProgress);
        }
    };
}
