/*
 * Shared holder for prepared players, kept both in a map under string keys and in a list; a player
 * removes itself from both when released.
 */
package com.braterex.video11st.lite.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skt.tmall.mobile.util.Trace;

public class MediaPlayerPool {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static MediaPlayerPool instance = null;

    private Map<String, PreparedMediaPlayer> players = new HashMap<String, PreparedMediaPlayer>();
    private List<PreparedMediaPlayer> playersFIFO = new ArrayList<PreparedMediaPlayer>();

    public static MediaPlayerPool getInstance() {
        if (instance == null)
            instance = new MediaPlayerPool();
        return instance;
    }

    public void remove(PreparedMediaPlayer player) {
        try{
            // Keys are copied to an array first so the map can be changed inside the loop. Players
            // are matched by identity, and only the first matching key is removed. A player not
            // found in the map is left in the list. Any exception is logged, not thrown.
            Object[] keys = players.keySet().toArray();
            for(Object k : keys) {
                if (players.get(k) == player) {
                    players.remove(k);
                    playersFIFO.remove(player);
                    return;
                }
            }

        }catch(Exception e){
            Trace.e("MediaPlayerPool", e);
        }
    }

    private static boolean isOn = true;
}
