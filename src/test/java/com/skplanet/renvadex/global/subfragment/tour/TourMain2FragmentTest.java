package com.skplanet.renvadex.global.subfragment.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.widget.ListAdapter;

import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class TourMain2FragmentTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** app://gotourmain/[url] draws the tour main page: the tours, cheapest first, on screen. */
    @Test
    public void tourMainListsTheTours() throws Exception {
        final TourMain2Fragment fragment = (TourMain2Fragment) SubScreens.open("gotourmain",
                "http://tour.m.shop.example/MW/api/app/shop/tour/main/getNewMainJSON.tmall");
        SubScreens.await(() -> fragment.getListView() != null && fragment.getListView().getChildCount() > 0);
        ListAdapter rows = fragment.getListView().getAdapter();
        assertEquals("Harbour city hotel, sea view", ((JSONObject) rows.getItem(0)).optString("PRD_NM"));
        assertEquals("Island coast 3-day tour", ((JSONObject) rows.getItem(2)).optString("PRD_NM"));
        assertTrue("the first row has no room on screen", fragment.getListView().getChildAt(0).getGlobalVisibleRect(new Rect()));
    }
}
