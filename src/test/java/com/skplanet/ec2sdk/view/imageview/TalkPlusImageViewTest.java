/*
 * Robolectric tests of TalkPlusImageView's animated GIF path, with Movie replaced by ShadowGif so
 * any bytes decode to a 20x10 movie lasting 1000 ms. Each test writes a temp file holding only a
 * GIF header, hands its path to setAnimatedDrawable, and then polls, because the view finishes
 * loading after the call returns. Two of the tests poll the private mStart field by reflection,
 * and one polls the laid-out height. Frames are drawn onto bitmap canvases and checked through the
 * shadow's invalidation flag. One test uses two latches to force a draw and a background init to
 * overlap.
 */
package com.skplanet.ec2sdk.view.imageview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The GIF view's playback, with a one-second GIF (Robolectric decodes no GIF, so ShadowGif gives its timing). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TalkPlusImageViewTest.ShadowGif.class)
public class TalkPlusImageViewTest {

    /** Played once, the GIF asks for frames during its second and no more after it. */
    @Test
    public void aGifPlayedOnceStopsAfterItsDuration() throws Exception {
        // Only the six header characters are written, and ShadowGif ignores the data, so no real
        // frames are needed.
        File gif = File.createTempFile("once", ".gif");
        Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        TalkPlusImageView view = new TalkPlusImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 10, 10);
        view.setAnimatedDrawable(gif.getPath(), 1);
        // Polls mStart by reflection at most 100 times, 10 ms apart, and goes on after about a
        // second either way.
        for (int i = 0; i < 100 && (long) ReflectionHelpers.getField(view, "mStart") == 0; i++) {
            Thread.sleep(10);
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

        // Clearing the flag first means the check below sees only invalidations made by this draw.
        shadowOf(view).clearWasInvalidated();
        view.draw(canvas);
        // Within the first second, drawing asks for another frame.
        assertTrue(shadowOf(view).wasInvalidated());

        // 1200 ms passes the 1000 ms duration that ShadowGif reports, with 200 ms to spare.
        Thread.sleep(1200);
        shadowOf(view).clearWasInvalidated();
        view.draw(canvas);
        // After the duration the draw no longer invalidates, so playback has stopped.
        assertFalse(shadowOf(view).wasInvalidated());
    }

    /** A new GIF set while the old one plays: a frame being drawn meets no movie cleared under it. */
    @Test
    public void aNewGifSetWhileOnePlaysDrawsWithoutCrashing() throws Exception {
        File first = File.createTempFile("first", ".gif"), second = File.createTempFile("second", ".gif");
        Files.write(first.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        Files.write(second.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        // drawing opens when a frame is inside Canvas.save, and cleared opens when the first GIF's
        // background init has finished.
        CountDownLatch drawing = new CountDownLatch(1), cleared = new CountDownLatch(1);
        TalkPlusImageView view = new TalkPlusImageView(RuntimeEnvironment.getApplication()) {
            @Override
            public void init() {
                // Off the UI thread, the old GIF is cleared only once a frame of it is being drawn.
                boolean background = first.getPath().equals(mImagePath) && Looper.myLooper() != Looper.getMainLooper();
                if (background) await(drawing);
                super.init();
                if (background) cleared.countDown();
            }
        };
        view.layout(0, 0, 10, 10);
        view.setAnimatedDrawable(first.getPath());
        for (int i = 0; i < 100 && (long) ReflectionHelpers.getField(view, "mStart") == 0; i++) {
            Thread.sleep(10);
        }
        // The second GIF replaces the first while the first is playing.
        view.setAnimatedDrawable(second.getPath());
        // save() releases the background init and then holds the draw until that init has run, so
        // the clearing falls in the middle of the frame. The test passes if draw returns without
        // an exception.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public int save() {
                drawing.countDown();
                await(cleared);
                return super.save();
            }
        });
    }

    /** In fit mode, a GIF decoded after the view was laid out takes the height of its proportions (20x10 at width 200). */
    @Test
    public void aFittedGifTakesItsHeightOnceDecoded() throws Exception {
        File gif = File.createTempFile("fit", ".gif");
        Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        // A real activity gives the view a parent, which lays it out at width 200 with a
        // wrap-content height.
        Activity activity = Robolectric.setupActivity(Activity.class);
        TalkPlusImageView view = new TalkPlusImageView(activity);
        view.fit(true);
        activity.setContentView(view, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling lays the view out before the GIF is set, so the height has to change after
        // decoding.
        shadowOf(Looper.getMainLooper()).idle();
        view.setAnimatedDrawable(gif.getPath());
        // Each pass sleeps 10 ms and advances the main looper 20 ms so that posted layout runs.
        // The height waited for is 200 × 10 / 20 = 100.
        for (int i = 0; i < 100 && view.getHeight() != 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(100, view.getHeight());
    }

    /**
     * Waits up to 2 seconds and ignores a timeout, so a missed count-down slows the test instead
     * of hanging it. An interruption is rethrown unchecked because the init() and save()
     * overrides, which declare no checked exceptions, call this.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric uses these methods in place of Movie's for every test in this class.
     */
    @Implements(Movie.class)
    public static class ShadowGif {
        @Implementation
        protected static Movie decodeByteArray(byte[] data, int offset, int length) {
            // Builds a Movie through its long-argument constructor by reflection, so every decode
            // returns a movie whatever the bytes are.
            return ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        }

        @Implementation
        protected int duration() {
            // This is the duration in milliseconds that playback in the first test runs against.
            return 1000;
        }

        @Implementation
        protected int width() {
            // Together with height 10 this gives a 2:1 ratio, so fit mode at width 200 gives a
            // height of 100.
            return 20;
        }

        @Implementation
        protected int height() {
            return 10;
        }
    }
}
