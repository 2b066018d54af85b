/*
 * Exercises ProductOptionDrawerB2 end to end under Robolectric. Helpers open a product's drawer
 * once its option data has arrived, pick a colour and then a size through the popup's click
 * listener, and add quantity with a cell's + button. The tests then check the drawer's total, the
 * outcome of the cart animation dialog, the guest login route to the order form, text, calculated
 * and add-on options, option search, and coupon prices for a signed-in member. Login is driven by
 * setting a TT cookie on the shop's domain and calling Auth's loginStatusChanged. The tests that
 * do this clear the cookie and refresh the status again at the end.
 */
package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.keypad.KeyPadManager;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class ProductOptionDrawerB2Test {

    /**
     * Applied once around the whole class, so every test here shares the same rule.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    static JSONObject item(JSONArray optList, int group, int value) {
        // The item comes from the value-th entry of the group-th option group's optItemList. An
        // index that is out of range makes optJSONObject or optJSONArray return null, and the
        // chained call then throws a NullPointerException.
        return optList.optJSONObject(group).optJSONArray("optItemList").optJSONObject(value);
    }

    /** Opens the product's drawer, once its options have come. */
    static ProductOptionDrawerB2 open(String prdNo) throws Exception {
        final ProductOptionDrawerB2 drawer = (ProductOptionDrawerB2) ProductFragmentTest.open(prdNo).option;
        drawer.open();
        // The drawer loads its options asynchronously, so the wait holds until getOptData carries
        // an optList. Idling afterwards lets the list show them.
        SubScreens.await(() -> drawer.getOptData() != null && drawer.getOptData().has("optList"));
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    /** Opens the product's drawer and picks colour then size in its option list; gives the row chosen. */
    static ProductOptionDrawerB2 pick(String prdNo, int color, int size) throws Exception {
        return pick(open(prdNo), color, size);
    }

    /** Picks colour then size in the open drawer's option list. */
    static ProductOptionDrawerB2 pick(final ProductOptionDrawerB2 drawer, int color, int size) throws Exception {
        final JSONArray optList = drawer.getOptData().optJSONArray("optList");

        // The select row is built by the adapter with no convertView and clicked directly, so it
        // works whether or not the list has laid that row out yet.
        int select = drawer.optionListAdapter.getListType().indexOf(3);                  // "[select]" row
        drawer.optionListAdapter.getView(select, null, drawer.optionList).performClick();
        assertTrue(drawer.isShowPopupOptionSelectListView());
        drawer.onPopupCellClickListener.onClick(2, 0, 0, item(optList, 0, color));
        // The size group's optItemList is filled in only after a colour is chosen, and it lands in
        // the same optList array that is polled here.
        SubScreens.await(() -> optList.optJSONObject(1).optJSONArray("optItemList") != null);
        drawer.onPopupCellClickListener.onClick(2, 0, 0, item(optList, 1, size));
        // The chosen line appears as a row of list type 4, which shownCell and addOne look up as
        // well.
        SubScreens.await(() -> drawer.optionListAdapter.getListType().contains(4));
        return drawer;
    }

    static String texts(View view) {
        // Collects, depth first, the text of every TextView in the tree, each followed by a
        // newline, so a whole dialog's wording can be searched at once.
        String all = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    static void addOne(ProductOptionDrawerB2 drawer, int times) {
        int row = drawer.optionListAdapter.getListType().indexOf(4);
        // The cell is a new view from the adapter, not the one on screen. The totals checked after
        // addOne show that its + taps still reach the drawer.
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
        // The chosen row's data joins the two option values with " / ".
        assertEquals("Black / XL", ((JSONObject) drawer.optionListAdapter.getListData().get(row)).optString("optDispName"));
        // One line at 31,000 (29,000 plus 2,000 for XL), raised to two by addOne, gives 62,000.
        assertEquals("62,000", ((TextView) drawer.findViewById(R.id.option_total_price)).getText().toString());

        drawer.findViewById(R.id.option_cart_button).performClick();
        final CartAnimationDialog dialog = (CartAnimationDialog) ShadowDialog.getLatestDialog();
        // The wait ends either when the loading bar hides or when the dialog closes. The asserts
        // below then tell the two apart: here the dialog must still be open.
        SubScreens.await(() -> dialog.findViewById(R.id.loadingbar).getVisibility() == View.GONE || !dialog.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingbar).getVisibility());
    }

    /** More than the option's stock is refused: the cart animation stops and the shop's reason is shown. */
    @Test
    public void moreThanTheStockIsRefused() throws Exception {
        ProductOptionDrawerB2 drawer = pick("1000001", 2, 3);                            // Navy, XL: 15 in stock
        // The line starts at one, so 15 more taps ask for 16, one above the 15 in stock.
        addOne(drawer, 15);
        drawer.findViewById(R.id.option_cart_button).performClick();
        final CartAnimationDialog dialog = (CartAnimationDialog) ShadowDialog.getLatestDialog();
        SubScreens.await(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        // By now the latest dialog is no longer the cart dialog but the one carrying the shop's
        // message, whose texts are searched.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Only 15 left in stock."));
    }

    /** Buy as a guest: login opens, and once logged in the order form of the chosen line loads, priced by the shop. */
    @Test
    public void buyingLogsInThenOpensTheOrderForm() throws Exception {
        // With no login cookie set, refreshing the status leaves the app as a guest.
        Auth.getInstance().loginStatusChanged();
        ProductOptionDrawerB2 drawer = pick("1000001", 2, 3);                            // Navy, XL (1,000 and 2,000 more)
        addOne(drawer, 1);
        // Navy and XL add 1,000 and 2,000 to 29,000, giving 32,000; two of them give 64,000.
        assertEquals("64,000", ((TextView) drawer.findViewById(R.id.option_total_price)).getText().toString());

        // Drains any activities already started for results, so the next one found is the one
        // started by the buy button.
        while (shadowOf(Intro.instance).getNextStartedActivityForResult() != null) {
            // the start's own screens (walk-through)
        }
        drawer.findViewById(R.id.option_buy_button).performClick();
        SubScreens.await(() -> shadowOf(Intro.instance).peekNextStartedActivityForResult() != null);
        Intent login = shadowOf(Intro.instance).getNextStartedActivityForResult().intent;
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());

        // Setting this cookie and refreshing Auth makes the app see a logged-in member before the
        // login result comes back.
        CookieManager.getInstance().setCookie(Defines.getDomain(), "TT=" + URLEncoder.encode("M_N|10000001#GND|10#HOD|RC", "UTF-8"));
        Auth.getInstance().loginStatusChanged();
        // Returning the login's result to Intro lets the drawer go on to load the order form in
        // the current browser's WebView.
        shadowOf(Intro.instance).receiveResult(login, 200, null);
        String order = shadowOf(HBComponentManager.getInstance().getCurrentBrowser().getWebView()).getLastLoadedUrl();
        assertTrue(order, order.startsWith("https://" + Defines.getDomain() + "/MW/Order/orderForm.tmall?"));
        // The order form's URL is fetched directly so the test can check how the shop priced the
        // chosen line.
        try (InputStream in = new URL(order).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Navy / XL x 2: 64,000") && page.contains("Total 64,000"));
        }
        // The cookie is cleared and Auth is refreshed so the tests that follow start as a guest
        // again.
        CookieManager.getInstance().removeAllCookies(null);
        Auth.getInstance().loginStatusChanged();
    }

    /** The one view with this text that the view shows, once it shows. */
    static View shown(final View in, final String text) throws Exception {
        // The wait needs exactly one match with a height above 0, so a tap on the view that is
        // returned lands on something laid out.
        SubScreens.await(() -> ProductFragmentTest.withText(in, text, new ArrayList<View>()).size() == 1
                && ProductFragmentTest.withText(in, text, new ArrayList<View>()).get(0).getHeight() > 0);
        return ProductFragmentTest.withText(in, text, new ArrayList<View>()).get(0);
    }

    /** A text option: the product's line opens its field, whose words typed in Intro's keypad the line takes with Done. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTextOptionTakesTypedWords() throws Exception {
        ProductOptionDrawerB2 drawer = open("1000023");                                  // Travel diary, a name to emboss
        KeyPadManager.release();
        SubScreens.tap(shown(drawer.optionList, "옵션을 입력해주세요"));
        // The text field appears in the popup only after the line is tapped, so the wait holds
        // until et_8 exists and is shown.
        SubScreens.await(() -> drawer.optionPopupList.findViewById(R.id.et_8) != null && drawer.optionPopupList.findViewById(R.id.et_8).isShown());
        SubScreens.tap(drawer.optionPopupList.findViewById(R.id.et_8));
        ProductOptionCellTest.keypad("Mina Park");
        ProductFragmentTest.draw("text-option");
        SubScreens.tap(shown(drawer, "완료"));
        shown(drawer.optionList, "Mina Park");
        // The typed words are stored on the line of list type 6 as a one-item inputText array.
        JSONObject line = (JSONObject) drawer.optionListAdapter.getListData().get(drawer.optionListAdapter.getListType().indexOf(6));
        assertEquals("[\"Mina Park\"]", line.optJSONArray("inputText").toString());
    }

    /** A calculated option: its two numbers typed in Intro's keypad price it, and Done adds the line with them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCalculatedOptionTakesItsNumbersAndPrice() throws Exception {
        ProductOptionDrawerB2 drawer = open("1000010");                                  // Cotton bed sheet set, custom size
        KeyPadManager.release();
        // indexOf(3) is used here directly as a child index, which matches while the list shows
        // from its first row.
        SubScreens.tap(drawer.optionList.getChildAt(drawer.optionListAdapter.getListType().indexOf(3)));
        SubScreens.tap(shown(drawer.optionPopupList, "Queen"));                          // 69,000
        SubScreens.await(() -> drawer.optionPopupList.findViewById(R.id.et_cal1) != null && drawer.optionPopupList.findViewById(R.id.et_cal1).isShown());
        SubScreens.tap(drawer.optionPopupList.findViewById(R.id.et_cal1));
        // Each size field is filled through the keypad bar separately; the price in et_cal3 is
        // worked out from both.
        ProductOptionCellTest.keypad("150");
        SubScreens.tap(drawer.optionPopupList.findViewById(R.id.et_cal2));
        ProductOptionCellTest.keypad("220");
        assertEquals("6,500원", ((TextView) drawer.optionPopupList.findViewById(R.id.et_cal3)).getText().toString());  // (150 x 220 - 100 x 200) / 2
        ProductFragmentTest.draw("calculated-option");
        SubScreens.tap(drawer.optionPopupList.findViewById(R.id.btn_ok));
        shown(drawer.optionList, "Queen Width 150 cm x Length 220 cm");
        // The Queen base of 69,000 plus the computed 6,500 gives 75,500.
        assertEquals("75,500", ((TextView) drawer.findViewById(R.id.option_total_price)).getText().toString());
    }

    /** An option search that matches nothing says so. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOptionSearchWithNoMatchSaysSo() throws Exception {
        ProductOptionDrawerB2 drawer = open("1000001");
        SubScreens.tap(drawer.optionList.getChildAt(drawer.optionListAdapter.getListType().indexOf(3)));
        shown(drawer.optionPopupList, "Navy");
        ((EditText) drawer.findViewById(R.id.etkeyword)).setText("gold");
        // A keyword that matches no option leaves the popup with just the no-data message.
        shown(drawer.optionPopupList, "검색한 옵션이 없습니다.");
        ProductFragmentTest.draw("option-search-nodata");
        ((EditText) drawer.findViewById(R.id.etkeyword)).setText("");
        // The adapter keeps the last keyword in a static field, so emptying the search box must
        // clear it there too.
        assertEquals("", ProductOptionSelectAdapter.lastSearchkeyword);
    }

    /** The add-on products row opens their list, and one chosen there is added with its price. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAddOnProductIsAdded() throws Exception {
        ProductOptionDrawerB2 drawer = open("1000007");                                  // Wireless earbuds
        SubScreens.tap(shown(drawer.optionList, "추가구성상품"));
        SubScreens.tap(shown(drawer.optionPopupList, "Add-on products"));
        SubScreens.tap(shown(drawer.optionPopupList, "Protective case"));
        shown(drawer.optionList, "(추가)Protective case");
        ProductFragmentTest.draw("add-on");
        // No other line is picked in this test, so the total is that add-on line's price alone.
        assertEquals("9,900", ((TextView) drawer.findViewById(R.id.option_total_price)).getText().toString());
    }

    /** A signed-in member's lines are priced with the shop's coupons, which follow the option and its quantity. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void couponPricesFollowTheOptionAndQuantity() throws Exception {
        ProductOptionDrawerB2 drawer = open("1000001");
        // The cookie is set after the drawer has opened but before the pick, so the chosen line is
        // priced for a member.
        CookieManager.getInstance().setCookie(Defines.getDomain(), "TT=" + URLEncoder.encode("M_N|10000001#GND|10#HOD|RC", "UTF-8"));
        Auth.getInstance().loginStatusChanged();
        try {
            pick(drawer, 0, 3);                                                          // Black, XL: 31,000
            TextView total = (TextView) drawer.findViewById(R.id.option_total_price);
            // 5% and 10% of 31,000 take 4,650 off, leaving 26,350. Coupon prices come from the
            // shop, hence the wait and not an immediate read.
            SubScreens.await(() -> "26,350".equals(total.getText().toString()));          // less 5% and 10%
            assertEquals("4,650원 쿠폰 자동적용", ((TextView) drawer.findViewById(R.id.option_discount_text)).getText().toString());
            ProductFragmentTest.draw("coupon-prices");
            SubScreens.tap(ProductOptionCellTest.shownCell(drawer).findViewById(R.id.text_count_up));
            // Two lines at 62,000, less 1,000 for buying several and 8,100 in coupons, give
            // 52,900.
            SubScreens.await(() -> "52,900".equals(total.getText().toString()));          // the member's coupon capped, 1,000 off the second
            assertEquals("1,000원 복수구매 / 8,100원 쿠폰 자동적용", ((TextView) drawer.findViewById(R.id.option_discount_text)).getText().toString());
        } finally {
            // The finally block clears the member's cookie and refreshes Auth even when an
            // assertion fails, so later tests are not logged in.
            CookieManager.getInstance().removeAllCookies(null);
            Auth.getInstance().loginStatusChanged();
        }
    }
}
