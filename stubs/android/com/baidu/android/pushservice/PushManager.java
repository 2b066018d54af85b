// Stand-in for the Baidu push SDK: there is no Baidu push service here, so starting it only notes the call.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("BaiduPush", "startWork: no push service on this host (key " + apiKey + ")");
    }
}
