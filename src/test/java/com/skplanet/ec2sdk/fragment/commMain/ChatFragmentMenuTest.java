/*
 * Robolectric tests for the buyer's room menu, where @Before opens a room after connecting a
 * seller socket. Several tests pick a menu entry on the overlap menu view and launch the started
 * screen with the very intent the room used. A pick made there is handed back with returnResult,
 * and the room's message is read from the toSeller queue with its etc field parsed as JSON. Other
 * tests check layout on a fixed 360x640 dp xhdpi screen, or drive the product screen's categories,
 * search and back button with tap, which idles the main looper after each tap.
 */
package com.skplanet.ec2sdk.fragment.commMain;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.ChatShareProductActivity;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.activity.OrderCheckActivity;
import com.skplanet.ec2sdk.activity.RecommendProductActivity;
import com.skplanet.ec2sdk.adapter.OrderListAdapter;
import com.skplanet.ec2sdk.data.ChatData.Product;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.view.chat.OverlapMenuView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.ShopServerRule;

import static com.skplanet.ec2sdk.ChatRule.launch;
import static com.skplanet.ec2sdk.ChatRule.next;
import static com.skplanet.ec2sdk.ChatRule.returnResult;
import static com.skplanet.ec2sdk.ChatRule.started;
import static com.skplanet.ec2sdk.ChatRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The buyer's menu of a room: each screen it opens shows the server's data, and what the buyer picks there goes to
 * the seller as a message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentMenuTest {
    /** The shop's image server, for the products' pictures. */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();
    /**
     * A fresh ChatRule is made for each test.
     */
    @Rule
    public ChatRule chat = new ChatRule();
    /**
     * A new queue exists per test object: the seller socket is set up with it in openRoom, and
     * next reads messages from it.
     */
    private final BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
    /**
     * This field is set in openRoom before every test, and choose and returnResult both use it.
     */
    private CommMainActivity room;

    @Before
    public void openRoom() throws Exception {
        // The seller is connected before the room opens.
        chat.seller(toSeller);
        room = chat.openRoom();
    }

    /**
     * Selects the entry on the room's overlap menu and returns the intent the room started for the
     * given activity class. That intent is both what the screen is launched with and what
     * returnResult answers.
     */
    private Intent choose(OverlapMenuView.MENU menu, Class<? extends android.app.Activity> screen) {
        ((OverlapMenuView) room.findViewById(R.id.chat_overlap_menu_view)).dispatchMenuItemSelected(menu);
        return started(room, screen);
    }

    /**
     * Asks the adapter for a new row view with no convertView, so the result need not be a row on
     * screen.
     */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The view of a product row whose tag is the product with this name. */
    private static View find(View view, String name) {
        // The search is depth-first: the view itself is checked before its children, so the first
        // match in child order wins, and null means no view in the tree carries that product.
        if (view.getTag() instanceof Product && name.equals(((Product) view.getTag()).getProductNm())) return view;
        if (view instanceof ViewGroup) {
            // Recursing into every child of a group also reaches products nested several layouts
            // down.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void orderCheckSendsTheChosenOrder() throws Exception {
        // The order-check entry starts OrderCheckActivity, and its intent is kept for
        // returnResult.
        Intent request = choose(OverlapMenuView.MENU.check_order_buyer, OrderCheckActivity.class);
        OrderCheckActivity orders = launch(OrderCheckActivity.class, request);
        ListView list = (ListView) orders.findViewById(R.id.order_listview);
        // Exactly one order is expected for this buyer.
        waitFor("the buyer's orders", () -> list.getAdapter().getCount() == 1);
        // Row 0 is built fresh by the adapter, and ChatRule.confirm follows the click on its send
        // button.
        row(list, 0).findViewById(R.id.btn_send).performClick();
        ChatRule.confirm(orders);
        // Hands the screen's result back to the room for the request it made, and only after that
        // is the seller's message read.
        returnResult(room, request, orders);
        // The etc field is itself a JSON string, so it is parsed again to read ord_no.
        assertEquals("90001", new JSONObject(next(toSeller, "O").getString("etc")).optString("ord_no"));
    }

    /** The order stands under its title, and the words for no orders stay hidden. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void orderCheckShowsTheOrderUnderItsTitle() throws Exception {
        OrderCheckActivity orders = launch(OrderCheckActivity.class, choose(OverlapMenuView.MENU.check_order_buyer, OrderCheckActivity.class));
        ListView list = (ListView) orders.findViewById(R.id.order_listview);
        // This counts laid-out children rather than adapter items, so the row is really on screen.
        waitFor("the buyer's order on screen", () -> list.getChildCount() == 1);
        ChatRule.picture(orders, "orders");
        assertTrue(list.isShown());
        assertFalse(orders.findViewById(R.id.order_empty_textview).isShown());
        // Each array receives x and y from getLocationInWindow, with the y at index 1.
        int[] title = new int[2], rows = new int[2];
        orders.findViewById(R.id.customer_info).getLocationInWindow(title);
        list.getLocationInWindow(rows);
        // The title's bottom must not pass the list's top: a title at y 100 that is 48 px high
        // needs the list to start at y 148 or more.
        assertTrue(title[1] + orders.findViewById(R.id.customer_info).getHeight() <= rows[1]);
    }

    /** An order option that comes without a price is listed with its name. */
    @Test
    public void anOrderOptionWithoutAPriceIsListed() throws Exception {
        Order order = new Order();
        // The single option has opt_name and sell_qty but no price key.
        order.parse(new JSONObject().put("ord_no", "90002").put("prod_name", "Gift Box").put("prod_thumb", "http://image.shop.example/p/5001.png")
                .put("ord_list", new JSONArray().put(new JSONObject().put("opt_name", "Ribbon").put("sell_qty", "1"))));
        ListView list = new ListView(room);
        // The adapter gets a mutable ArrayList rather than the fixed singleton list, and the row
        // is built without any screen.
        View row = new OrderListAdapter(room, new ArrayList<>(Collections.singletonList(order))).getView(0, null, list);
        assertTrue(ChatRule.shows(row, "Ribbon"));
    }

    @Test
    public void askingAboutAnotherProductSendsIt() throws Exception {
        Intent request = choose(OverlapMenuView.MENU.ask_other_product, RecommendProductActivity.class);
        RecommendProductActivity products = launch(RecommendProductActivity.class, request);
        // The grid is read only after the product name shows in the window.
        waitFor("the seller's products", () -> ChatRule.listed(products.getWindow().getDecorView(), "Linen Shirt"));
        GridView grid = (GridView) products.findViewById(R.id.product_grideview);
        // Walks the adapter from position 0, past items that are not a Product or are another
        // product, and stops at Linen Shirt. For example, with a non-Product item at 0 and the
        // shirt at 2, position ends at 2.
        int position = 0;
        while (!(grid.getAdapter().getItem(position) instanceof Product)
                || !"Linen Shirt".equals(((Product) grid.getAdapter().getItem(position)).getProductNm())) position++;
        // Clicks the item as the grid would, using the position as the id as well.
        grid.performItemClick(row(grid, position), position, position);
        products.findViewById(R.id.send_btn).performClick();
        returnResult(room, request, products);
        // The product message's etc holds prod_id 5002 for the chosen shirt.
        assertEquals("5002", new JSONObject(next(toSeller, "R").getString("etc")).getString("prod_id"));
    }

    @Test
    public void sharingAProductSendsIt() throws Exception {
        Intent request = choose(OverlapMenuView.MENU.share_product, ChatShareProductActivity.class);
        ChatShareProductActivity share = launch(ChatShareProductActivity.class, request);
        // Waiting for one product to be listed shows that the list has loaded, and the shirt is
        // then looked up in it.
        waitFor("the buyer's recent products", () -> ChatRule.listed(share.getWindow().getDecorView(), "Steel Kettle"));
        ExpandableListView list = (ExpandableListView) share.findViewById(R.id.list_product);
        // Builds the first child view of group 0 and searches it for the view tagged with Linen
        // Shirt.
        View product = find(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), "Linen Shirt");
        product.performClick();
        share.findViewById(R.id.send_btn).performClick();
        returnResult(room, request, share);
        assertEquals("5002", new JSONObject(next(toSeller, "R").getString("etc")).getString("prod_id"));
    }

    /** The recently viewed products stand three a row, each a third of it with its picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sharedProductsStandThreeARowWithTheirPictures() throws Exception {
        ChatShareProductActivity share = launch(ChatShareProductActivity.class, choose(OverlapMenuView.MENU.share_product, ChatShareProductActivity.class));
        ExpandableListView list = (ExpandableListView) share.findViewById(R.id.list_product);
        // These are the ids of the three product slots inside one row.
        int[] items = {R.id.item_first, R.id.item_second, R.id.item_third};
        // The condition needs at least two list children, and a drawable in all three thumbs of
        // child 1.
        waitFor("the recent products' pictures", () -> {
            if (list.getChildCount() < 2) return false;
            for (int item : items) {
                if (((ImageView) list.getChildAt(1).findViewById(item).findViewById(R.id.product_thumb)).getDrawable() == null) return false;
            }
            return true;
        });
        ChatRule.picture(share, "share");
        View row = list.getChildAt(1);
        for (int item : items) {
            View product = row.findViewById(item);
            assertTrue(product.isShown());
            // Each slot is a third of the row, within 1 px: a 720 px row gives 240, so anything
            // from 239 to 241 passes.
            assertEquals(row.getWidth() / 3, product.getWidth(), 1);
            // The picture must have a height, so that no thumb is collapsed.
            assertTrue(product.findViewById(R.id.product_thumb).getHeight() > 0);
        }
    }

    /** The product screen's bar: the categories drop down and a category opens under its title row, the search opens, clears and searches, and back closes it, then the screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theProductScreensBarOpensCategoriesAndSearch() throws Exception {
        RecommendProductActivity products = launch(RecommendProductActivity.class, choose(OverlapMenuView.MENU.ask_other_product, RecommendProductActivity.class));
        waitFor("the seller's products", () -> ChatRule.listed(products.getWindow().getDecorView(), "Linen Shirt"));
        ChatRule.picture(products, "products");
        // The category list must show right after the tap, since tap idles the looper.
        tap(products.findViewById(R.id.category_layout));
        ListView categories = (ListView) products.findViewById(R.id.category_list);
        assertTrue(categories.isShown());
        // Picks the second listed category; its title row must then read "Shirts" at the top of
        // the grid.
        tap(categories.getChildAt(1));
        GridView grid = (GridView) products.findViewById(R.id.product_grideview);
        waitFor("the category's title row", () -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.title_textview) != null
                && ChatRule.shows(grid.getChildAt(0), "Shirts"));
        // Picking a category hides the category view again.
        assertFalse(products.findViewById(R.id.category).isShown());
        ChatRule.picture(products, "products-category");
        tap(products.findViewById(R.id.search_on_btn));
        android.widget.EditText search = (android.widget.EditText) products.findViewById(R.id.search_edit);
        assertTrue(search.isShown());
        search.setText("Linen");
        // Idling runs any work posted by the text change before the clear button is tapped.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(products.findViewById(R.id.search_clear_btn));
        assertEquals("", search.getText().toString());
        // The text is entered again, since the clear emptied the field, before the search button
        // is tapped.
        search.setText("Linen");
        tap(products.findViewById(R.id.search_btn));
        waitFor("the products found", () -> ChatRule.listed(products.getWindow().getDecorView(), "Linen Shirt"));
        ChatRule.picture(products, "products-search");
        // The first back press closes the search and brings the title back, and the second
        // finishes the activity.
        tap(products.findViewById(R.id.back_btn));
        assertTrue(products.findViewById(R.id.title).isShown() && !search.isShown());
        tap(products.findViewById(R.id.back_btn));
        assertTrue(products.isFinishing());
    }

    /** Taps where the view shows, and lets the click run. */
    private static void tap(View view) {
        com.skplanet.renvadex.global.subfragment.SubScreens.tap(view);
        // Runs the main looper's pending tasks so that the effects of the tap are in place when
        // the next line checks the screen.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
