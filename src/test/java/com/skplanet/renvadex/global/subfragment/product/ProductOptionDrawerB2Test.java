package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class ProductOptionDrawerB2Test {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static JSONObject item(JSONArray optList, int group, int value) {
        return optList.optJSONObject(group).optJSONArray("optItemList").optJSONObject(value);
    }

    /** Colour then size, two of them: the drawer totals the price and the cart takes them. */
    @Test
    public void optionsAndQuantityAreTotalledAndPutInTheCart() throws Exception {
        ProductFragment fragment = ProductFragmentTest.open("1000001");
        final ProductOptionDrawerB2 drawer = (ProductOptionDrawerB2) fragment.option;
        drawer.open();
        await(() -> drawer.getOptData() != null && drawer.getOptData().has("optList"));
        final JSONArray optList = drawer.getOptData().optJSONArray("optList");

        drawer.onPopupCellClickListener.onClick(2, 0, 0, item(optList, 0, 0));          // Black
        await(() -> optList.optJSONObject(1).optJSONArray("optItemList") != null);
        drawer.onPopupCellClickListener.onClick(2, 0, 0, item(optList, 1, 3));          // XL, 2,000 more
        await(() -> drawer.optionListAdapter.getListType().contains(4));

        int row = drawer.optionListAdapter.getListType().indexOf(4);
        View cell = drawer.optionListAdapter.getView(row, null, drawer.optionList);
        cell.findViewById(R.id.text_count_up).performClick();
        assertEquals("Black / XL", ((JSONObject) drawer.optionListAdapter.getListData().get(row)).optString("optDispName"));
        assertEquals("62,000", ((TextView) drawer.findViewById(2131494675)).getText().toString());

        drawer.findViewById(2131494678).performClick();
        final CartAnimationDialog dialog = (CartAnimationDialog) ShadowDialog.getLatestDialog();
        await(() -> dialog.findViewById(R.id.loadingbar).getVisibility() == View.GONE || !dialog.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingbar).getVisibility());
    }
}
