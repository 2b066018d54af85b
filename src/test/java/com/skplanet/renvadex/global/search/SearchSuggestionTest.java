/*
 * Tests the search helpers against the shop's answers and the app's saved history. Suggestions
 * fetched for a keyword fill SearchRecommendAdapter with one titled row, or with the no-result row
 * when nothing matches. The text recent-search list drops empty keywords and repeats while keeping
 * the newest first. The LifePlus history saved to file is loaded at start, grows when a keyword is
 * added, and is emptied together with the other kinds of history. The history tests clear their
 * singleton first, since it outlives a single test.
 */
package com.skplanet.renvadex.global.search;

import android.widget.TextView;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import skt.tmall.mobile.manager.PropertiesManager;
import skt.tmall.mobile.util.FileUtil;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /** The board's suggestion URL, with the key encoded twice as SearchBoardControl sends it. */
    private JSONObject suggest(String keyword) throws Exception {
        // The keyword is encoded twice, so the server must decode twice: "shirt" is unchanged, but
        // a space becomes "+" and then "%2B".
        String url = PropertiesManager.getInstance().getURL("URL_AUTO_COMPLETE") + "?appId=11&getAutoCompleteKey="
                + URLEncoder.encode(URLEncoder.encode(keyword, "utf-8"), "utf-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded as UTF-8 only after it is complete, so a multi-byte
            // character split across two chunks stays whole.
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    @Test
    public void suggestionsFromTheShopFillTheListAndNoMatchShowsTheNoResultRow() throws Exception {
        SearchRecommendAdapter adapter = new SearchRecommendAdapter(RuntimeEnvironment.getApplication());
        adapter.setInputKeyword("shirt");
        adapter.setData(suggest("shirt"));
        // The shop's answer for "shirt" yields exactly one suggestion row.
        assertEquals(1, adapter.getCount());
        // A null convertView makes the adapter inflate a fresh row, with a throwaway FrameLayout
        // as the parent.
        TextView title = (TextView) adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.tv_search_condition_title);
        assertEquals("Linen summer shirt", title.getText().toString());

        // The same adapter gets new data, and position 0 must now be the no-result row, not the
        // earlier suggestion.
        adapter.setData(suggest("zzzz"));
        title = (TextView) adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.tv_search_condition_title);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_no_result), title.getText().toString());
    }

    @Test
    public void recentSearchesKeepTheNewestFirstOnceEachAndSkipEmptyKeywords() {
        RecentSearchData11st data = RecentSearchData11st.getInstance();
        // The singleton keeps its list between tests, so it is emptied before adding.
        data.removeAllRecentSearch(RuntimeEnvironment.getApplication());
        // Example: adding "shoes", "cream", "shoes", "" leaves shoes then cream. The repeat moves
        // shoes back to the front instead of adding a copy, and the empty keyword is not stored.
        for (String keyword : new String[]{"shoes", "cream", "shoes", ""}) {
            RecentSearchVO vo = new RecentSearchVO();
            vo.setKeyword(keyword);
            vo.setSearchDate(new Date());
            vo.setSearchType(SearchType.TEXT);
            data.addRecentSearch(RuntimeEnvironment.getApplication(), vo);
        }
        assertEquals(2, data.getArrRecentSearchVO().size());
        assertEquals("shoes", data.getArrRecentSearchVO().get(0).getKeyword());
        assertEquals("cream", data.getArrRecentSearchVO().get(1).getKeyword());
    }

    /** After a restart the LifePlus history is read back at the app's start, so a new keyword joins it; the settings' delete clears it. */
    @Test
    public void lifePlusHistoryIsLoadedAtStartAndKeptWhenAKeywordIsAdded() {
        RecentSearchDataLifePlus data = RecentSearchDataLifePlus.getInstance();
        data.removeAllRecentSearch(RuntimeEnvironment.getApplication());
        List<RecentSearchVO> saved = new ArrayList<RecentSearchVO>();
        saved.add(keyword("tent"));
        // The list is written to the file that readFileToObject reads below, as a previous run of
        // the app would have left it.
        data.saveRecentSearch(RuntimeEnvironment.getApplication(), saved);
        // Loading at start reads the file into the singleton; the add that follows then writes
        // tent and kayak together, which the file size of 2 confirms.
        SearchManager.getInstance().loadAllTypeOfRecentSearch(RuntimeEnvironment.getApplication());
        data.addRecentSearch(RuntimeEnvironment.getApplication(), keyword("kayak"));
        List<?> file = (List<?>) FileUtil.readFileToObject(RuntimeEnvironment.getApplication(), "RecentSearchDataLifePlus.txt");
        assertEquals(2, file.size());
        // Index 1 because the newer kayak sits at index 0.
        assertEquals("tent", ((RecentSearchVO) file.get(1)).getKeyword());

        // the settings' "delete recent searches" empties it too
        SearchManager.getInstance().removeAllTypeOfRecentSearch(RuntimeEnvironment.getApplication());
        // Clearing all types empties this singleton's list as well.
        assertEquals(0, data.getArrRecentSearchVO().size());
    }

    private static RecentSearchVO keyword(String keyword) {
        RecentSearchVO vo = new RecentSearchVO();
        vo.setKeyword(keyword);
        vo.setSearchDate(new Date());
        vo.setSearchType(SearchType.TEXT);
        return vo;
    }
}
