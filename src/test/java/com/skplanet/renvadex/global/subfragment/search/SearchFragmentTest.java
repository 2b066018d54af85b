package com.skplanet.renvadex.global.subfragment.search;

import static org.junit.Assert.assertEquals;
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
public class SearchFragmentTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    static SearchFragment search(String query) throws Exception {
        Robolectric.buildActivity(Intro.class).setup();
        String url = "http://m.shop.example/MW/api/app/shop/search/listing.tmall?" + query;
        HBComponentManager.getInstance().pushView("gosearch", url, "app://gosearch/" + URLEncoder.encode(url, "utf-8"));
        SearchFragment fragment = (SearchFragment) HBComponentManager.getInstance().getCurrentNativeViewItem().fragment;
        for (int i = 0; i < 50 && fragment.getStatus().data == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return fragment;
    }

    /** A keyword lists the matching products, in the order the sort asks for. */
    @Test
    public void keywordListsMatchesInSortOrder() throws Exception {
        SearchFragment fragment = search("searchKeyword=set&sort=lowPrice");
        assertEquals(4, fragment.getStatus().productCount);
        assertEquals("1000005", fragment.getStatus().data.optJSONArray("data").optJSONObject(0)
                .optJSONArray("blockList").optJSONObject(0).optJSONArray("list").optJSONObject(0).optString("prdNo"));
    }

    /** A keyword nothing matches gives an empty result. */
    @Test
    public void unknownKeywordGivesAnEmptyResult() throws Exception {
        SearchFragment fragment = search("searchKeyword=zzzz");
        assertEquals(0, fragment.getStatus().productCount);
        assertEquals(0, fragment.getStatus().data.optJSONArray("data").length());
    }
}
