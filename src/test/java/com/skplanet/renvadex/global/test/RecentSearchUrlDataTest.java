/*
 * Tests the recent-URL store, which is got as a singleton for the application. Twenty-five URLs
 * and a repeat go in, and the test checks that the list stays at twenty with the newest first and
 * the repeat moved to the front. It then removes one entry and reads the saved list back to see
 * that the removal was stored.
 */
package com.skplanet.renvadex.global.test;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecentSearchUrlDataTest {

    /**
     * Only the URL and the current time are set on the value.
     */
    private static RecentSearchUrlVO url(String url) {
        RecentSearchUrlVO vo = new RecentSearchUrlVO();
        vo.setUrl(url);
        vo.setSearchDate(new Date());
        return vo;
    }

    @Test
    public void theConsoleKeepsTwentyUrlsNewestFirstAndSavesThem() {
        Application app = RuntimeEnvironment.getApplication();
        RecentSearchUrlData data = RecentSearchUrlData.getInstance(app);
        // URLs 0 to 24 make 25 entries, five more than the list keeps.
        for (int i = 0; i < 25; i++) {
            data.addRecentSearch(app, url("http://m.shop.example/" + i));
        }
        // Adding URL 10 again puts it at the front, ahead of 24, the newest of the first run.
        data.addRecentSearch(app, url("http://m.shop.example/10"));
        assertEquals(20, data.getArrRecentSearchUrlVO().size());
        assertEquals("http://m.shop.example/10", data.getArrRecentSearchUrlVO().get(0).getUrl());
        assertEquals("http://m.shop.example/24", data.getArrRecentSearchUrlVO().get(1).getUrl());

        // Index 0 is URL 10; reading the stored list back gives 19, so the removal was saved, and
        // 24 moves to the front.
        data.removeRecentSearchUrl(app, 0);
        assertEquals(19, data.loadRecentSearchUrl(app).size());
        assertEquals("http://m.shop.example/24", data.getArrRecentSearchUrlVO().get(0).getUrl());
    }
}
