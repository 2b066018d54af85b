package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    static ProductFragment open(String prdNo) throws Exception {
        final ProductFragment fragment = (ProductFragment) SubScreens.open("goproductnative",
                "http://m.shop.example/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=" + prdNo);
        SubScreens.await(() -> fragment.adapter != null && fragment.adapter.getData() != null);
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
