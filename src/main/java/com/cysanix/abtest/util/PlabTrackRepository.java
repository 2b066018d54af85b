/*
 * Persistent queue of tracking events stored in SharedPreferences, each under a slot key of the
 * form Elem_<n>. A comma-joined list of all keys is kept under its own entry so the queue survives
 * restarts. In memory, keys are split into pending keys and keys whose upload is in progress.
 * getNotStartedElem moves one key from pending to in-progress, and finishElem either deletes the
 * event or returns its key to pending. The methods that read or change the key sets are
 * synchronized on the single instance.
 */
package com.cysanix.abtest.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class PlabTrackRepository {
    private SharedPreferences sPrefs;
    private static volatile PlabTrackRepository instance;
    private Set<String> keySet;
    /**
     * Not persisted separately, but included in the saved key list, so after a restart these keys
     * come back as pending.
     */
    private Set<String> inProgressKeyMap;
    private final static Object hashmapLock = new Object();

    public static PlabTrackRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (hashmapLock) {
                if (instance == null) {
                    instance = new PlabTrackRepository(context);
                }
            }
        }
        return instance;
    }

    private PlabTrackRepository(Context context) {
        sPrefs = context.getSharedPreferences("ABTest_PreferenceHashmap", Context.MODE_PRIVATE);
        keySet = new HashSet<String>();
        inProgressKeyMap = new HashSet<String>();

        // Every saved key, including any that was mid-upload when the process ended, is loaded as
        // pending.
        String keySetStr = sPrefs.getString("PreferenceHashmap_KeySet", null);

        if (!TextUtils.isEmpty(keySetStr)) {
            String[] keySetArr = keySetStr.split(",");
            Collections.addAll(keySet, keySetArr);
        }
    }

    public synchronized int size() {
        return keySet.size();
    }

    /**
     * Takes the lowest free slot among 1000; if Elem_0 and Elem_1 are in use, the event goes to
     * Elem_2. When all 1000 slots are taken, it returns "" and the event is not stored. commit
     * writes synchronously, so the event is on disk before the call returns.
     */
    synchronized String addElem(String jsonString) {
        String putKey = null;
        for (int i = 0; i < 1000; i++) {
            String keyGen = String.format("Elem_%s", i);
            if (!keySet.contains(keyGen) && !inProgressKeyMap.contains(keyGen)) {
                putKey = keyGen;
                break;
            }
        }
        if (putKey == null)
            putKey = "";
        else {
            keySet.add(putKey);
            sPrefs.edit()
                    .putString("PreferenceHashmap_KeySet", getJoinedKeyMap())
                    .putString(putKey, jsonString)
                    .commit();
        }
        return putKey;
    }

    /**
     * Visits one pending key in HashSet order and returns null when there are none, or when that
     * key is empty or has no stored value.
     */
    synchronized ElemEntry getNotStartedElem() {
        Iterator<String> iterator = keySet.iterator();
        if (iterator.hasNext()) {
            String key = iterator.next();
            if (!TextUtils.isEmpty(key)) {
                String value = sPrefs.getString(key, null);
                if (!TextUtils.isEmpty(value)) {
                    keySet.remove(key);
                    inProgressKeyMap.add(key);
                    return new ElemEntry(key, value);
                }
            }
        }
        return null;
    }

    /**
     * A failed key returns to pending only if it was in progress, and its stored value stays. A
     * successful key is removed from both sets, and its value and the rewritten key list are
     * committed together.
     */
    synchronized void finishElem(String key, boolean isSucceed) {
        if (!isSucceed) {
            if (inProgressKeyMap.remove(key)) {
                keySet.add(key);
            }
        } else {
            keySet.remove(key);
            inProgressKeyMap.remove(key);
            sPrefs.edit()
                    .putString("PreferenceHashmap_KeySet", getJoinedKeyMap())
                    .remove(key)
                    .commit();
        }
    }

    /**
     * Lists pending keys first, then in-progress keys, and drops the trailing comma; for example,
     * {Elem_0} and {Elem_3} give "Elem_0,Elem_3".
     */
    private String getJoinedKeyMap() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keySet)
            stringBuilder.append(key).append(",");
        for (String key : inProgressKeyMap)
            stringBuilder.append(key).append(",");
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * Immutable key and value pair handed to the flush loop.
     */
    static class ElemEntry {
        private String key;
        private String value;

        ElemEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

}
