package com.skplanet.renvadex.global.subfragment.search;

import static org.junit.Assert.assertEquals;

import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** The results for keyword (the stand-in names its page after the keyword), with the given sort. */
    static SearchFragment search(final String keyword, String sort) throws Exception {
        final SearchFragment fragment = (SearchFragment) SubScreens.open("gosearch",
                "http://m.shop.example/MW/api/app/shop/search/listing.tmall?searchKeyword=" + keyword + sort);
        SubScreens.await(() -> fragment.getStatus().data != null && keyword.equals(fragment.getStatus().data.optString("pageTitle")));
        return fragment;
    }

    /** A keyword lists the matching products, in the order the sort asks for. */
    @Test
    public void keywordListsMatchesInSortOrder() throws Exception {
        SearchFragment fragment = search("set", "&sort=lowPrice");
        assertEquals(4, fragment.getStatus().productCount);
        assertEquals("1000005", fragment.getStatus().data.optJSONArray("data").optJSONObject(0)
                .optJSONArray("blockList").optJSONObject(0).optJSONArray("list").optJSONObject(0).optString("prdNo"));
    }

    /** A keyword nothing matches gives an empty result. */
    @Test
    public void unknownKeywordGivesAnEmptyResult() throws Exception {
        SearchFragment fragment = search("zzzz", "");
        assertEquals(0, fragment.getStatus().productCount);
        assertEquals(0, fragment.getStatus().data.optJSONArray("data").length());
    }
}
