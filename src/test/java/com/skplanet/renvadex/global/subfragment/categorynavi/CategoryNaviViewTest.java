/*
 * Checks the category navigation view. It has a meta list of top categories and an expandable list
 * of the chosen category's groups, with best sellers as children. Each test builds the view on the
 * Intro activity from SubScreens.startApp and calls requestUpdate to load it. It then waits until
 * the expandable adapter has more than one group. Clicking a meta item, or adding ctgrNo to
 * startUrl before requestUpdate, changes which category's groups come first.
 */
package com.skplanet.renvadex.global.subfragment.categorynavi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class CategoryNaviViewTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Depth-first search for the first ExpandableListView in a view tree, the view itself
     * included, so the id may sit on the list or on any container around it.
     */
    static ExpandableListView subList(View view) {
        if (view instanceof ExpandableListView) {
            return (ExpandableListView) view;
        }
        // The ViewGroup check in the loop condition ends the loop at once for a leaf, which then
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ExpandableListView found = subList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads child 0 of group 1, where these tests expect the first best seller. Group 0 holds the
     * category's own title1.
     */
    static String bestSeller(ExpandableListView subList) {
        return ((JSONObject) subList.getExpandableListAdapter().getChild(1, 0)).optString("title1");
    }

    /** The categories are listed, the first one's best sellers below; picking another lists its own. */
    @Test
    public void categoriesAreListedAndOneOpens() throws Exception {
        final CategoryNaviView navi = new CategoryNaviView(SubScreens.startApp());
        navi.requestUpdate();
        final ListView meta = (ListView) navi.findViewById(R.id.meta_category_list);
        final ExpandableListView sub = subList(navi.findViewById(R.id.meta_sub_category_expand));
        // Waits for more than one group rather than for any group, because bestSeller reads group
        // 1.
        SubScreens.await(() -> sub.getExpandableListAdapter().getGroupCount() > 1);
        // The served response lists eight top categories.
        assertEquals(8, meta.getAdapter().getCount());
        assertEquals("Fashion", ((JSONObject) sub.getExpandableListAdapter().getGroup(0)).optString("title1"));
        assertEquals("Canvas sneakers", bestSeller(sub));

        // Position 1, clicked with no view, picks the second category. The view reloads, and the
        // wait below watches group 0 turn to Beauty.
        meta.performItemClick(null, 1, 1);
        SubScreens.await(() -> "Beauty".equals(((JSONObject) sub.getExpandableListAdapter().getGroup(0)).optString("title1")));
        assertEquals("Sun cream SPF50", bestSeller(sub));
    }

    /** A response that marks another category as selected lists that category's groups first. */
    @Test
    public void theSelectedCategoryOpensFirst() throws Exception {
        final CategoryNaviView navi = new CategoryNaviView(SubScreens.startApp());
        // startUrl changes before requestUpdate, so the very first request carries ctgrNo=1002 and
        // the response marks that category as selected.
        navi.startUrl += "?ctgrNo=1002";
        navi.requestUpdate();
        final ExpandableListView sub = subList(navi.findViewById(R.id.meta_sub_category_expand));
        SubScreens.await(() -> sub.getExpandableListAdapter().getGroupCount() > 1);
        assertEquals("Beauty", ((JSONObject) sub.getExpandableListAdapter().getGroup(0)).optString("title1"));
    }
}
