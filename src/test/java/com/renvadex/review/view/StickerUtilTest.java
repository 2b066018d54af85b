/*
 * Checks that saving a photo with stickers flattens the photo and its stickers into a JPEG while
 * leaving out the stickers' on-screen controls. It uses native graphics so that views draw real
 * pixels. A 300x300 blue layout is the photo, and a 60x60 red bitmap is added as a sticker. After
 * the main looper runs, the image is saved to a temporary file and decoded, and its pixels are
 * compared with a per-channel tolerance.
 */
package com.renvadex.review.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JPEG compression shifts colours, so each channel may differ by up to 39 from the target. For
     * example, a decoded (230, 20, 10) still counts as red (255, 0, 0).
     */
    private static boolean near(int color, int r, int g, int b) {
        return Math.abs(Color.red(color) - r) < 40 && Math.abs(Color.green(color) - g) < 40 && Math.abs(Color.blue(color) - b) < 40;
    }

    @Test
    public void savesThePhotoWithItsStickersAndWithoutTheirControls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout photo = new FrameLayout(activity);
        photo.setBackgroundColor(Color.BLUE);
        // The layout size fixes the photo at 300 by 300, which the saved width is checked against.
        activity.setContentView(photo, new FrameLayout.LayoutParams(300, 300));
        StickerUtil stickers = new StickerUtil(activity, photo);

        Bitmap heart = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        heart.eraseColor(Color.RED);
        stickers.addSticker(heart);
        // Runs the work queued on the main looper, so the sticker view is attached and laid out
        // before its index and position are read.
        shadowOf(Looper.getMainLooper()).idle();
        StickerView sticker = (StickerView) photo.getChildAt(0);
        // The first sticker added is expected to carry index 1.
        assertEquals(1, sticker.getViewIndex());

        File out = new File(folder.getRoot(), "edited.jpg");
        // The rectangle covers the whole 300x300 photo, so saved pixel coordinates match the
        // layout's coordinates.
        assertTrue(stickers.saveImage(out.getPath(), new Rect(0, 0, 300, 300)));
        byte[] jpeg = java.nio.file.Files.readAllBytes(out.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(300, saved.getWidth());
        int left = sticker.getLeft();
        int top = sticker.getTop();
        // The sticker is on the photo, and its border (a control) is not.
        assertTrue(near(saved.getPixel(left + 30, top + 30), 255, 0, 0));
        // One pixel inside the sticker's left edge, where a drawn border would sit, must still be
        // the sticker's red.
        assertTrue(near(saved.getPixel(left + 1, top + 30), 255, 0, 0));
        // The corner pixel must be the blue photo background, so the sticker is expected to sit
        // away from the top-left corner.
        assertTrue(near(saved.getPixel(5, 5), 0, 0, 255));
    }
}
