/*
 * Drives the top bar's search in the running app. Tapping the input opens the search board, and
 * the search button fades in with a colour unlike the bar's frame. A blank keyword only raises a
 * notice dialog and keeps input mode. A typed keyword leaves input mode and opens a SearchFragment
 * whose action carries the keyword. It also becomes the newest recent search, and the fragment
 * lists the shop's products for it. The class-wide ShopServerRule provides the shop's answers for
 * these steps.
 */
package com.skplanet.renvadex.global.search;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.gnb.GnbTop;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.search.SearchFragment;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.CustomDialog;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchFromTopBarTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** An empty keyword only brings the notice; a typed one opens the shop's search result for it. */
    @Test
    public void aTypedKeywordOpensItsResultAndAnEmptyOneOnlyWarns() throws Exception {
        SubScreens.startApp();
        GnbTop gnb = (GnbTop) HBComponentManager.getInstance().getGnbTop();
        gnb.findViewById(R.id.gnb_new_bottom_searchinput_text).performClick();
        // The board opens asynchronously, so the test waits for an active instance before looking
        // at its input and button.
        SubScreens.await(() -> SearchBoardControl.getActiveInstance() != null);
        EditText input = (EditText) gnb.findViewById(R.id.gnb_new_bottom_searchinput_edittext);
        // the search button fades in on the bar, in a colour of its own
        ImageView button = (ImageView) gnb.findViewById(R.id.gnb_new_bottom_search);
        SubScreens.await(() -> button.getAlpha() >= 1f);
        assertTrue(button.isShown() && button.getAlpha() >= 1f);
        // Compares the frame's plain colour with the colour of the first layer of the button's
        // layered drawable, a gradient; the casts tie the test to those drawable types.
        assertNotEquals(((ColorDrawable) gnb.findViewById(R.id.gnb_new_frame).getBackground()).getColor(),
                ((GradientDrawable) ((LayerDrawable) button.getDrawable()).getDrawable(0)).getColor().getDefaultColor());

        // Two spaces count as empty, so the tap raises the CustomDialog notice and input mode
        // stays on.
        input.setText("  ");
        gnb.findViewById(R.id.gnb_new_bottom_search).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(SearchManager.getInstance().isSearchInputMode());
        ShadowDialog.getLatestDialog().dismiss();

        input.setText("sneakers");
        gnb.findViewById(R.id.gnb_new_bottom_search).performClick();
        SubScreens.await(() -> HBComponentManager.getInstance().getCurrentNativeViewItem() != null);
        assertFalse(SearchManager.getInstance().isSearchInputMode());
        HBComponentManager.NativeStackItem result = HBComponentManager.getInstance().getCurrentNativeViewItem();
        assertTrue(result.fragment instanceof SearchFragment);
        // The action string is the failure message, so a failing run prints the address actually
        // opened.
        assertTrue(result.action, result.action.contains("searchKeyword=sneakers"));
        // Index 0 holds the newest entry of the recent-search list.
        assertTrue(RecentSearchData11st.getInstance().getArrRecentSearchVO().get(0).getKeyword().equals("sneakers"));
        // Rows appear only after the shop's result arrives, so the wait covers both the fragment's
        // view existing and its list having children; the first row's prdNm comes from that
        // answer.
        SubScreens.await(() -> result.fragment.getView() != null
                && ((ListView) result.fragment.getView().findViewById(R.id.listfragment_base_list)).getChildCount() > 0);
        ListView rows = (ListView) result.fragment.getView().findViewById(R.id.listfragment_base_list);
        assertEquals("Canvas sneakers", ((JSONObject) rows.getAdapter().getItem(0)).optString("prdNm"));
    }
}
