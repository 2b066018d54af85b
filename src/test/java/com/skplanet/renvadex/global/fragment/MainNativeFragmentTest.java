package com.skplanet.renvadex.global.fragment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.category.CategoryFragment;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.product.ProductFragmentTest;
import com.skplanet.renvadex.global.view.InfinitePagerAdapter;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServer;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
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

    /**
     * Depth-first, adding the text of each TextView that is itself VISIBLE; a parent's visibility
     * is not checked.
     */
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
        // Takes the first billboard title, in catalogue order, that appears among the shown texts;
        // the ternary resets to null on a miss so the loop continues.
        for (int i = 0; i < billboard.size() && firstBanner == null; i++) {
            String title = billboard.get(i).getAsJsonObject().get("text").getAsString();
            firstBanner = shown.contains(title) ? title : null;
        }
        assertNotNull(shown + " shows no billboard banner", firstBanner);

        // a product card of the page: its tap opens the product the card links to
        JsonArray products = ShopServer.data("shop/catalogue.json").getAsJsonObject().getAsJsonArray("products");
        View card = null;
        // The list only holds views for visible rows, so each position is selected and given 200
        // ms to lay out before its children are searched for any product's name.
        for (int position = 0; position < list.getCount() && card == null; position++) {
            list.setSelection(position);
            run(200);
            for (int p = 0; p < products.size() && card == null; p++) {
                String name = products.get(p).getAsJsonObject().get("prdNm").getAsString();
                for (int i = 0; i < list.getChildCount() && card == null; i++) {
                    // find returns null on a miss, and clickable(null) returns null, so card stays
                    // null until a match has a clickable ancestor.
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
                // The tile is found by its "Beauty" caption, and the category that opens is
                // expected to carry ctgrNo=1002 in its address.
                tile = clickable(find(list.getChildAt(i), "Beauty"));
            }
        }
        assertNotNull("no category tile", tile);
        tile.performClick();
        run(3000);
        CategoryFragment category = (CategoryFragment) HBComponentManager.getInstance().getCurrentNativeViewItem().fragment;
        assertTrue(category.getStatus().curUrl, category.getStatus().curUrl.contains("ctgrNo=1002"));
    }

    /** Loading more asks for the next page and keeps the page the answer names, so the one after is not skipped. */
    @Test
    public void moreLoadsThePageAfterTheLastOne() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        run(6000);
        MainNativeFragment home = (MainNativeFragment) intro.getCurrentMainFragment();
        // The home starts on page 1; the request for more should move it to 2.
        assertEquals(1, home.getStatus().page);
        // a tab whose address takes the page, with more to come
        home.getStatus().curUrl += "&page={{page}}";
        home.getStatus().isMore = true;
        home.requestMore();
        run(2000);
        assertEquals(2, home.getStatus().page);
    }

    /** Once the home footer's logout page answers app://user/appLogout, the footer's label offers to log in. */
    @Test
    public void theFooterLabelOffersLoginAfterLogout() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        run(6000);
        MainNativeFragment home = (MainNativeFragment) intro.getCurrentMainFragment();
        TextView label = (TextView) home.nativeFooter.findViewById(R.id.login);
        // Puts the footer into its logout state first, so the scheme below has a logout to report.
        home.setFooterLogout();
        // Calls the footer web view's client directly with the logout scheme, as if its page had
        // navigated there.
        shadowOf(home.nativeFooterWebView).getWebViewClient().shouldOverrideUrlLoading(home.nativeFooterWebView, "app://user/appLogout");
        assertEquals(intro.getString(R.string.footer_login), label.getText().toString());
    }

    /**
     * Climbs parent by parent until a view with a click listener; returns null if the root is
     * passed or v is null.
     */
    private static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /**
     * Returns the first view in depth-first order whose text exactly equals the given one, or
     * null.
     */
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

    /** The first view of the given id that a row of the list shows whole, and whose text or tag is the given one (any when null), scrolling down to it. */
    private static View shown(ListView list, int id, String with) throws Exception {
        // Each pass first checks the rows on screen and only then scrolls, so a view already
        // showing is returned without moving the list.
        for (int position = 0; position < list.getCount(); position++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i).findViewById(id);
                // Whole means the view's top, measured from the list's top, is not above the list
                // and its row's bottom is not below it; with matches the view's text, or a
                // CellHolder tag whose data contains it.
                if (v != null && v.isShown() && v.getTop() + list.getChildAt(i).getTop() >= 0 && list.getChildAt(i).getBottom() <= list.getHeight()
                        && (with == null || find(v, with) != null || (v.getTag() instanceof CellCreator.CellHolder && ((CellCreator.CellHolder) v.getTag()).data.toString().contains(with)))) {
                    return v;
                }
            }
            list.setSelection(position);
            run(200);
        }
        // Reached only after every position was selected without a match.
        throw new AssertionError("the home shows no view " + id + " " + with);
    }

    /**
     * The bill board's next and previous buttons turn its pages; the "Today's deals" caption's bar and the
     * line banner open the deals tab.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHomeCellsButtonsAreTappedWhereTheyShow() throws Exception {
        Intro intro = SubScreens.startApp();
        MainNativeFragment home = (MainNativeFragment) intro.getCurrentMainFragment();
        ListView list = home.getRefreshingListView();
        View next = shown(list, R.id.billboard_next_button, null);
        ProductFragmentTest.draw("home-billboard");
        // The billboard's pager is the first child of auto_slide_container, a sibling of the next
        // button inside the same parent.
        ViewPager pages = (ViewPager) ((ViewGroup) ((ViewGroup) next.getParent()).findViewById(R.id.auto_slide_container)).getChildAt(0);
        // getRealCount is the number of real pages behind the infinite adapter; it is the modulus
        // that the next button wraps around.
        int page = pages.getCurrentItem(), count = ((InfinitePagerAdapter) pages.getAdapter()).getRealCount();
        SubScreens.tap(next);
        shadowOf(Looper.getMainLooper()).idle();
        // Next wraps past the last page: with 3 pages and page 2 showing, (2 + 1) % 3 = 0.
        assertEquals((page + 1) % count, pages.getCurrentItem());
        SubScreens.tap(((ViewGroup) next.getParent()).findViewById(R.id.billboard_prev_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, pages.getCurrentItem());

        SubScreens.tap(shown(list, R.id.bottomWrap, "Today's deals"));
        run(2000);
        assertNotSame(home, intro.getCurrentMainFragment());
        // Goes back to the home tab so the next search runs over the home list again.
        HBComponentManager.getInstance().goPage(0);
        run(1000);

        SubScreens.tap(shown(list, R.id.layout_2, "Free shipping over 30,000"));
        run(2000);
        assertNotSame(home, intro.getCurrentMainFragment());
        HBComponentManager.getInstance().goPage(0);
        run(1000);
    }
}
