/*
 * Checks the image search flow end to end: the camera screen opened from the bottom bar, and a
 * picture taken, sent and cropped. It then follows the result handed back to Intro, the
 * similar-product results screen, and the history dialog with the saved shot and its crop. It also
 * checks that the shutter stays usable when no camera could be opened. It checks too that the
 * results' column switch still works after a product screen is pushed and rolled back. The class
 * uses native graphics, a fixed 360x640 dp xhdpi screen and the PictureCamera shadow, so pictures
 * and views have real pixel sizes.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

import static com.skplanet.ec2sdk.ChatRule.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.ProductFragmentTest;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.URLDecoder;
import java.net.URLEncoder;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.PictureCamera;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureCamera.class, qualifiers = "w360dp-h640dp-xhdpi")
public class ImageSearchCameraActivityTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Depth-first search for the camera preview inside the camera layout, the view itself
     * included. It returns null when none is found.
     */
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

    /**
     * The top bar's camera opens the image search; a picture is taken, sent and cropped: OK hands
     * back the similar-product search, which the app opens on its results; the history lists the
     * picture.
     */
    @Test
    public void pictureIsSentAndItsSearchHandedBack() throws Exception {
        // Permissions are granted before the activity starts, so its permission checks pass
        // without a request dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers camera 0 with ShadowCamera so the activity finds a camera to open. The second
        // test leaves this out.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Storage is reported as mounted; the picture and crop are later read back from the file
        // paths the history keeps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Intro intro = SubScreens.startApp();
        intro.findViewById(R.id.gnb_new_bottom_camera).performClick();
        // Robolectric records started activities instead of launching them. The intent is taken
        // from Intro, and the camera activity is built from it by hand.
        ShadowActivity.IntentForResult opened = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(ImageSearchCameraActivity.class.getName(), opened.intent.getComponent().getClassName());
        final ImageSearchCameraActivity activity = Robolectric.buildActivity(ImageSearchCameraActivity.class, opened.intent).setup().get();
        ImageSearchCameraPreview preview = preview(activity.findViewById(R.id.camera_layout));
        // The SurfaceView has only a fake holder. Each callback registered on it is told that a
        // 720x1280 surface was created and sized, as a device would do once the preview shows.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 720, 1280);
        }

        activity.findViewById(R.id.cameraShutterBtn).performClick();
        // OK is tapped on each 100 ms poll until the activity is finishing. The test therefore
        // does not depend on how many looper turns the shot and the upload take.
        SubScreens.await(() -> {
            activity.findViewById(R.id.btn_shopping_search_ok).performClick();
            return activity.isFinishing();
        });
        assertEquals(224, shadowOf(activity).getResultCode());
        String search = URLDecoder.decode(shadowOf(activity).getResultIntent().getStringExtra("loadurl"), "utf-8");
        assertTrue(search, search.startsWith("app://goimagesearch/shooting/"));
        assertTrue(search, search.contains("getSimilarPrdInfoV3.tmall?searchType=shooting&imgCategory="));
        assertTrue(search, search.contains("imgPath=http%3A%2F%2Fimg.shop.example%2Fbanner%2Fimgsrch%2F"));
        assertTrue(search, search.contains("&rect=80.0%2C60.0%2C"));

        // Delivers the camera's result to Intro as the framework would. Intro then pushes the
        // results screen onto HBComponentManager, read on the next line.
        shadowOf(intro).receiveResult(opened.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        final ImageSearchFragment results = (ImageSearchFragment) HBComponentManager.getInstance().getCurrentNativeViewItem().fragment;
        // The results arrive over the network, so the status data is awaited before its product
        // count is read.
        SubScreens.await(() -> results.getStatus().data != null);
        assertTrue(results.getStatus().data.optInt("productCount") > 0);
        assertTrue(results.getListView().getAdapter().getCount() > 0);
        // the similar products show as the search's product cells, with their names and prices
        final JSONObject first = results.getStatus().data.getJSONArray("data").getJSONObject(0);
        // Rows are drawn after the data arrives, so the first product's name is awaited before
        // asserting. await never fails by itself, which is why the same check is asserted again.
        SubScreens.await(() -> shows(results.getListView(), first.getString("prdNm")));
        assertTrue(shows(results.getListView(), first.getString("prdNm")));
        // The price is matched in the form commaInEvery3Digit gives it, the same form the cell
        // shows.
        assertTrue(shows(results.getListView(), CellCreator.commaInEvery3Digit(first.getString("finalDscPrice"))));
        ProductFragmentTest.draw("image-search-results");

        // A fresh history dialog on the camera activity lists the shots kept so far. After this
        // test's single shot, it lists exactly one.
        final ImageSearchHistoryDialog history = new ImageSearchHistoryDialog(activity, null);
        history.show();
        final ListView shots = (ListView) history.findViewById(R.id.lvMain);
        SubScreens.await(() -> shots.getAdapter().getCount() > 0);
        // The DataNot view is gone only when the history has entries.
        assertEquals(View.GONE, history.findViewById(R.id.DataNot).getVisibility());
        assertEquals(1, shots.getAdapter().getCount());

        // the crop is the box's part of the picture: 320 x 360 of the shop's 480 x 480 view of it
        JSONObject shot = (JSONObject) shots.getAdapter().getItem(0);
        Bitmap picture = BitmapFactory.decodeFile(shot.getString("appImgPath"));
        Bitmap crop = BitmapFactory.decodeFile(shot.getString("appCropImgPath"));
        // A tolerance of 2 px absorbs rounding. For example, a picture 960 px wide must give a
        // crop of 640 ± 2 px.
        assertEquals(picture.getWidth() * 320 / 480f, crop.getWidth(), 2);
        assertEquals(picture.getHeight() * 360 / 480f, crop.getHeight(), 2);
    }

    /** A shutter tap while the camera could not be opened takes no picture; the shutter still works. */
    @Test
    public void shutterWorksAgainWhenNoCameraIsOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No camera is registered with ShadowCamera here, so opening the camera fails before the
        // shutter is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSearchCameraActivity.class).putExtra("START_TYPE_FLAG", true);
        ImageSearchCameraActivity activity = Robolectric.buildActivity(ImageSearchCameraActivity.class, intent).setup().get();
        View shutter = activity.findViewById(R.id.cameraShutterBtn);
        shutter.performClick();
        // The failed tap must not leave the shutter disabled.
        assertTrue(shutter.isEnabled());
    }

    /** Three columns, then a product and back: the column switch still turns the results to two. */
    @Test
    public void columnSwitchWorksAfterComingBack() throws Exception {
        // A shot is built by hand with empty paths, only so getDeepLinkSimilarPrdInfoUrl yields a
        // results link without using the camera.
        ImageSearchData shot = new ImageSearchData();
        shot.type = ImageSearchType.SERVER_SHOT;
        shot.category = "shoes";
        shot.imgPath = shot.appImgPath = shot.appCropImgPath = "";
        String link = ImageSearchUrl.getDeepLinkSimilarPrdInfoUrl(false, shot);
        final ImageSearchFragment results = (ImageSearchFragment) SubScreens.open("goimagesearch", URLDecoder.decode(link.substring("app://goimagesearch/".length()), "utf-8"));
        SubScreens.await(() -> results.getStatus().data != null);
        try {
            // The first switch tap turns the results to three columns. The row count it leaves is
            // kept to compare against after the return.
            results.getView().findViewById(R.id.btn_change).performClick();
            int threeColumns = results.getListView().getAdapter().getCount();

            String product = "http://m.shop.example/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=1000004";
            // Pushing a product screen and rolling it back, with the looper run after each step,
            // is the trip away and back the case is about.
            HBComponentManager.getInstance().pushView("goproduct", product, "app://goproduct/" + URLEncoder.encode(product, "utf-8"));
            shadowOf(Looper.getMainLooper()).idle();
            HBComponentManager.getInstance().rollbackLastNativeView();
            shadowOf(Looper.getMainLooper()).idle();
            results.getView().findViewById(R.id.btn_change).performClick();
            // A row count different from the three-column one shows that the switch changed the
            // layout again.
            assertNotEquals(threeColumns, results.getListView().getAdapter().getCount());
        } finally {
            // the other cases start with no image search open
            HBComponentManager.getInstance().rollbackLastNativeView();
        }
    }
}
