/*
 * Robolectric tests that drive the search results screen against a local shop server, which one
 * class rule starts for all tests. The search helper opens the screen through the "gosearch"
 * scheme, then waits until the loaded data's page title equals the keyword and the list has drawn
 * rows. The list and shown helpers read the result ListView and find visible text in it. The tests
 * check the product count and the adapter rows, loading the next page through the more cell, and
 * narrowing by a category from the right-hand search menu.
 */
package com.skplanet.renvadex.global.subfragment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.openmenu.OpenMenuManager;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import standin.ShopServerRule;

/**
 * Every test here lays out on the same 360 by 640 dp xhdpi screen, so row and visibility checks
 * see one fixed layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchFragmentTest {

    /**
     * Static, so the server starts before the first test and stops after the last, and all four
     * tests share it.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** The results for keyword (the stand-in names its page after the keyword), with the given sort. */
    static SearchFragment search(final String keyword, String sort) throws Exception {
        // The sort string is appended right after the keyword, so it must bring its own "&" (for
        // example "&sort=lowPrice"), and "" keeps the default order; the keyword is not encoded,
        // so it must be plain URL text.
        final SearchFragment fragment = (SearchFragment) SubScreens.open("gosearch",
                "http://m.shop.example/MW/api/app/shop/search/listing.tmall?searchKeyword=" + keyword + sort);
        // Matching the title to the keyword keeps the helper from returning on an earlier search's
        // data; for keyword "" this holds as soon as any data carries no pageTitle or an empty
        // one, since optString then gives "".
        SubScreens.await(() -> fragment.getStatus().data != null && keyword.equals(fragment.getStatus().data.optString("pageTitle")));
        // Data can arrive before the ListView has made any child views, so a second wait is needed
        // before tests look at what is on screen.
        SubScreens.await(() -> list(fragment).getChildCount() > 0);
        return fragment;
    }

    /**
     * The fragment's view must already exist here, or getView returns null and the lookup throws.
     */
    static ListView list(SearchFragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.listfragment_base_list);
    }

    /** The view in v showing text, or null. */
    static View shown(View v, String text) {
        // A TextView matches when it and its ancestors are shown and its text merely contains the
        // string, so part of a product name is enough.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        // Depth-first search in child order; for a view that is not a ViewGroup the loop condition
        // fails at once, so leaves end here.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A keyword lists the matching products on screen, two a row, in the order the sort asks for. */
    @Test
    public void keywordListsMatchesInSortOrder() throws Exception {
        SearchFragment fragment = search("set", "&sort=lowPrice");
        assertEquals(4, fragment.getStatus().productCount);
        // Four products make two adapter rows because each row carries two products.
        assertEquals(2, list(fragment).getAdapter().getCount());
        // The first row's item is a JSONObject whose prdNo is the first product in low-price
        // order.
        assertEquals("1000005", ((JSONObject) list(fragment).getAdapter().getItem(0)).optString("prdNo"));
        assertNotNull(shown(list(fragment), "Matte lipstick set"));
        assertNotNull(shown(list(fragment), "Cotton bed sheet set"));
    }

    /** A keyword nothing matches shows the empty result. */
    @Test
    public void unknownKeywordShowsTheEmptyResult() throws Exception {
        SearchFragment fragment = search("zzzz", "");
        assertEquals(0, fragment.getStatus().productCount);
        // No matches still gives one adapter row, the empty-result cell that holds the message
        // checked next.
        assertEquals(1, list(fragment).getAdapter().getCount());
        assertNotNull(shown(list(fragment), "No products found"));
    }

    /** The more cell loads the next page, whose rows are added below the first page's. */
    @Test
    public void moreAddsTheNextPage() throws Exception {
        // An empty keyword puts no search word in the request and yields a first page of 10 rows.
        final SearchFragment fragment = search("", "");
        assertEquals(10, list(fragment).getAdapter().getCount());
        // A CellHolder with no view, whose JSON carries only groupName "searchMore"; the listener
        // picks the more action from that group name.
        CellCreator.CellHolder more = new CellCreator.CellHolder(null, new JSONObject().put("groupName", "searchMore"), 0, 0, 0, 0, 0);
        fragment.onCellClickListener.onClick(more, 0, 0);
        // Waiting only for growth lets the exact check below report a wrong count instead of
        // timing out on it.
        SubScreens.await(() -> list(fragment).getAdapter().getCount() > 10);
        // The first page's 10 rows plus 2 from the next page make 12.
        assertEquals(12, list(fragment).getAdapter().getCount());
    }

    /** The right search menu lists the result's categories; choosing one runs the search in it. */
    @Test
    public void searchMenuCategoryNarrowsTheResult() throws Exception {
        final SearchFragment fragment = search("set", "");
        // Opens the right search menu on its category tab through the app scheme, with the Intro
        // activity as context.
        HBSchemeManager.getInstance().openHybridScheme(null, "app://opensearchmenu/category", Intro.instance);
        SubScreens.await(() -> OpenMenuManager.getInstance().isOpenRight());
        View menu = Intro.instance.findViewById(R.id.openmenu_mother);
        // Switches the menu to its first tab before looking for the category list.
        menu.findViewById(R.id.tab1).performClick();
        View beauty = shown(menu.findViewById(R.id.catelogContainer), "Beauty");
        assertNotNull(beauty);
        ((View) beauty.getParent().getParent()).performClick();
        // Narrowing "set" to Beauty leaves one product, so the count of 1 marks the rerun search
        // as loaded.
        SubScreens.await(() -> fragment.getStatus().productCount == 1);
        assertTrue(fragment.getStatus().curUrl.contains("dispCtgrNo=1002"));
        // The narrowed search reloads the same fragment, which stays the current native view,
        // rather than opening a new one.
        assertEquals(fragment, HBComponentManager.getInstance().getCurrentNativeViewItem().fragment);
        assertNotNull(shown(list(fragment), "Matte lipstick set"));
    }
}
