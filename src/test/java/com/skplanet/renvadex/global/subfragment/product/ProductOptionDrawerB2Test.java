package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class ProductOptionDrawerB2Test {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    static JSONObject item(JSONArray optList, int group, int value) {
        return optList.optJSONObject(group).optJSONArray("optItemList").optJSONObject(value);
    }

    /** Opens the product's drawer and picks colour then size in its option list; gives the row chosen. */
    static ProductOptionDrawerB2 pick(String prdNo, int color, int size) throws Exception {
        ProductFragment fragment = ProductFragmentTest.open(prdNo);
        final ProductOptionDrawerB2 drawer = (ProductOptionDrawerB2) fragment.option;
        drawer.open();
        SubScreens.await(() -> drawer.getOptData() != null && drawer.getOptData().has("optList"));
        final JSONArray optList = drawer.getOptData().optJSONArray("optList");

        int select = drawer.optionListAdapter.getListType().indexOf(3);                  // "[select]" row
        drawer.optionListAdapter.getView(select, null, drawer.optionList).performClick();
        assertTrue(drawer.isShowPopupOptionSelectListView());
        drawer.onPopupCellClickListener.onClick(2, 0, 0, item(optList, 0, color));
        SubScreens.await(() -> optList.optJSONObject(1).optJSONArray("optItemList") != null);
        drawer.onPopupCellClickListener.onClick(2, 0, 0, item(optList, 1, size));
        SubScreens.await(() -> drawer.optionListAdapter.getListType().contains(4));
        return drawer;
    }

    static String texts(View view) {
        String all = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    static void addOne(ProductOptionDrawerB2 drawer, int times) {
        int row = drawer.optionListAdapter.getListType().indexOf(4);
        View cell = drawer.optionListAdapter.getView(row, null, drawer.optionList);
        for (int i = 0; i < times; i++) {
            cell.findViewById(R.id.text_count_up).performClick();
        }
    }

    /** Colour then size, two of them: the drawer totals the price and the cart takes them. */
    @Test
    public void optionsAndQuantityAreTotalledAndPutInTheCart() throws Exception {
        ProductOptionDrawerB2 drawer = pick("1000001", 0, 3);                            // Black, XL (2,000 more)
        addOne(drawer, 1);
        int row = drawer.optionListAdapter.getListType().indexOf(4);
        assertEquals("Black / XL", ((JSONObject) drawer.optionListAdapter.getListData().get(row)).optString("optDispName"));
        assertEquals("62,000", ((TextView) drawer.findViewById(2131494675)).getText().toString());

        drawer.findViewById(2131494678).performClick();
        final CartAnimationDialog dialog = (CartAnimationDialog) ShadowDialog.getLatestDialog();
        SubScreens.await(() -> dialog.findViewById(R.id.loadingbar).getVisibility() == View.GONE || !dialog.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingbar).getVisibility());
    }

    /** More than the option's stock is refused: the cart animation stops and the shop's reason is shown. */
    @Test
    public void moreThanTheStockIsRefused() throws Exception {
        ProductOptionDrawerB2 drawer = pick("1000001", 2, 3);                            // Navy, XL: 15 in stock
        addOne(drawer, 15);
        drawer.findViewById(2131494678).performClick();
        final CartAnimationDialog dialog = (CartAnimationDialog) ShadowDialog.getLatestDialog();
        SubScreens.await(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Only 15 left in stock."));
    }

    /** Buy as a guest: login opens, and once logged in the order form of the chosen line loads, priced by the shop. */
    @Test
    public void buyingLogsInThenOpensTheOrderForm() throws Exception {
        Auth.getInstance().loginStatusChanged();
        ProductOptionDrawerB2 drawer = pick("1000001", 2, 3);                            // Navy, XL (1,000 and 2,000 more)
        addOne(drawer, 1);
        assertEquals("64,000", ((TextView) drawer.findViewById(2131494675)).getText().toString());

        while (shadowOf(Intro.instance).getNextStartedActivityForResult() != null) {
            // the start's own screens (walk-through)
        }
        drawer.findViewById(2131494679).performClick();
        SubScreens.await(() -> shadowOf(Intro.instance).peekNextStartedActivityForResult() != null);
        Intent login = shadowOf(Intro.instance).getNextStartedActivityForResult().intent;
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());

        CookieManager.getInstance().setCookie(Defines.getDomain(), "TT=" + URLEncoder.encode("M_N|10000001#GND|10#HOD|RC", "UTF-8"));
        Auth.getInstance().loginStatusChanged();
        shadowOf(Intro.instance).receiveResult(login, 200, null);
        String order = shadowOf(HBComponentManager.getInstance().getCurrentBrowser().getWebView()).getLastLoadedUrl();
        assertTrue(order, order.startsWith("https://" + Defines.getDomain() + "/MW/Order/orderForm.tmall?"));
        try (InputStream in = new URL(order).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Navy / XL x 2: 64,000") && page.contains("Total 64,000"));
        }
        CookieManager.getInstance().removeAllCookies(null);
        Auth.getInstance().loginStatusChanged();
    }
}
