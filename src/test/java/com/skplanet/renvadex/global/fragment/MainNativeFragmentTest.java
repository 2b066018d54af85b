package com.skplanet.renvadex.global.fragment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.category.CategoryFragment;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServer;
import standin.ShopServerRule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainNativeFragmentTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** HBComponentManager outlives the test's Intro: leave no native screen open over the next test's home. */
    @After
    public void closeTheOpenedScreen() {
        HBComponentManager.getInstance().setCurrentNativeViewItem(null);
    }

    @Test
    public void homeDrawsTheStandInsPageAndACellTapOpensItsLink() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        run(6000);
        MainNativeFragment home = (MainNativeFragment) intro.getCurrentMainFragment();
        ListView list = home.getRefreshingListView();
        assertTrue("no cells", list.getChildCount() > 1);

        List<String> shown = new ArrayList<String>();
        texts(list, shown);
        JsonArray billboard = ShopServer.data("shop/catalogue.json").getAsJsonObject().getAsJsonArray("billboard");
        String firstBanner = null;
        for (int i = 0; i < billboard.size() && firstBanner == null; i++) {
            String title = billboard.get(i).getAsJsonObject().get("text").getAsString();
            firstBanner = shown.contains(title) ? title : null;
        }
        assertNotNull(shown + " shows no billboard banner", firstBanner);

        // a product card of the page: its tap opens the product the card links to
        JsonArray products = ShopServer.data("shop/catalogue.json").getAsJsonObject().getAsJsonArray("products");
        View card = null;
        for (int position = 0; position < list.getCount() && card == null; position++) {
            list.setSelection(position);
            run(200);
            for (int p = 0; p < products.size() && card == null; p++) {
                String name = products.get(p).getAsJsonObject().get("prdNm").getAsString();
                for (int i = 0; i < list.getChildCount() && card == null; i++) {
                    card = clickable(find(list.getChildAt(i), name));
                }
            }
        }
        assertNotNull("no product card", card);
        card.performClick();
        run(3000);
        assertTrue("the card's product was not opened natively",
                HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof ProductFragment);
    }

    @Test
    public void aCategoryTileOpensTheCategoryScreen() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        run(6000);
        ListView list = ((MainNativeFragment) intro.getCurrentMainFragment()).getRefreshingListView();
        View tile = null;
        for (int position = 0; position < list.getCount() && tile == null; position++) {
            list.setSelection(position);
            run(200);
            for (int i = 0; i < list.getChildCount() && tile == null; i++) {
                tile = clickable(find(list.getChildAt(i), "Beauty"));
            }
        }
        assertNotNull("no category tile", tile);
        tile.performClick();
        run(3000);
        CategoryFragment category = (CategoryFragment) HBComponentManager.getInstance().getCurrentNativeViewItem().fragment;
        assertTrue(category.getStatus().curUrl, category.getStatus().curUrl.contains("ctgrNo=1002"));
    }

    private static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
