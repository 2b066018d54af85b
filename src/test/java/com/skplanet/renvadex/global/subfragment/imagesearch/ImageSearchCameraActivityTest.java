package com.skplanet.renvadex.global.subfragment.imagesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.PictureCamera;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureCamera.class)
public class ImageSearchCameraActivityTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static ImageSearchCameraPreview preview(View view) {
        if (view instanceof ImageSearchCameraPreview) {
            return (ImageSearchCameraPreview) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageSearchCameraPreview found = preview(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void dump(View v) {
        if (v instanceof android.widget.TextView) System.out.println("DBG text " + ((android.widget.TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
    }

    /** A picture is taken, sent and cropped: OK hands back the similar-product search, and the history lists it. */
    @Test
    public void pictureIsSentAndItsSearchHandedBack() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; skt.tmall.mobile.util.Trace.isDebug = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Robolectric.buildActivity(Intro.class).setup();
        final ImageSearchCameraActivity activity = Robolectric.buildActivity(ImageSearchCameraActivity.class).setup().get();
        ImageSearchCameraPreview preview = preview(activity.findViewById(R.id.camera_layout));
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 720, 1280);
        }

        activity.findViewById(R.id.cameraShutterBtn).performClick();
        await(() -> {
            activity.findViewById(R.id.btn_shopping_search_ok).performClick();
            return activity.isFinishing();
        });
        System.out.println("DBG finishing=" + activity.isFinishing() + " fail=" + activity.findViewById(R.id.layout_shopping_search_image_upload_failed).getVisibility() + " loading=" + activity.findViewById(R.id.loading_layout).getVisibility() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        dump(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(224, shadowOf(activity).getResultCode());
        String search = URLDecoder.decode(shadowOf(activity).getResultIntent().getStringExtra("loadurl"), "utf-8");
        assertTrue(search, search.startsWith("app://goimagesearch/shooting/"));
        assertTrue(search, search.contains("getSimilarPrdInfoV3.tmall?searchType=shooting&imgCategory="));
        assertTrue(search, search.contains("imgPath=%2Fimgsrch%2F"));

        final ImageSearchHistoryDialog history = new ImageSearchHistoryDialog(activity, null);
        history.show();
        await(() -> history.findViewById(R.id.DataNot).getVisibility() == View.GONE);
        assertEquals(1, ((ListView) history.findViewById(R.id.lvMain)).getAdapter().getCount());
    }
}
