/*
 * Tests of the tour main screen, opened through the "gotourmain" scheme and fed by a shared local
 * server. The first test reads the list rows by adapter position and checks that the first row
 * lies on screen. The second test taps the top bar's search button, checks that search runs in
 * tour mode, types a word, and collects the visible suggestion titles, each of which must sit
 * below the top bar. It then draws a picture and leaves search mode, because that state outlives
 * the activity.
 */
package com.skplanet.renvadex.global.subfragment.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ListAdapter;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.search.SearchBoardControl;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.ProductFragmentTest;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import skt.tmall.mobile.manager.HBComponentManager;

import standin.ShopServerRule;

/**
 * No class-wide qualifiers, so the first test lays out on the default screen and the second sets
 * its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TourMain2FragmentTest {

    /**
     * Started once for both tests by the class rule.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** app://gotourmain/[url] draws the tour main page: the tours, cheapest first, on screen. */
    @Test
    public void tourMainListsTheTours() throws Exception {
        final TourMain2Fragment fragment = (TourMain2Fragment) SubScreens.open("gotourmain",
                "http://tour.m.shop.example/MW/api/app/shop/tour/main/getNewMainJSON.tmall");
        // The list view exists only once the page is built, so null is checked before its children
        // are counted.
        SubScreens.await(() -> fragment.getListView() != null && fragment.getListView().getChildCount() > 0);
        ListAdapter rows = fragment.getListView().getAdapter();
        assertEquals("Harbour city hotel, sea view", ((JSONObject) rows.getItem(0)).optString("PRD_NM"));
        assertEquals("Island coast 3-day tour", ((JSONObject) rows.getItem(2)).optString("PRD_NM"));
        // getGlobalVisibleRect returns true only when some part of the row is visible on screen.
        assertTrue("the first row has no room on screen", fragment.getListView().getChildAt(0).getGlobalVisibleRect(new Rect()));
    }

    /** The tour main page's search (the top bar's search button) in the tour mode: typed words list the tours whose names hold them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typingInTheToursSearchBoxListsMatchingTours() throws Exception {
        final TourMain2Fragment fragment = (TourMain2Fragment) SubScreens.open("gotourmain",
                "http://tour.m.shop.example/MW/api/app/shop/tour/main/getNewMainJSON.tmall");
        SubScreens.await(() -> fragment.getListView() != null && fragment.getListView().getChildCount() > 0);
        View gnb = HBComponentManager.getInstance().getGnbTop();
        SubScreens.tap(gnb.findViewById(R.id.gnb_new_top_search));
        // The search board becomes active after the tap is handled, so the test waits for it.
        SubScreens.await(() -> SearchBoardControl.getActiveInstance() != null);
        // The mode comes from the page that opened search, here the tour page.
        assertEquals("tour", SearchManager.getInstance().getGnbMode());
        ((EditText) gnb.findViewById(R.id.gnb_new_bottom_searchinput_edittext)).setText("HARBOUR");
        // The suggestion list is in the Intro's window, not in the fragment's view.
        final ListView words = (ListView) Intro.instance.findViewById(R.id.recommend_word_list);
        SubScreens.await(() -> words.isShown() && words.getChildCount() > 0);
        List<String> titles = new ArrayList<String>();
        // Only children whose title view exists and is shown are counted, so hidden or other kinds
        // of rows are skipped.
        for (int i = 0; i < words.getChildCount(); i++) {
            TextView title = (TextView) words.getChildAt(i).findViewById(R.id.tv_search_condition_title);
            int[] at = new int[2];
            if (title != null && title.isShown()) {
                title.getLocationInWindow(at);
                // Compares the title's window y with the top bar's bottom edge, so a suggestion
                // drawn under the bar fails.
                assertTrue("the suggestion lies under the top bar", at[1] >= gnb.getBottom());
                titles.add(title.getText().toString());
            }
        }
        // Typing "HARBOUR" matched "Harbour city hotel, sea view" and nothing else, so matching
        // ignores case.
        assertEquals(Arrays.asList("Harbour city hotel, sea view"), titles);
        // Lets the main looper run 300 ms more so the picture shows the settled screen.
        SubScreens.run(300);
        // Drawing a picture needs the native graphics mode set on this test.
        ProductFragmentTest.draw("tour-suggestions");
        SearchManager.getInstance().finishSearchMode(); // it outlives this Intro: left open, later pages keep the home's top bar
    }
}
