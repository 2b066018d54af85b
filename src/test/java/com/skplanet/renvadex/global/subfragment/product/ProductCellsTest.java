package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.setting.AppLoginActivityTest;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellCatalogAttribute;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellSnapshotSmartOption;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellTextBanner;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import standin.ShopServerRule;

/** The product page's cells whose buttons, help and tap areas the code wires: each opens what it names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductCellsTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    @After
    public void cleanUp() {
        SPopupBrowserManager.getInstance().destroy();
    }

    /** The catalogue's attribute cell keeps the rows past the third behind its button, which opens and closes them, relabelled each time. */
    @Test
    public void catalogueAttributesOpenAndCloseBehindTheirButton() throws Exception {
        org.json.JSONArray items = new org.json.JSONArray();
        for (int i = 1; i <= 5; i++) items.put(new org.json.JSONObject().put("title", "Spec " + i).put("text", "Value " + i));
        View cell = ProductCellCatalogAttribute.createListCell(SubScreens.startApp(), null,
                new org.json.JSONObject().put("title", "Details").put("items", items), null);
        View button = cell.findViewById(R.id.btnAllView), more = cell.findViewById(R.id.container2);
        assertEquals(View.GONE, more.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("상품 상세정보 접기", ((TextView) cell.findViewById(R.id.all_view_text)).getText().toString());
        button.performClick();
        assertEquals(View.GONE, more.getVisibility());
        assertEquals("상품 상세정보 더보기", ((TextView) cell.findViewById(R.id.all_view_text)).getText().toString());
    }

    /** The text banner, tapped, opens its ad's link. */
    @Test
    public void textBannerTapOpensItsLink() throws Exception {
        String link = "http://m.shop.example/MW/Event/coupon.tmall";
        org.json.JSONObject data = new org.json.JSONObject().put("benefitAd", new org.json.JSONObject().put("adLinkText", "Coupon").put("adLinkUrl", link));
        View cell = ProductCellTextBanner.createListCell(SubScreens.startApp(), data, new org.json.JSONObject(), null);
        ProductCellTextBanner.updateListCell(Intro.instance, data, null, cell, 0, null);
        cell.performClick();
        SubScreens.run(500);
        assertTrue(HBComponentManager.getInstance().getCurrentBrowser() != null
                && shadowOf(HBComponentManager.getInstance().getCurrentBrowser().getWebView()).getLastLoadedUrl().startsWith(link + "?"));
    }

    /**
     * 1000017's branch row shows its branch, address and phone, and its info button opens the branch's
     * page over the product; its seller notice button opens the notice page.
     */
    @Test
    public void branchInfoAndSellerNoticeOpenTheirPages() throws Exception {
        ProductFragment fragment = ProductFragmentTest.open("1000017");

        View branch = ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(26), R.id.map_find);
        ProductFragmentTest.draw("cell-branch");
        assertEquals("Downtown store", ((TextView) fragment.listView.findViewById(R.id.current_region)).getText().toString());
        QnaRowTest.tap(branch);
        QnaRowTest.popupShows("/MW/Map/store1.tmall");
        SPopupBrowserManager.getInstance().hideBrowser(null);
        SubScreens.await(() -> !SPopupBrowserManager.getInstance().isShowing());

        QnaRowTest.tap(ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(51), R.id.product_notice));
        QnaRowTest.popupShows("/MW/Seller/notice.tmall?selMemNo=77001");
    }

    /** 1000017's branch name opens the list of both branches; "Harbour store" chosen there shows its address and phone in the cell. */
    @Test
    public void branchNameOpensTheBranchListAndTakesTheChosenBranch() throws Exception {
        ProductFragment fragment = ProductFragmentTest.open("1000017");
        QnaRowTest.tap(ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(26), R.id.current_region_button));
        android.app.Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        View popup = list.getWindow().getDecorView();
        assertEquals(2, ProductFragmentTest.withText(popup, "Downtown store", new ArrayList<View>()).size());   // the chosen one on top, and its row
        ProductFragmentTest.draw("branch-list", list);
        QnaRowTest.tap(ProductFragmentTest.withText(popup, "Harbour store", new ArrayList<View>()).get(0));
        assertFalse(list.isShowing());
        assertEquals("9 Dock road", ((TextView) fragment.listView.findViewById(R.id.current_region_address)).getText().toString());
        assertEquals("02-300-4000", ((TextView) fragment.listView.findViewById(R.id.current_region_tel_title)).getText().toString());
    }

    /**
     * The notice tab's page (1000017's buying info) hands its links out: a phone link on a device with
     * no dialer leaves the page as it was, and a mail link with a subject goes to the mail app
     * addressed to the address alone.
     */
    @Test
    public void noticePageHandsOutItsPhoneAndMailLinks() throws Exception {
        ProductFragment fragment = ProductFragmentTest.open("1000017");
        fragment.updateRecall();
        android.webkit.WebView page = (android.webkit.WebView) ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(11), R.id.webview);
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            assertTrue(client.shouldOverrideUrlLoading(page, "tel:0212345678"));
        } finally {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:help@shop.example?subject=Order%201000017"));
        Intent mail = shadowOf(Intro.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** A tall description picture that failed to download (not there yet) is fetched again when the next slice cell shows it, which then shows its slice. */
    @Test
    public void smartOptionSliceLoadsAfterAFailedDownload() throws Exception {
        ProductFragmentTest.open("1000017");
        java.io.File picture = java.io.File.createTempFile("smart-option", ".png");
        picture.delete();
        org.json.JSONObject slice = ProductCellSnapshotSmartOption.createDefaultJson(picture.toURI().toString(), 0);
        CellCreator.OnCellClickListener none = (holder, btnId, third) -> { };
        ProductCellSnapshotSmartOption.updateListCell(Intro.instance, null, slice, ProductCellSnapshotSmartOption.createListCell(Intro.instance, null, null, none), 0, none);
        SubScreens.run(500);

        android.graphics.Bitmap tall = android.graphics.Bitmap.createBitmap(720, 2000, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            tall.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        View cell = ProductCellSnapshotSmartOption.createListCell(Intro.instance, null, null, none);
        ProductCellSnapshotSmartOption.updateListCell(Intro.instance, null, slice, cell, 0, none);
        final android.widget.ImageView img = (android.widget.ImageView) cell.findViewById(R.id.img);
        SubScreens.await(() -> img.getTag() != null && ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap() == img.getTag());
        assertEquals(720, ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        picture.delete();
    }

    /** The one view of the tree that shows the text. */
    static View shown(View tree, String text) {
        List<View> found = ProductFragmentTest.withText(tree, text, new ArrayList<View>());
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    /**
     * On the mart product (1000013) a guest's address row asks for the login; signed in, the member opens
     * the mart box, picks "Office" from the address list, looks up its stores, sets the first one shown
     * as it stands, then picks "Hillside" in the store chooser and sets it; the shop takes both.
     */
    @Test
    public void memberPicksAnotherAddressAndMartStore() throws Exception {
        Auth.getInstance().loginStatusChanged();
        try {
            ProductFragment fragment = ProductFragmentTest.open("1000013");
            int row = fragment.adapter.getListType().indexOf(30);
            QnaRowTest.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.title_layout1));
            Intent request = shadowOf(Intro.instance).getNextStartedActivity();
            AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class, request).setup().get();
            AppLoginActivityTest.signIn(login, "buyer");
            ChatRule.returnResult(Intro.instance, request, login);
            SubScreens.await(() -> fragment.adapter.getData().optJSONObject("prdDelivery").has("dlvAddrList"));

            QnaRowTest.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.see_martarr_box));
            QnaRowTest.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.my_deliv_add));
            android.app.Dialog addresses = ShadowDialog.getLatestDialog();
            ProductFragmentTest.draw("address-list", addresses);
            QnaRowTest.tap(shown(addresses.getWindow().getDecorView(), "Office"));
            assertEquals("Office", ((TextView) fragment.listView.findViewById(R.id.curr_addrnm)).getText().toString());

            QnaRowTest.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.view_store));
            final String riverside = "Fresh Mart Riverside store에서 배송됩니다.", hillside = "Fresh Mart Hillside store에서 배송됩니다.";
            SubScreens.await(() -> riverside.equals(((TextView) fragment.listView.findViewById(R.id.available_store2)).getText().toString()));
            final android.app.Dialog before = ShadowDialog.getLatestDialog();
            QnaRowTest.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.change_member_info));
            SubScreens.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "배송지가 설정되었습니다.");
            ShadowDialog.getLatestDialog().dismiss();
            QnaRowTest.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.available_store2));
            android.app.Dialog stores = ShadowDialog.getLatestDialog();
            ProductFragmentTest.draw("mart-stores", stores);
            QnaRowTest.tap(shown(stores.getWindow().getDecorView(), hillside));
            assertEquals(hillside, ((TextView) fragment.listView.findViewById(R.id.available_store2)).getText().toString());

            QnaRowTest.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.change_member_info));
            SubScreens.await(() -> ShadowDialog.getLatestDialog() != stores && ShadowDialog.getLatestDialog().isShowing());
            shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "배송지가 설정되었습니다.");
        } finally {
            CookieManager.getInstance().removeAllCookies(null);
            Auth.getInstance().loginStatusChanged();
        }
    }

    /** 1000017's "viewed now" and "hot clicks" strips and its mini mall each show the category's other products with their names and pictures. */
    @Test
    public void stripsAndMiniMallShowProductsWithNamesAndPictures() throws Exception {
        ProductFragment fragment = ProductFragmentTest.open("1000017");
        int[][] strips = {{89, R.id.list}, {83, R.id.hListView}, {25, R.id.product_cell_snapshot_brand_info_h_list_view}};
        for (int[] strip : strips) {
            final android.view.ViewGroup list = (android.view.ViewGroup) ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(strip[0]), strip[1]);
            SubScreens.await(() -> list.getChildCount() > 1);
            assertEquals("Steel water bottle", ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText().toString().replace("\n", ""));
            final android.widget.ImageView picture = (android.widget.ImageView) list.getChildAt(0).findViewById(R.id.image_view);
            // the product's picture, decoded to the view's size, not the stand-by one
            SubScreens.await(() -> ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == picture.getWidth());
            assertTrue(picture.isShown() && picture.getWidth() > 100 && ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == picture.getWidth());
        }
        ProductFragmentTest.draw("strips");
    }

    /** The stand-in sends 1000010's recommendation module as the two-column kind (D): its row shows the category's two other products side by side. */
    @Test
    public void twoColumnRecommendationShowsItsProducts() throws Exception {
        ProductFragment fragment = ProductFragmentTest.open("1000010");
        View first = ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(60), R.id.product_layout1);
        View second = ((View) first.getParent()).findViewById(R.id.product_layout2);
        assertEquals("Ceramic mug pair", ((TextView) first.findViewById(R.id.title_text)).getText().toString().replace("\n", ""));
        assertEquals("LED desk lamp", ((TextView) second.findViewById(R.id.title_text)).getText().toString().replace("\n", ""));
        ProductFragmentTest.draw("recommend-two-columns");
        assertTrue(second.isShown() + " " + second.getWidth() + " " + second.findViewById(R.id.image_view).getHeight(), second.isShown() && second.getWidth() > 200 && second.findViewById(R.id.image_view).getHeight() > 200);
    }

    /** A product tapped from the home shows the shop's lite answer first (the scheme caches it and pushes the page): its last row says the details are loading. */
    @Test
    public void liteDetailSaysTheDetailsAreLoading() throws Exception {
        SubScreens.startApp();
        try (java.io.InputStream in = new java.net.URL("http://shop.example/MW/api/app/shop/product/getProductDetailLite.tmall?prdNo=1000001").openStream()) {
            ProductFragment.cacheLiteJson("1000001", new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)));
        }
        ProductFragment fragment = ProductFragmentTest.open("1000001");
        View loading = QnaRowTest.show(fragment, fragment.adapter.getListType().indexOf(76));
        assertTrue(loading.isShown() && loading.getHeight() > 0);
        shown(loading, "Loading the product details…");
        ProductFragmentTest.draw("lite-loading");
    }
}
