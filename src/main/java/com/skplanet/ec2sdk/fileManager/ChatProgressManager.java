/*
 * Shared registry of upload or download progress, keyed by string. updateProgressData stores a
 * percentage and notifies the listener registered under the same key. complete forwards a finish
 * event to that listener. clearMapData empties both maps, so registered listeners and stored
 * values are dropped together.
 */
package com.skplanet.ec2sdk.fileManager;

import java.util.LinkedHashMap;

public class ChatProgressManager {

    private static ChatProgressManager mInstance = null;
    LinkedHashMap<String, Integer> mMapProgressData;
    LinkedHashMap<String, ProgressListener> mMapProgressListener;

    /**
     * Lazily creates one shared instance; synchronized so two threads cannot both create it on
     * first use.
     */
    public static synchronized ChatProgressManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChatProgressManager();
        }

        return mInstance;
    }

    public ChatProgressManager() {
        mMapProgressListener = new LinkedHashMap<>();
        mMapProgressData = new LinkedHashMap<>();
    }

    /**
     * Example: after 100 is stored, a later update of 40 for that key is ignored and its listener
     * is not called; a key with 60 accepts 80 and notifies.
     */
    public void updateProgressData(String key, Integer value) {
        // once a key has reached 100 it is no longer updated
        if(!mMapProgressData.containsKey(key) || mMapProgressData.get(key).intValue() != 100){
            mMapProgressData.put(key, value);
            if(true == mMapProgressListener.containsKey(key))
                mMapProgressListener.get(key).onProgress(value);
        }

    }

    /**
     * Fires onComplete on the listener registered for this key. Stored progress is left unchanged.
     */
    public void complete(String key){
        mMapProgressListener.get(key).onComplete();
    }

    /**
     * An unknown key reads as 0, so callers see "not started" rather than null.
     */
    public int getProgressData(String key){
        if(!mMapProgressData.containsKey(key))
            return 0;
        else
            return mMapProgressData.get(key);

    }

    public void clearMapData(){
        if(mMapProgressListener != null){
            mMapProgressListener.clear();
        }
        if(mMapProgressData != null){
            mMapProgressData.clear();
        }
    }

    public void addOnOnProgressListener(String key, ProgressListener progressListener) {
        mMapProgressListener.put(key, progressListener);
    }

    public void removeOnProgressListener(String key){
        mMapProgressListener.remove(key);
    }

    public interface ProgressListener{
        public void onProgress(int progress);
        public void onComplete();
    }
}
