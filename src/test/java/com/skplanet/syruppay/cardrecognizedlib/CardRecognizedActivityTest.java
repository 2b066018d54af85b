/*
 * Runs the card scan screen end to end with native graphics. A payment activity launches the scan
 * through CardScanLauncher, and the test waits for CreditCardRecognizer to initialise, fakes a
 * rotated back camera, and feeds one drawn NV21 frame through the preview callback. The result
 * intent must carry the number groups, the expiry and the type as JSON. Two more tests check that
 * FLAG_SECURE survives leaving and returning, and that a camera offering only 1920x1080 gets that
 * preview size. The helpers are called in order: openBackCamera after setup, then changeSurface,
 * because the camera field is read right after surfaceCreated.
 */
package com.skplanet.syruppay.cardrecognizedlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.skplanet.imgproc.creditcardrecognizer.CreditCardRecognizer;
import com.skplanet.payment.common.manager.CardScanLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardRecognizedActivityTest {

    /**
     * What the camera sees: a light card held upright in the guide of the portrait screen, its
     * number and expiry printed on it; the sensor, turned 90 degrees, gives it as a landscape
     * NV21 frame.
     */
    private static byte[] cardFrame(int width, int height, Rect guide, String number, String expiry) {
        // The bitmap is height by width, the portrait screen's shape, so for 640x480 it is 480
        // wide and 640 tall, and the guide is drawn in these portrait coordinates.
        Bitmap picture = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(60, 60, 60));
        Paint card = new Paint();
        card.setColor(Color.rgb(235, 235, 225));
        canvas.drawRect(guide, card);
        Paint text = new Paint();
        text.setTypeface(Typeface.MONOSPACE);
        text.setAntiAlias(true);
        text.setColor(Color.rgb(20, 20, 30));
        // Sizes the monospace text so the number spans about 85% of the guide's width, taking a
        // glyph as 0.6 of the text size. For a 19-character number and a guide 400 wide,
        // 400*0.85/(19*0.6) is about 29.8.
        text.setTextSize(guide.width() * 0.85f / (number.length() * 0.6f));
        canvas.drawText(number, guide.left + guide.width() * 0.06f, guide.top + guide.height() * 0.55f, text);
        // The expiry is drawn at 80% of the number's size, lower down and further right.
        text.setTextSize(text.getTextSize() * 0.8f);
        canvas.drawText(expiry, guide.left + guide.width() * 0.45f, guide.top + guide.height() * 0.85f, text);

        Matrix sensor = new Matrix();
        // Rotating by -90 turns the 480x640 portrait picture into a 640x480 landscape one, as a
        // sensor mounted at 90 degrees would deliver it.
        sensor.postRotate(-90);
        picture = Bitmap.createBitmap(picture, 0, 0, height, width, sensor, false);

        // ARGB to NV21: the Y plane, then V and U for each 2x2 block.
        int[] argb = new int[width * height];
        // The stride is width because the rotated bitmap is now width pixels wide.
        picture.getPixels(argb, 0, width, 0, 0, width, height);
        // NV21 uses 12 bits per pixel: a full-size luma plane plus one interleaved chroma pair per
        // 2x2 block, so 640x480 needs 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = argb[j * width + i];
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                // Fixed-point luma clamped to 16..235. White (255, 255, 255) gives
                // (220*255+128)>>8 = 219, and adding 16 gives 235.
                nv21[j * width + i] = (byte) Math.max(16, Math.min(235, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Chroma is sampled once per 2x2 block, from its top-left pixel. Because i is
                // even, (j/2)*width + i puts each pair at an even offset in the chroma plane,
                // whose rows are width bytes long.
                if (j % 2 == 0 && i % 2 == 0) {
                    int uv = width * height + (j / 2) * width + i;
                    // NV21 stores V before U, so the first byte of the pair is the red-difference
                    // value. A grey pixel with r = g = b gives 128 in both bytes.
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /**
     * Each round sleeps 50 ms of real time for background threads, then advances the main looper
     * by 50 ms.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A back camera turned 90 degrees, opened by the scan screen's surface, whose only preview size is width x height. */
    static Camera openBackCamera(CardRecognizedActivity activity, int width, int height) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // The camera info is registered before the surface exists, so a back camera is there to
        // open when the callbacks run.
        ShadowCamera.addCameraInfo(0, back);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.frame_camera)).getFakeSurfaceHolder();
        // The test calls surfaceCreated on every registered callback itself; nothing else creates
        // the surface here.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The activity keeps the opened camera in its mCamera field, which is read by reflection
        // so the test can configure and drive it.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        // Clearing the supported sizes first makes the size added next the only one offered.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(width, height);
        camera.setParameters(parameters);
        return camera;
    }

    /**
     * Sends surfaceChanged to every callback with an opaque format and the camera view's own width
     * and height, as a real surface would report after layout.
     */
    static void changeSurface(CardRecognizedActivity activity) {
        SurfaceView cameraView = (SurfaceView) activity.findViewById(R.id.frame_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(cameraView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, cameraView.getWidth(), cameraView.getHeight());
        }
    }

    @Test
    public void scanReadsTheCardNumberAndExpiryFromTheCameraFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted before the launch, so the scan screen can open the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity payment = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started activity instead of starting it. The intent is taken
        // back from the payment activity's record and used to build the scan screen.
        CardScanLauncher.startCardScan(payment, 9090);
        Intent scan = shadowOf(payment).getNextStartedActivityForResult().intent;

        CardRecognizedActivity activity = Robolectric.buildActivity(CardRecognizedActivity.class, scan).setup().get();
        // The recognizer initialises asynchronously. Up to 100 rounds of 50 ms, about five
        // seconds, are allowed before the assertion below fails.
        for (int i = 0; i < 100 && !CreditCardRecognizer.isInit(); i++) {
            idle(1);
        }
        assertTrue(CreditCardRecognizer.isInit());

        // The device: a back camera turned 90 degrees whose preview is 640x480 NV21 frames.
        Camera camera = openBackCamera(activity, 640, 480);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        changeSurface(activity);
        idle(2);

        // The guide is asked for at the 640x480 preview size and 90 degrees of rotation, so the
        // card is drawn exactly where the screen's guide crops.
        Rect guide = ((ClippingView) activity.findViewById(R.id.clipping_view)).getCropRect(640, 480, 90);
        // One frame is fed, and the loop below waits up to about five seconds for the activity to
        // finish with its result.
        shadowOf(camera).invokePreviewCallback(cardFrame(640, 480, guide, "4111 1111 1111 1111", "08/29"));
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            idle(1);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject card = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("cardinfojson"));
        // The number comes back as four string groups of four digits, and the expiry as month and
        // year strings.
        assertEquals("[\"4111\",\"1111\",\"1111\",\"1111\"]", card.getJSONArray("digits").toString());
        assertEquals("[\"08\",\"29\"]", card.getJSONArray("validNum").toString());
        assertEquals("VISA", card.getString("type"));
    }

    @Test
    public void theScanScreenStaysSecureAfterTheUserComesBack() throws Exception {
        // Built with an empty Intent, since this check needs no launcher.
        ActivityController<CardRecognizedActivity> controller = Robolectric.buildActivity(CardRecognizedActivity.class, new Intent()).setup();
        for (int i = 0; i < 100 && !CreditCardRecognizer.isInit(); i++) {
            idle(1);
        }

        // A full pause, stop, restart, start and resume cycle, as when the user leaves and
        // returns; the window flag must still be set afterwards.
        controller.pause().stop().restart().start().resume();

        int flags = controller.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    /** A camera whose only preview size is 1920x1080 gets that size set, and the scan stays open. */
    @Test
    public void aCameraWithOnlyAFullHdPreviewGetsThatSizeSet() throws Exception {
        CardRecognizedActivity activity = Robolectric.buildActivity(CardRecognizedActivity.class, new Intent()).setup().get();
        for (int i = 0; i < 100 && !CreditCardRecognizer.isInit(); i++) {
            idle(1);
        }
        // The only size offered is 1920x1080, so the checks below show that the activity sets it
        // rather than finishing.
        Camera camera = openBackCamera(activity, 1920, 1080);
        changeSurface(activity);

        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(1920, size.width);
        assertEquals(1080, size.height);
        assertFalse(activity.isFinishing());
    }
}
