/*
 * Checks the menus that open from the left. The category menu's web page is fetched from the
 * loaded URL and its first link is handed to the web view's client, which should close the menu
 * and open a category. The product drawer lists the products of a product's category. The menu's
 * bottom buttons send a guest to login and open settings. Waits use the main looper with real
 * sleeps so server replies arrive.
 */
package com.skplanet.renvadex.global.openmenu;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.setting.SettingActivity;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.category.CategoryFragment;
import com.skplanet.renvadex.global.subfragment.product.ProductFragmentTest;
import com.skplanet.renvadex.global.view.LeftWebView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeftMenuTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Idles the main looper in 100 ms steps with matching real sleeps.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first search that returns v itself when it already has the type, otherwise the first
     * descendant of that type, or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theMenuButtonOpensTheCategoriesAndOneOpensItsListing() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        run(5000);
        HBComponentManager.getInstance().getGnbTop().findViewById(R.id.gnb_new_top_menu).performClick();
        run(2000);
        assertTrue("the left menu did not open", OpenMenuManager.getInstance().isOpenLeft());

        LeftWebView page = find(intro.findViewById(R.id.openmenu_mother), LeftWebView.class);
        assertNotNull(page);
        // The menu's address comes from the preload data under sideMenuContents, so the check
        // holds whatever that address is.
        String menuUrl = PreloadData.getInstance().getUrl("sideMenuContents");
        assertEquals(menuUrl, shadowOf((WebView) page).getLastLoadedUrl());

        String html;
        // Fetches the same page over the network; the \A delimiter makes next() return the whole
        // stream at once.
        try (InputStream in = new URL(menuUrl).openStream()) {
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue("the menu lists no category", link.find());
        // Passes the first href to the web view's client as if the link had been tapped.
        shadowOf((WebView) page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        run(2000);
        assertFalse("the menu stayed open", OpenMenuManager.getInstance().isOpenLeft());
        assertTrue("the category did not open", HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof CategoryFragment);
    }

    /** On a product, the product drawer opens over the screen with the products of its category. */
    @Test
    public void theProductDrawerOpensWithItsRows() throws Exception {
        SubScreens.open("goproduct", "http://m.shop.example/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo=1000004");
        // Intro.instance is read here because the Intro is started inside SubScreens.open.
        Intro intro = Intro.instance;
        OpenMenuManager menus = OpenMenuManager.getInstance();
        // Shows the product drawer before opening it; the rows are loaded after, so the wait below
        // is needed.
        menus.showLeftMenuProduct(intro);
        menus.openLeftMenuProduct(intro);
        ListView rows = (ListView) menus.menuViewLeftProduct.findViewById(R.id.listView);
        SubScreens.await(() -> rows.getChildCount() > 0);
        assertTrue(menus.isOpenLeft());
        assertTrue(menus.menuViewLeftProduct.isShown());
        assertEquals("Hydrating face cream", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    /**
     * "Menu" opens the left menu as a panel over the home, its coach mark closed by its own button; its
     * buttons show their words, "My orders" sends a guest to the login first and "Settings" opens the
     * settings.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMenusButtonsShowAndOpenOrdersAndSettings() throws Exception {
        Intro intro = SubScreens.startApp();
        SubScreens.tap(HBComponentManager.getInstance().getGnbTop().findViewById(R.id.gnb_new_top_menu));
        run(2000);
        assertTrue(OpenMenuManager.getInstance().isOpenLeft());
        SubScreens.tap(intro.findViewById(R.id.coach_left_menu_cancel));
        run(200);
        // The coach mark's cancel button is removed from the view tree once tapped, so no view has
        // its id.
        assertNull(intro.findViewById(R.id.coach_left_menu_cancel));
        ProductFragmentTest.draw("left-menu");
        TextView orders = (TextView) intro.findViewById(R.id.left_menu_bottom_menu_my_order);
        assertEquals("My orders", orders.getText().toString());
        SubScreens.tap(orders);
        run(500);
        // The guest is sent to the login screen, which is started for a result.
        Intent login = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());

        // Opens the menu again before tapping the settings button.
        SubScreens.tap(HBComponentManager.getInstance().getGnbTop().findViewById(R.id.gnb_new_top_menu));
        run(2000);
        SubScreens.tap(intro.findViewById(R.id.left_menu_btn_app_setting));
        run(500);
        assertEquals(SettingActivity.class.getName(), shadowOf(intro).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Opening settings closes the left menu as well.
        assertFalse(OpenMenuManager.getInstance().isOpenLeft());
    }
}
