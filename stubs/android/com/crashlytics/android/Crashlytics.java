// Stand-in for the Fabric Crashlytics SDK: keys and caught exceptions go to the log; no crash report is sent.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new HashMap<String, String>();

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setBool(String key, boolean value) {
        keys.put(key, String.valueOf(value));
    }

    public static synchronized void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal " + keys, throwable);
    }
}
