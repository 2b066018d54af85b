package com.skplanet.ec2sdk.view.imageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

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
        File gif = File.createTempFile("once", ".gif");
        Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        TalkPlusImageView view = new TalkPlusImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 10, 10);
        view.setAnimatedDrawable(gif.getPath(), 1);
        for (int i = 0; i < 100 && (long) ReflectionHelpers.getField(view, "mStart") == 0; i++) {
            Thread.sleep(10);
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

        shadowOf(view).clearWasInvalidated();
        view.draw(canvas);
        assertTrue(shadowOf(view).wasInvalidated());

        Thread.sleep(1200);
        shadowOf(view).clearWasInvalidated();
        view.draw(canvas);
        assertFalse(shadowOf(view).wasInvalidated());
    }

    @Implements(Movie.class)
    public static class ShadowGif {
        @Implementation
        protected static Movie decodeByteArray(byte[] data, int offset, int length) {
            return ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        }

        @Implementation
        protected int duration() {
            return 1000;
        }
    }
}
