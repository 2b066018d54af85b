package com.braterex.video11st.lite.MediaPlayer;

import android.media.MediaPlayer;

public class PreparedMediaPlayer extends MediaPlayer {

    public static int activePreparedMediaPlayerCount = 0;

    int videoWidth;
    int videoHeight;

    boolean prepared = false;
    boolean released = false;

    public PreparedMediaPlayer() {
        super();
        // Goes up once per construction and down once per release() call.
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

    @Override
    public void release() {
        super.release();
        released = true;
        prepared = false;
        activePreparedMediaPlayerCount--;

        // Removed from the pool only after the state flags are reset.
        MediaPlayerPool.getInstance().remove(this);
    }
}
