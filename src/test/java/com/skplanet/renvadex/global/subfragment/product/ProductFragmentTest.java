package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.skplanet.renvadex.global.intro.Intro;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    static final String DETAIL = "http://m.shop.example/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=";

    static ProductFragment open(String prdNo) throws Exception {
        Robolectric.buildActivity(Intro.class).setup();
        String url = DETAIL + prdNo;
        HBComponentManager.getInstance().pushView("goproductnative", url, "app://goproductnative/" + URLEncoder.encode(url, "utf-8"));
        ProductFragment fragment = (ProductFragment) HBComponentManager.getInstance().getCurrentNativeViewItem().fragment;
        for (int i = 0; i < 50 && (fragment.adapter == null || fragment.adapter.getData() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return fragment;
    }

    /** A product number opens its detail: the stand-in's product is loaded and laid out in rows. */
    @Test
    public void productNumberOpensItsDetail() throws Exception {
        ProductFragment fragment = open("1000001");
        assertEquals("Linen summer shirt", fragment.adapter.getData().optString("prdNm"));
        assertEquals("29000", fragment.adapter.getData().optJSONObject("prdPrice").optString("finalDscPrc"));
        // gallery, detail, delivery and tab rows, then the description images
        assertTrue(fragment.adapter.getCount() > 6);
        assertTrue(fragment.listView.getChildCount() > 0);
    }
}
