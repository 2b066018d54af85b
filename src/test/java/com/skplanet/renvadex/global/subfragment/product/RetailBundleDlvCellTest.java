/*
 * Opens product 1000017 on a 360dp-wide, 640dp-tall screen, finds its retail delivery row by list
 * type 66 and taps that row's buttons where they show on screen. The help button raises a
 * WebViewDialog whose title and loaded page are checked before its close button dismisses it. The
 * bundle's more button then loads the bundle page into the app's current browser, and that address
 * is read back from the WebView's shadow.
 */
package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class RetailBundleDlvCellTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * The retail delivery row's help opens its page in a dialog that its close button closes; the
     * bundle delivery's more button opens the bundle's page.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpOpensItsPageAndMoreOpensTheBundle() throws Exception {
        ProductFragment fragment = ProductFragmentTest.open("1000017");
        // The row's adapter position is the first list type 66, and both buttons below are looked
        // up in that same row.
        int row = fragment.adapter.getListType().indexOf(66);
        SubScreens.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.helpBtn));
        // Runs 200 ms of main-looper work so the dialog the tap opens is up when ShadowDialog is
        // asked for the latest one.
        SubScreens.run(200);
        WebViewDialog help = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals("Warehouse delivery", ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertEquals("http://m.shop.example/MW/Dlv/help.tmall", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        ProductFragmentTest.draw("option-retail-help", help);
        SubScreens.tap(help.findViewById(R.id.close_button));
        SubScreens.run(200);
        assertFalse(help.isShowing());

        SubScreens.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.bundleDlvMoreBtn));
        ProductFragmentTest.draw("option-retail-row");
        SubScreens.run(500);
        // This page is read from the current browser's WebView rather than from a dialog;
        // startsWith leaves room for more query parameters after prdNo.
        String bundle = shadowOf(HBComponentManager.getInstance().getCurrentBrowser().getWebView()).getLastLoadedUrl();
        assertTrue(bundle, bundle.startsWith("http://m.shop.example/MW/Dlv/bundle.tmall?prdNo=1000017"));
    }
}
