/*
 * Returns a synchronised clock string: server time plus local elapsed time since sync, in
 * hundredths of a second. For example, with server 5000, local 100 and 3000 ms elapsed, the result
 * is 5000 + (300 - 100) = 5200.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

import android.os.SystemClock;

public class AppClock {

    public static long mServerTime = 0L;
    public static long mLocalTime = 0L;
    public static long mReqTime = 0L;

    public static int mode = 0;  // &2: also store the computed time in mReqTime

    public static String nowInString() {
        synchronized (AppClock.class)
        {
            // mLocalTime must be recorded in the same hundredths-of-a-second units as
            // elapsedRealtime()/10, or the difference is meaningless.
            long t = (mServerTime + (SystemClock.elapsedRealtime() / 10 - mLocalTime));
            if ((mode & 2) > 0) mReqTime = t;
            return (Long.toString(t));
        }
    }

};
