/*
 * Robolectric test of the product image view's cover layers: from a product's JSON flags and the
 * age cookie, it checks which of the picture, the adult cover and the sold-out cover show.
 */
package com.android.volley.toolbox;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.preferences.Defines;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkSoldOutAdultImageViewTest {

    @Test
    public void coversAdultProductsUntilAgeIsCheckedAndMarksSoldOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkSoldOutAdultImageView view = new NetworkSoldOutAdultImageView(activity);
        // This cache never returns or keeps a bitmap, and the URL passed below is null, so only
        // the layers' visibility is under test.
        ImageLoader loader = new ImageLoader(Volley.newRequestQueue(activity), new ImageLoader.ImageCache() {
            public android.graphics.Bitmap getBitmap(String url) {
                return null;
            }

            public void putBitmap(String url, android.graphics.Bitmap bitmap) {
            }
        });
        View image = view.findViewById(R.id.id_image);
        View adult = view.findViewById(R.id.layout_id_19_give);
        View soldOut = view.findViewById(R.id.layout_id_sold_out_give);

        // Adult product (minorSelCnYn N), no age cookie yet, sold out: the picture is hidden and
        // both covers show.
        view.setImageUrl(null, loader, new JSONObject("{\"minorSelCnYn\":\"N\",\"soldOutYn\":\"Y\"}"));
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.VISIBLE, adult.getVisibility());
        assertEquals(View.VISIBLE, soldOut.getVisibility());

        // Product open to minors and in stock: picture shown, both covers hidden.
        view.setImageUrl(null, loader, new JSONObject("{\"minorSelCnYn\":\"Y\",\"soldOutYn\":\"N\"}"));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, adult.getVisibility());
        assertEquals(View.GONE, soldOut.getVisibility());

        // An age-checked member sees the adult product's picture.
        CookieManager.getInstance().setCookie(Defines.getDomain(), "TMALL_STATIC=Y");
        // The cookie is set only now, after the cases that need it absent; soldOutYn is left out
        // here, and the sold-out cover is not checked.
        view.setImageUrl(null, loader, new JSONObject("{\"minorSelCnYn\":\"N\"}"));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, adult.getVisibility());
    }
}
