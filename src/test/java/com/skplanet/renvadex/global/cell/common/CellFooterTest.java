package com.skplanet.renvadex.global.cell.common;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.ProductFragmentTest;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServer;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CellFooterTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** HBComponentManager outlives the test's Intro: leave no screen open over the next test's home. */
    @After
    public void closeTheOpenedScreen() {
        HBComponentManager.getInstance().setCurrentNativeViewItem(null);
    }

    /** Scrolls the home to its footer until the link with id shows, and gives it. */
    private static View footerLink(int id) throws Exception {
        // Starts the app and takes the list view of the home fragment.
        ListView list = ((MainNativeFragment) SubScreens.startApp().getCurrentMainFragment()).getRefreshingListView();
        View link = null;
        // Runs up to 20 rounds, each jumping to the last row and running 500 ms, about 10 s at
        // most. Each jump uses the row count at that moment, and the loop stops once the link
        // exists and is shown.
        for (int i = 0; i < 20 && (link == null || !link.isShown()); i++) {
            list.setSelection(list.getCount() - 1);
            SubScreens.run(500);
            link = list.findViewById(id);
        }
        assertNotNull("no footer link", link);
        return link;
    }

    /** The footer's currency and country links open the settings pages that the preload's footer names. */
    @Test
    public void currencyAndCountryLinksOpenTheirSettingsPages() throws Exception {
        JsonObject footer = ShopServer.data("shop/app.json").getAsJsonObject().getAsJsonObject("preload").getAsJsonObject("footer");
        // The two arrays below pair up by index: the currency link with the "currency" entry, and
        // the country link with the "country" entry.
        int[] links = {R.id.cf_layout_currency, R.id.cf_layout_country};
        String[] keys = {"currency", "country"};
        for (int i = 0; i < links.length; i++) {
            View link = footerLink(links[i]);
            // The footer snapshot is drawn only once, for the first link.
            if (i == 0) {
                ProductFragmentTest.draw("home-footer");
            }
            SubScreens.tap(link);
            // Waits until the tap has given HBComponentManager a current web view.
            SubScreens.await(() -> HBComponentManager.getInstance().getCurrentWebView() != null);
            String page = shadowOf(HBComponentManager.getInstance().getCurrentWebView()).getLastLoadedUrl();
            // The loaded URL must be the configured one followed by a query, hence the "?" after
            // it.
            assertTrue(page, page.startsWith(footer.getAsJsonObject(keys[i]).get("url").getAsString() + "?"));
        }
    }
}
