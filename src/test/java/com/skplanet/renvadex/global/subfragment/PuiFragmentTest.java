package com.skplanet.renvadex.global.subfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
public class PuiFragmentTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** app://gopui/[url] draws the PUI page at url: here one category's page, with its own products. */
    @Test
    public void puiPageIsDrawnFromItsUrl() throws Exception {
        Robolectric.buildActivity(Intro.class).setup();
        String url = "http://m.shop.example/MW/api/app/shop/tab/data.tmall?id=HOME&appType=gappmw&dispCtgrNo=1002";
        HBComponentManager.getInstance().pushView("gopui", url, "app://gopui/" + URLEncoder.encode(url, "utf-8"));
        PuiFragment fragment = (PuiFragment) HBComponentManager.getInstance().getCurrentNativeViewItem().fragment;
        for (int i = 0; i < 50 && (fragment.adapter == null || fragment.adapter.getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(url, fragment.getStatus().curUrl);
        assertTrue(fragment.listView.getChildCount() > 0);
        String cells = fragment.adapter.getData().toString();
        assertTrue(cells.contains("Sun cream SPF50"));
        assertFalse(cells.contains("Canvas sneakers"));
    }
}
