package com.skplanet.renvadex.global.subfragment.category;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** app://gocategory/[url] opens a category's page: its title and its products, best sellers first. */
    @Test
    public void categoryPageListsItsProducts() throws Exception {
        final CategoryFragment fragment = (CategoryFragment) SubScreens.open("gocategory",
                "http://m.shop.example/MW/Ctgr/PageDataAjax.tmall?ctgrNo=1002&ctgrGroup=Ctgr");
        // The status data stays null until the page response has been parsed. await gives it up to
        // 30 s and does not fail by itself.
        SubScreens.await(() -> fragment.getStatus().data != null);
        assertEquals("Beauty", fragment.getStatus().data.optString("pageTitle"));
        ListAdapter rows = fragment.getListView().getAdapter();
        // Adapter items are the product JSON objects, read by their PRD_NM field.
        assertEquals("Sun cream SPF50", ((JSONObject) rows.getItem(0)).optString("PRD_NM"));
        assertEquals("Matte lipstick set", ((JSONObject) rows.getItem(2)).optString("PRD_NM"));
    }

    /** A product row after the first is drawn as a product banner that shows the product's name. */
    @Test
    public void productRowsShowTheirProducts() throws Exception {
        final CategoryFragment fragment = (CategoryFragment) SubScreens.open("gocategory",
                "http://m.shop.example/MW/Ctgr/PageDataAjax.tmall?ctgrNo=1002&ctgrGroup=Ctgr");
        SubScreens.await(() -> fragment.getStatus().data != null);
        // getView with no view to reuse draws row 2 fresh and off screen, so its layout can be
        // searched without scrolling the list.
        View row = fragment.getListView().getAdapter().getView(2, null, fragment.getListView());
        TextView title = (TextView) row.findViewById(R.id.title);
        // A row with no title view yields null here, so the assertion reports a missing title
        // rather than throwing a NullPointerException.
        assertEquals("Matte lipstick set", title == null ? null : title.getText().toString());
    }
}
