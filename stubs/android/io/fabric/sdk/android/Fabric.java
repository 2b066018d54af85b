// Stand-in for the Fabric SDK: there is no outside service to start, so the kits stay in-process.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    /** The first call sets Fabric up; later calls return that same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
