// Stand-in for the Fabric Answers SDK: events go to the log; nothing is sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", String.valueOf(event));
    }

    public void logAddToCart(AddToCartEvent event) {
        Log.d("Answers", String.valueOf(event));
    }
}
