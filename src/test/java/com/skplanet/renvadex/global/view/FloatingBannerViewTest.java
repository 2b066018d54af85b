/*
 * Starts the app, then gives the home page a layer list made of its own first layer and a floating
 * banner entry. The test checks that the banner's picture shows with some height, draws a picture,
 * and taps Close to see that the picture is no longer shown.
 */
package com.skplanet.renvadex.global.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.ProductFragmentTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingBannerViewTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * A home page whose layer data brings a floating banner (the stand-in's home brings none) shows it
     * with its picture and a Close button; Close hides the layer.
     */
    @Test
    public void theHomesFloatingBannerShowsAndCloses() throws Exception {
        // startApp returns the started Intro, whose current main fragment is the home page.
        MainNativeFragment home = (MainNativeFragment) SubScreens.startApp().getCurrentMainFragment();
        // The banner carries its picture, its link and an extra colour value.
        JSONObject banner = new JSONObject().put("lnkBnnrImgUrl", "http://img.shop.example/ex_t/R/300x60/floating")
                .put("dispObjLnkUrl", "app://goproduct/1000001").put("extraText", "#ccffffff");
        JSONObject floating = new JSONObject().put("floatingBannerList", new JSONArray().put(new JSONObject().put("floatingBanner", banner)));
        // Keeps the home's own first layer so only the floating entry is new.
        home.createHomeTabLayer(new JSONArray().put(home.status.homeLayerData.get(0)).put(floating));
        SubScreens.run(1000);

        View picture = home.getView().findViewById(R.id.bannerImg);
        // A height above zero shows the picture was really laid out, not only set visible.
        assertTrue("the banner's picture does not show", picture.isShown() && picture.getHeight() > 0);
        // Drawing needs the native graphics mode set on the class.
        ProductFragmentTest.draw("home-floating-banner");
        SubScreens.tap(home.getView().findViewById(R.id.bannerClose));
        SubScreens.run(200);
        // Close hides the whole layer, so the picture inside is no longer shown.
        assertFalse("Close left the banner", picture.isShown());
    }
}
