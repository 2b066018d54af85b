package com.skplanet.renvadex.global.subfragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import skt.tmall.mobile.manager.HBComponentManager;

/** Test helper: starts the app as its launcher does, opens its native screens, waits on the main looper. */
public final class SubScreens {
    private SubScreens() {
    }

    /** Runs the main looper (and the network threads) until done holds, thirty seconds at most. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Runs the main looper (and the network threads) for millis. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * Launches Intro and waits for its main screen, as a user does: until its splash is gone. Ending the
     * splash starts the walk-through (taken off the started list here), which cancels a tap still pending,
     * and a splash left to a later test ends over that test's start.
     */
    public static Intro startApp() throws Exception {
        Robolectric.buildActivity(Intro.class).setup();
        await(() -> Intro.instance.findViewById(R.id.frameNative) != null && Intro.instance.findViewById(R.id.intro_image) == null);
        while (shadowOf(Intro.instance).getNextStartedActivityForResult() != null || shadowOf(Intro.instance).getNextStartedActivity() != null) {
            // the start's own screens (walk-through)
        }
        return Intro.instance;
    }

    /**
     * Taps view's window at the view's centre, as a finger would; the view must show, with a size, for a
     * finger to find it.
     */
    public static void tap(View view) {
        touch(view, 0);
    }

    /** Holds a finger on the view's centre for a second, as a long press. */
    public static void press(View view) {
        touch(view, 1000);
    }

    private static void touch(View view, long millis) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("nothing to tap: " + view + " " + view.getWidth() + "x" + view.getHeight());
        }
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + Math.max(millis, 50), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens app://command/url the way the app pushes a native screen, and gives its fragment. The
     * screens an earlier test left open (the manager outlives each test's Intro) are closed first.
     */
    public static NativeFragment open(String command, String url) throws Exception {
        startApp();
        for (int i = 0; i < 20 && HBComponentManager.getInstance().getCurrentNativeViewItem() != null; i++) {
            HBComponentManager.getInstance().rollbackLastNativeView();
        }
        HBComponentManager.getInstance().pushView(command, url, "app://" + command + "/" + URLEncoder.encode(url, "utf-8"));
        shadowOf(Looper.getMainLooper()).idle();
        return HBComponentManager.getInstance().getCurrentNativeViewItem().fragment;
    }
}
