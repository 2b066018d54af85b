/*
 * Checks the screen that the app's gopui command opens. It verifies that the screen loads and
 * lists the cells of the page at its URL. It verifies that the footer's logout handling changes a
 * login label's text. It also verifies that PuiUtil.convertPuiToCell gives a trailing tab carrier
 * the range of cells it owns. The first two tests open the screen through SubScreens.open against
 * the ShopServerRule class rule. The third only converts JSON and needs neither the app nor the
 * server.
 */
package com.skplanet.renvadex.global.subfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.PuiUtil;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class PuiFragmentTest {

    /**
     * As a JUnit class rule, one ShopServerRule is applied once around all tests of this class
     * rather than around each test.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** app://gopui/[url] draws the PUI page at url: here one category's page, with its own products. */
    @Test
    public void puiPageIsDrawnFromItsUrl() throws Exception {
        // The dispCtgrNo parameter narrows the page to one category, so the last two assertions
        // can tell that category's cells apart from another category's.
        String url = "http://m.shop.example/MW/api/app/shop/tab/data.tmall?id=HOME&appType=gappmw&dispCtgrNo=1002";
        final PuiFragment fragment = (PuiFragment) SubScreens.open("gopui", url);
        // The page loads over the network. await runs the main looper in 100 ms steps until the
        // adapter holds cells. After 30 s it simply returns and leaves the failure to the
        // assertions below.
        SubScreens.await(() -> fragment.adapter != null && fragment.adapter.getCount() > 0);
        assertEquals(url, fragment.getStatus().curUrl);
        assertTrue(fragment.listView.getChildCount() > 0);
        // The cells' JSON flattened to one string is enough to look for a product name anywhere in
        // it.
        String cells = fragment.adapter.getData().toString();
        assertTrue(cells.contains("Sun cream SPF50"));
        assertFalse(cells.contains("Canvas sneakers"));
    }

    /** Once the footer's logout page answers app://user/appLogout, the footer's label offers to log in. */
    @Test
    public void theFooterLabelOffersLoginAfterLogout() throws Exception {
        final PuiFragment fragment = (PuiFragment) SubScreens.open("gopui", "http://m.shop.example/MW/api/app/shop/tab/data.tmall?id=HOME&appType=gappmw");
        SubScreens.await(() -> fragment.adapter != null && fragment.adapter.getCount() > 0);
        // The footer is replaced by a bare TextView carrying the txtLogin id, so the test holds
        // the very label whose text the logout handling writes.
        TextView label = new TextView(fragment.getActivity());
        label.setId(R.id.txtLogin);
        fragment.nativeFooter = label;
        fragment.setFooterLogout();
        // The footer web view's client is called directly with the logout URL, as if the page had
        // navigated to it, so no page has to load.
        shadowOf(fragment.nativeFooterWebView).getWebViewClient().shouldOverrideUrlLoading(fragment.nativeFooterWebView, "app://user/appLogout");
        assertEquals(fragment.getString(R.string.login), label.getText().toString());
    }

    /** A tab carrier that comes last still owns its cells, so switching its tab replaces them. */
    @Test
    public void aLastTabCarrierOwnsItsCells() throws Exception {
        // The carrier's only tab is selected and owns child block 0, a list row with two entries.
        // The carrier is also the last and only block in the input.
        JSONArray cells = PuiUtil.convertPuiToCell(new JSONArray("[{type:'TabCarrier',"
                + "tabs:[{selectedYN:'Y',childBlocks:[0]}],"
                + "blockList:[{type:'List_Row_D_01',list:[{title:'a'},{title:'b'}]}]}]"));
        // A range from 0 to the last index means the carrier's cells run to the end of the
        // converted array.
        assertEquals(0, cells.getJSONObject(0).getInt("tabIndexFrom"));
        assertEquals(cells.length() - 1, cells.getJSONObject(0).getInt("tabIndexTo"));
        // More than one cell shows that the list's rows were converted after the carrier, so the
        // range is not just the carrier itself.
        assertTrue(cells.length() > 1);
    }
}
