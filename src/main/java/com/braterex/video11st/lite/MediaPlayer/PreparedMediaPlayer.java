/*
 * A MediaPlayer subclass that tracks its own state. The listeners set on it are wrapped, so the
 * prepared flag and the video size are stored before the caller's listener runs. On release it
 * clears that state, lowers a shared count of live players and removes itself from the shared
 * pool. The width and height getters return the stored values and do not ask the base player.
 */
package com.braterex.video11st.lite.MediaPlayer;

import android.media.MediaPlayer;

public class PreparedMediaPlayer extends MediaPlayer {

    /**
     * Raised by each constructor call and lowered by each release call.
     */
    public static int activePreparedMediaPlayerCount = 0;

    /**
     * Stays 0 unless a size listener was set and has fired at least once.
     */
    int videoWidth;
    int videoHeight;

    boolean prepared = false;
    boolean released = false;

    public PreparedMediaPlayer() {
        super();
        activePreparedMediaPlayerCount++;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        super.prepareAsync();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Notes that the player is prepared before the listener hears of it. */
    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // The wrapper is installed even when the given listener is null, so the prepared flag is
        // still set with no listener.
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
    }

    /** Keeps the video size before the listener hears of it. */
    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        super.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                if (listener != null) {
                    listener.onVideoSizeChanged(mp, width, height);
                }
            }
        });
    }

    @Override
    public void release() {
        // The base player is released first; the flags and count are updated after it, and the
        // player leaves the pool last.
        super.release();
        released = true;
        prepared = false;
        activePreparedMediaPlayerCount--;

        MediaPlayerPool.getInstance().remove(this);
    }
}
