/*
 * Drives the chat screen end to end under Robolectric, with native graphics on a 360x640dp xhdpi
 * screen. A class-wide shop server and a per-test ChatRule give each test fresh SDK singletons, a
 * chat server and a bound socket service. Tests either enter through the app's Intro and its
 * scheme links, signing in through the login activity, or open CommMainActivity directly. They
 * then act on views, on fragments found by tag, and on private fields set by reflection. A second
 * socket client plays the seller: its queue gathers what the relay delivers, tests poll it while
 * pumping the main looper, and its emits reach the buyer's room.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Emoticon;
import com.skplanet.ec2sdk.data.InteractionData.AppSchemeData;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.fragment.commMain.ChatFragment;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.service.SocketService;
import com.skplanet.ec2sdk.view.gallery.galleryData.AlbumData;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItem;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItemList;
import com.skplanet.ec2sdk.viewholder.sellerListView.SellerItemViewHolder;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.setting.AppLoginActivityTest;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import skt.tmall.mobile.manager.HBSchemeManager;
import standin.ShopServerRule;

import static com.skplanet.ec2sdk.ChatRule.listed;
import static com.skplanet.ec2sdk.ChatRule.next;
import static com.skplanet.ec2sdk.ChatRule.shows;
import static com.skplanet.ec2sdk.ChatRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat as the app opens it (CommMainActivity with the app's TocData), against the chat stand-in: the buyer
 * (this app) and a seller (a second socket client) talk in one room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommMainActivityTest {
    /**
     * Static, so one shop server serves every test in the class. The ChatRule below is rebuilt for
     * each test.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();
    @Rule
    public ChatRule chat = new ChatRule();

    /** The activity of the given type that the app started from Intro for the link (or for what went before). */
    private static Intent startedFor(Intro intro, String link, Class<?> type) throws Exception {
        // With a null link nothing new is opened; the method only waits for an activity that Intro
        // starts by itself, such as the chat after the login result arrives.
        if (link != null) HBSchemeManager.getInstance().openHybridScheme(null, link, intro);
        final Intent[] started = new Intent[1];
        // The lambda stores into an array because it cannot assign a local. Each poll removes one
        // started intent, so intents of other types are dropped while waiting.
        waitFor(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(intro).getNextStartedActivity()) != null
                && type.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** Taps the room list link as a guest, signs in under the name on the login it asks for, and opens the chat it leads to. */
    static CommMainActivity signedInToTheRoomList(Intro intro, String name) throws Exception {
        // A guest tapping the room-list link is sent to the login activity first; the returned
        // intent is also the request whose result goes back to Intro.
        Intent request = startedFor(intro, "app://11talk/chatRoomList", AppLoginActivity.class);
        AppLoginActivity login = ChatRule.launch(AppLoginActivity.class, request);
        AppLoginActivityTest.signIn(login, name);
        // Must follow signIn, so the login activity's result code and intent are set before Intro
        // receives them.
        ChatRule.returnResult(intro, request, login);
        // Passing null waits for the chat that Intro starts once it has the login result.
        return ChatRule.launch(CommMainActivity.class, startedFor(intro, null, CommMainActivity.class));
    }

    /** A fresh run: the room list link asks for the login first, the buyer signs in, then each link opens the chat at once. */
    @Test
    public void theAppsLinksOpenTheChatOnTheFirstTap() throws Exception {
        Intro intro = SubScreens.startApp();
        CommMainActivity main = signedInToTheRoomList(intro, "buyer");
        // listed checks the adapters' items, so this passes even before the sellers' rows are
        // drawn on screen.
        waitFor("the recommended sellers", () -> listed(main.getWindow().getDecorView(), "Sunny Shop"));
        ChatRule.picture(main, "main");
        // The product's JSON is URL-encoded into the link's last path segment.
        CommMainActivity room = ChatRule.launch(CommMainActivity.class, startedFor(intro, "app://11talk/openChatRoom/" + URLEncoder.encode(
                "{\"sellerNo\":\"2001\",\"prdNo\":\"5001\",\"prdNm\":\"Cotton T-shirt\",\"prdPrice\":\"19000\"}", "utf-8"), CommMainActivity.class));
        // After sign-in the product link opens the room directly, with no second login.
        waitFor("the seller's name in the header", () -> shows(room.getWindow().getDecorView(), "Sunny Shop"));
        ChatRule.picture(room, "room");
    }

    /** A member who is not one of the chat's users signs in under its own name: the lists, a product chat and its first text work. */
    @Test
    public void aMemberSignedInUnderItsOwnNameChatsWithTheSeller() throws Exception {
        BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
        // This seller logs in with a second token; the room opened below is with seller 2002.
        Socket seller = chat.seller(toSeller, "seller2-token");
        Intro intro = SubScreens.startApp();
        CommMainActivity main = signedInToTheRoomList(intro, "mina");
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Page 1 of the pager holds the sellers; the wait needs the name drawn there.
        waitFor("the sellers", () -> shows(main.getWindow().getDecorView(), "Blue Mart"));
        ChatRule.picture(main, "member-sellers");
        CommMainActivity room = ChatRule.launch(CommMainActivity.class, startedFor(intro, "app://11talk/openChatRoom/" + URLEncoder.encode(
                "{\"sellerNo\":\"2002\",\"prdNo\":\"6001\",\"prdNm\":\"Steel Kettle\",\"prdPrice\":\"35000\"}", "utf-8"), CommMainActivity.class));
        waitFor("the seller's name in the header", () -> shows(room.getWindow().getDecorView(), "Blue Mart"));
        // send waits until the room has its members, then returns the seller's copy of the text
        // message.
        JSONObject sent = ChatRule.send(room, "Is the kettle in stock?", toSeller);
        assertEquals("Is the kettle in stock?", sent.getString("content"));
        // The writer id the seller sees must equal the TMALL_MNC cookie value that the member's
        // sign-in left for the shop's domain.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie("http://global.m.shop.example").contains("TMALL_MNC=" + sent.getString("writer")));
        ChatRule.picture(room, "member-room");
        // Disconnects the seller before the list is reopened; the room's last message is already
        // on the server.
        seller.disconnect();
        CommMainActivity rooms = ChatRule.launch(CommMainActivity.class, startedFor(intro, "app://11talk/chatRoomList", CommMainActivity.class));
        ((android.support.v4.view.ViewPager) rooms.findViewById(R.id.pager)).setCurrentItem(0, false);
        // Page 0 holds the rooms; the room shows with the buyer's own text as its last message.
        waitFor("the room in the list", () -> shows(rooms.getWindow().getDecorView(), "Is the kettle in stock?"));
        ChatRule.picture(rooms, "member-rooms");
    }

    @Test
    public void theChatOpensOnTheListsWithTheSellersFromTheServer() throws Exception {
        // The "room" view type with no seller opens the lists rather than a chat.
        ActivityController<CommMainActivity> main = chat.open("room", null);
        View window = main.get().getWindow().getDecorView();
        // Both sellers must be in the adapters before the page is switched.
        waitFor("the recommended sellers", () -> listed(window, "Sunny Shop") && listed(window, "Blue Mart"));
        ((android.support.v4.view.ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(1, false);
        // Unlike listed, shows needs the text drawn in a TextView, so the sellers page must
        // actually be displayed.
        waitFor("the sellers on screen", () -> shows(window, "Blue Mart"));
        ChatRule.picture(main.get(), "sellers");
        // Destroyed here; when ChatRule destroys it again after the test, the resulting exception
        // is caught.
        main.pause().stop().destroy();
    }

    /** A long press on a recommended seller, which has no menu to offer, leaves no loading dialog over the list. */
    @Test
    public void aLongPressOnARecommendedSellerLeavesTheListFree() throws Exception {
        CommMainActivity main = chat.open("room", null).get();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        View[] row = new View[1];
        // A row's root view carries a SellerItemViewHolder as its tag; this picks the row for the
        // given seller.
        waitFor("the recommended seller's row", () -> (row[0] = ChatRule.find(main.getWindow().getDecorView(),
                v -> v.getTag() instanceof SellerItemViewHolder && shows(v, "Blue Mart"))) != null);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) row[0].getParent();
        // Calls the list's long-click listener directly with the row and its adapter position, as
        // a real long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, row[0], list.getPositionForView(row[0]), 0);
        // Lets anything posted by the long press run, so a dialog it opens would be showing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Passes when no dialog was ever shown or when the latest one is no longer showing.
        assertFalse(shown != null && shown.isShowing());
    }

    /** A buyer (code "01") opening the room list gets the server's banner for the list's header. */
    @Test
    public void theBuyersRoomListShowsTheBannerFromTheServer() throws Exception {
        // Cleared first so the wait below sees only a banner loaded by this launch; the finally
        // block clears it again because the field is static.
        Conf.BANNER_DATA = null;
        CookieManager.getInstance().setCookie("http://global.m.shop.example", "TMALL_AUTH=buyer-token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommMainActivity.class)
                .putExtra("data", new AppSchemeData(1, "", "room", "01", "1001", new HashMap<String, String>(), 0));
        ChatRule.launch(CommMainActivity.class, intent);
        try {
            waitFor("the banner", () -> Conf.BANNER_DATA != null);
            assertEquals("http://m.shop.example/sale", Conf.BANNER_DATA.linkUrl);
        } finally {
            Conf.BANNER_DATA = null;
        }
    }

    @Test
    public void buyerAndSellerTalkInARoomThatIsKeptAndListed() throws Exception {
        BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
        Socket seller = chat.seller(toSeller);
        CommMainActivity activity = chat.openRoom();

        // The first message makes the room: the product the buyer came from goes first, then the text.
        ((EditText) activity.findViewById(R.id.edit_input)).setText("Is the T-shirt in stock?");
        activity.findViewById(R.id.btn_send).performClick();
        // The room's first message is the product card; its etc field is a JSON string whose
        // prod_id is the product opened from.
        JSONObject product = next(toSeller);
        assertEquals("5001", new JSONObject(product.getString("etc")).getString("prod_id"));
        // The typed text follows as the second message, written by buyer 1001.
        JSONObject sent = next(toSeller);
        assertEquals("1001", sent.getString("writer"));
        assertEquals("Is the T-shirt in stock?", sent.getString("content"));

        // An emoticon from the panel goes as its code.
        activity.findViewById(R.id.btn_emoticon).performClick();
        View[] emoticons = new View[1];
        // Emoticon keys carry an Emoticon tag; the one whose content is "del" is skipped, so a
        // real emoticon is picked.
        waitFor("the emoticons", () -> (emoticons[0] = ChatRule.find(activity.findViewById(R.id.emoticon_panel_view_layout),
                v -> v.getTag() instanceof Emoticon && !"del".equals(((Emoticon) v.getTag()).getContent()))) != null);
        View emoticon = emoticons[0];
        emoticon.performClick();
        activity.findViewById(R.id.btn_send).performClick();
        JSONObject fromBuyer;
        // Skips text messages from other writers until one from buyer 1001 arrives.
        do fromBuyer = next(toSeller, "T"); while (!"1001".equals(fromBuyer.getString("writer")));
        assertEquals(((Emoticon) emoticon.getTag()).getContent(), fromBuyer.getString("content"));

        // The seller's coupon shows as a row; the buyer downloads it once (making the seller a favourite), not twice.
        seller.emit("message", new JSONObject().put("part", "SB").put("room", sent.getLong("room")).put("type", "C")
                .put("uuid", "seller-coupon-1").put("content", "A coupon for you").put("etc", new JSONObject()
                        .put("cpn_id", "C101").put("cpn_name", "3,000 off").put("cpn_type", "0").put("cpn_type_name", "Price")
                        .put("disc_amt", "3000").put("limit_type", "1").put("eff_begin_date", "2026-12-01").put("eff_end_date", "2027-01-31")));
        // Waits for the row's formatted label, not the coupon name that was sent.
        waitFor("the coupon row", () -> shows(activity.getWindow().getDecorView(), "3,000 won off your order"));
        ChatRule.picture(activity, "coupon");
        View download = ChatRule.find(activity.findViewById(R.id.messages), v -> v.getId() == R.id.coupon_bubble_btn);
        // The first download asks about making the seller a favourite in a DialogWindow fragment;
        // second_button answers it.
        download.performClick();
        waitFor("the favourite question", () -> activity.getSupportFragmentManager().findFragmentByTag("DialogWindow") != null);
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogWindow"))
                .getDialog().findViewById(R.id.second_button).performClick();
        // Success shows the completed-download text.
        waitFor("the downloaded coupon", () -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.tp_complete_download)));
        ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogAlert")).dismiss();
        // The second tap on the same coupon must be refused rather than download again.
        ChatRule.find(activity.findViewById(R.id.messages), v -> v.getId() == R.id.coupon_bubble_btn).performClick();
        waitFor("the second download refused", () -> activity.getSupportFragmentManager().findFragmentByTag("dialogAlert") != null
                && shows(((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogAlert"))
                .getDialog().getWindow().getDecorView(), activity.getString(R.string.tp_coupon_already_download_msg)));

        // A picked picture is uploaded and goes as an image message that the seller can fetch.
        pickPicture(activity, "picked.jpg");
        // Calls the chat fragment's result handler directly with request 1 and result 200. The
        // picture comes from the album selection that pickPicture set, not from the null intent.
        activity.getSupportFragmentManager().findFragmentByTag("chat").onActivityResult(1, 200, null);
        JSONObject image = next(toSeller, "I");
        // etc is read through toString and reparsed, so it works whether the message holds a JSON
        // object or a string.
        String src = new JSONObject(image.get("etc").toString()).getString("src");
        // A successful fetch of src shows the uploaded file is stored on the server.
        assertTrue(new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(src).build()).execute().isSuccessful());

        // The seller's reply shows as a row.
        seller.emit("message", new JSONObject().put("part", "SB").put("room", sent.getLong("room")).put("type", "T")
                .put("uuid", "seller-reply-1").put("content", "Yes, all sizes."));
        // The seller's reply, emitted to the same room id, must be drawn in the room.
        waitFor("the reply in the room", () -> shows(activity.getWindow().getDecorView(), "Yes, all sizes."));
        ChatRule.picture(activity, "talk");
        seller.disconnect();
        // The room is finished before the list is opened, so the list is a separate activity.
        activity.finish();

        // The room list shows the room with its last message; opened again, the room shows what the database kept.
        ActivityController<CommMainActivity> rooms = chat.open("room", null);
        ((android.support.v4.view.ViewPager) rooms.get().findViewById(R.id.pager)).setCurrentItem(0, false);
        // The room's row shows the seller's reply as its last message.
        waitFor("the room in the list", () -> shows(rooms.get().getWindow().getDecorView(), "Yes, all sizes."));
        ChatRule.picture(rooms.get(), "rooms");
        rooms.pause().stop().destroy();
        // The database keeps that reply as the room's last chat for part SB.
        assertEquals("Yes, all sizes.", DBManager.getInstance().getLastChat("SB", String.valueOf(sent.getLong("room"))).content);
        ActivityController<CommMainActivity> again = chat.open("chat", "2001");
        // Reopening the room must list messages from both sides out of what was kept.
        waitFor("the kept messages", () -> listed(again.get().getWindow().getDecorView(), "Is the T-shirt in stock?")
                && listed(again.get().getWindow().getDecorView(), "Yes, all sizes."));
        again.pause().stop().destroy();
    }

    /** A picture whose upload the buyer cancels (the chat server holding its requests meanwhile) never reaches the seller. */
    @Test
    public void aCancelledPictureIsNotSentToTheSeller() throws Exception {
        BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
        Socket seller = chat.seller(toSeller);
        CommMainActivity activity = chat.openRoom();
        // A text is sent first, so the room exists before the picture.
        ChatRule.send(activity, "A picture follows", toSeller);
        pickPicture(activity, "cancelled.jpg");
        // The server's lock is held until after the cancel and a 500 ms pause, so the upload
        // cannot complete before the cancel takes effect.
        synchronized (chat.server) {
            activity.getSupportFragmentManager().findFragmentByTag("chat").onActivityResult(1, 200, null);
            View[] cancel = new View[1];
            // Only a cancel button that is actually shown counts, as the button exists before the
            // upload row appears.
            waitFor("the upload's cancel button", () -> (cancel[0] = ChatRule.find(activity.findViewById(R.id.messages),
                    v -> v.getId() == R.id.message_cencel_btn && v.isShown())) != null);
            cancel[0].performClick();
            Thread.sleep(500);
        }
        // Watches for about 2 to 4 seconds: 40 rounds of 50 ms of looper time plus up to 50 ms of
        // polling. Messages other than images are allowed.
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            JSONObject message = toSeller.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertFalse("the cancelled picture reached the seller", message != null && "I".equals(message.optString("type")));
        }
        seller.disconnect();
    }

    /** The product that the seller recommends, its price written with separators, stands in the room with that price. */
    @Test
    public void aRecommendedProductWithASeparatedPriceShowsInTheRoom() throws Exception {
        BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
        Socket seller = chat.seller(toSeller);
        CommMainActivity activity = chat.openRoom();
        // The room id comes from the seller's copy of the buyer's text, so the seller's emit goes
        // to that room.
        long room = ChatRule.send(activity, "Is the shirt in stock?", toSeller).getLong("room");
        seller.emit("message", new JSONObject().put("part", "SB").put("room", room).put("type", "R").put("uuid", "seller-product-1").put("content", "This one is in stock.")
                .put("etc", new JSONObject().put("prod_id", "5002").put("prod_name", "Linen Shirt").put("prod_price", "29,000")));
        // The price must appear as sent, with its separator.
        waitFor("the product in the room", () -> shows(activity.getWindow().getDecorView(), "29,000"));
        seller.disconnect();
    }

    /** The room's side menu (its drawer): notifications go off, blocking asks first, leaving asks and leaves. */
    @Test
    public void theRoomsSideMenuSwitchesNotificationsBlocksAndLeaves() throws Exception {
        BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
        Socket seller = chat.seller(toSeller);
        CommMainActivity room = chat.openRoom();
        String roomId = String.valueOf(ChatRule.send(room, "Hello", toSeller).getLong("room"));
        // The header's right button opens it.
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) room.findViewById(R.id.drawer_layout);
        // Lets the room finish its layout before the header's button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SubScreens.tap(room.findViewById(R.id.right_button));
        // The test draws no frames: each wait moves the drawer's slide on as a frame would.
        waitFor("the side menu with the room's switches", () -> {
            // Advances the drawer's settle animation by one step per wait, which drawn frames
            // would otherwise do.
            drawer.computeScroll();
            // The drawer must be open and the title's dim view hidden.
            return drawer.isDrawerOpen(android.view.Gravity.RIGHT) && !room.findViewById(R.id.title_dim).isShown();
        });
        ChatRule.picture(room, "side-menu");

        SubScreens.tap(room.findViewById(R.id.alarm_Layout));
        // Needs both the removal toast and the 0x20 bit of the room's member state to be cleared.
        waitFor("notifications off", () -> room.getString(R.string.tp_alarm_remove_result).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && (com.skplanet.ec2sdk.manager.RoomManager.getInstance(room).getMemberState(roomId) & 0x20) == 0);

        SubScreens.tap(room.findViewById(R.id.block_layout));
        // Blocking asks first in an InfoDialog; second_button confirms it.
        waitFor("the block question", () -> room.getSupportFragmentManager().findFragmentByTag("InfoDialog") != null);
        ((android.support.v4.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("InfoDialog")).getDialog()
                .findViewById(R.id.second_button).performClick();
        // Needs the lowest bit of the member state to be set.
        waitFor("the seller blocked", () -> (com.skplanet.ec2sdk.manager.RoomManager.getInstance(room).getMemberState(roomId) & 1) == 1);

        final Object[] left = new Object[1];
        // Keeps the second value of any event whose first value is 212; the wait below needs it to
        // equal the room id.
        com.skplanet.ec2sdk.manager.EventManager.SocketEventReceiver leave = o -> {
            if (Integer.valueOf(212).equals(o[0])) left[0] = o[1];
        };
        // Registered before the tap, so the event cannot be missed.
        com.skplanet.ec2sdk.manager.EventManager.getInstance().registerReceiver(leave);
        SubScreens.tap(room.findViewById(R.id.exit_layout));
        // The menu must close and the ExitDialog appear before its button is pressed.
        waitFor("the leave question, the menu closed", () -> {
            drawer.computeScroll();
            return room.getSupportFragmentManager().findFragmentByTag("ExitDialog") != null && !drawer.isDrawerOpen(android.view.Gravity.RIGHT);
        });
        ((android.support.v4.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("ExitDialog")).getDialog()
                .findViewById(R.id.second_button).performClick();
        waitFor("the room left", () -> roomId.equals(left[0]));
        // Unregistered so the receiver does not outlive this test.
        com.skplanet.ec2sdk.manager.EventManager.getInstance().unRegisterReceiver(leave);
        seller.disconnect();
    }

    /** The buyer's own row in the side menu shows their profile, which closes with its close button. */
    @Test
    public void theBuyersProfileFromTheSideMenuCloses() throws Exception {
        BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
        Socket seller = chat.seller(toSeller);
        CommMainActivity room = chat.openRoom();
        ChatRule.send(room, "Hello", toSeller);
        ((android.support.v4.widget.DrawerLayout) room.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.RIGHT, false);
        android.widget.ListView members = (android.widget.ListView) room.findViewById(R.id.participant_list);
        View[] mine = new View[1];
        // Requiring the list as parent matches the row itself, not the text views inside it.
        waitFor("the buyer's row", () -> (mine[0] = ChatRule.find(members, v -> v.getParent() == members && shows(v, "Mina Park"))) != null);
        SubScreens.tap(mine[0]);
        waitFor("the profile", () -> room.getSupportFragmentManager().findFragmentByTag("profile_dlg") != null);
        android.app.Dialog profile = ((android.support.v4.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("profile_dlg")).getDialog();
        // Lets the dialog's content lay out before it is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ChatRule.picture(profile.getWindow().getDecorView(), "profile");
        SubScreens.tap(profile.findViewById(R.id.btn_close));
        // Closing removes the profile_dlg fragment.
        waitFor("the profile closed", () -> room.getSupportFragmentManager().findFragmentByTag("profile_dlg") == null);
        seller.disconnect();
    }

    /** The seller's panel under the room's title (the button beside the seller's name opens it): shop home opens the shop, call the dialer, the rest closes it. */
    @Test
    public void theSellersPanelOpensTheShopAndCloses() throws Exception {
        CommMainActivity room = chat.openRoom();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The center button beside the seller's name opens the panel.
        SubScreens.tap(room.findViewById(R.id.centerButton));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View panel = room.findViewById(R.id.profile_view_stub);
        assertTrue(panel.isShown());
        ChatRule.picture(room, "seller-panel");
        SubScreens.tap(panel.findViewById(R.id.home));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Shop home starts a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(room).getNextStartedActivity().getAction());
        SubScreens.tap(panel.findViewById(R.id.call));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dial = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button dials the seller's number.
        assertEquals("tel:02-555-0101", dial.getDataString());
        // Tapping the empty area hides the panel.
        SubScreens.tap(panel.findViewById(R.id.empty_view));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(panel.isShown());
    }

    /** In an open room the bar says the connection is lost while the chat's relay is down, and goes when the relay is back. */
    @Test
    public void theRoomsBarSaysTheConnectionIsLostUntilTheRelayIsBack() throws Exception {
        CommMainActivity room = chat.openRoom();
        View bar = room.findViewById(R.id.network_error_view_stub);
        // Turns the server's relay off, which should make the room's bar appear.
        chat.server.relay(false);
        waitFor("the lost connection's bar", () -> bar.isShown() && shows(bar, room.getString(R.string.tp_network_error_in_chatroom)));
        ChatRule.picture(room, "no-connection");
        chat.server.relay(true);
        // With the relay back on, the bar must hide.
        waitFor("the bar gone", () -> !bar.isShown());
    }

    /** Each time the relay sends the socket service to another relay (state 404 with a server list), the service moves there. */
    @Test
    public void theSocketServiceMovesToEachRelayItIsSentTo() throws Exception {
        // A separate service is started with user and namespace extras, apart from the one
        // ChatRule binds.
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class, new Intent()
                .putExtra("user", "1001").putExtra("nameSpace", Conf.getNamespace())).create().startCommand(0, 1);
        // Reads the private onControl listener and mServerURI so a control event can be fed in and
        // the target URI read back.
        java.lang.reflect.Field control = SocketService.class.getDeclaredField("onControl"), uri = SocketService.class.getDeclaredField("mServerURI");
        control.setAccessible(true);
        uri.setAccessible(true);
        int port = java.net.URI.create(chat.server.relayUrl()).getPort();
        for (String host : new String[]{"127.0.0.1", "localhost"}) {
            JSONObject relay = new JSONObject().put("host", host).put("port", String.valueOf(port)).put("rule", "0-99").put("chksum", "").put("ssl", false);
            ((Emitter.Listener) control.get(service.get())).call(new JSONObject().put("state", 404)
                    .put("res", new JSONObject().put("serverlist", new JSONArray().put(relay))));
            assertEquals("http://" + host + ":" + port + "/" + Conf.getNamespace(), uri.get(service.get()));
        }
        // The service is destroyed so it does not stay connected after the test.
        service.destroy();
    }

    /** In an operator's room the panel under the title shows the operator's notices instead of a seller's details. */
    @Test
    public void theOperatorsPanelShowsItsNotices() throws Exception {
        CommMainActivity room = chat.openRoom();
        // Turns the room into an operator's room before the panel is opened.
        operator(room);
        SubScreens.tap(room.findViewById(R.id.centerButton));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The panel must show the notice text rather than the seller's details.
        assertTrue(shows(room.findViewById(R.id.profile_view_stub), "We are away now; we answer from 9 am."));
    }

    /** A quick message sent outside the hours of an operator's room is held, and the dialog that says so gives the weekday hours. */
    @Test
    public void aQuickMessageOutsideTheHoursShowsTheWeekdayHours() throws Exception {
        CommMainActivity room = chat.openRoom();
        ChatFragment fragment = operator(room);
        // The room's clock is set to 3 am, outside every day's hours.
        java.util.Calendar night = java.util.Calendar.getInstance();
        // Sets today's date at 03:00.
        night.set(java.util.Calendar.HOUR_OF_DAY, 3);
        night.set(java.util.Calendar.MINUTE, 0);
        // The gap is the current time minus today's 03:00, so a clock that subtracts it reads 3
        // am. For example, at 14:00 the gap is 11 hours.
        SessionManager.getInstance().setTimeGap(System.currentTimeMillis() - night.getTimeInMillis());
        // Acts as a quick-message button, sending the text through the fragment's action handler.
        fragment.onAction(StructuredViewAction.ActionMode.send_message, new JSONObject().put("txt", "Where is my order?"), null);
        waitFor("the dialog", () -> room.getSupportFragmentManager().findFragmentByTag("DialogWindow") != null);
        View dialog = ((android.support.v4.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("DialogWindow")).getDialog().getWindow().getDecorView();
        // The dialog must give the weekday hours the seller's options hold.
        assertTrue(shows(dialog, "09:00-18:00"));
    }

    /** The stand-in has no operator: once the seller's options (weekdays 09:00-18:00) are in, the room is made an operator's. */
    private static ChatFragment operator(CommMainActivity room) throws Exception {
        // The room's chat fragment is registered under the tag "chat".
        ChatFragment fragment = (ChatFragment) room.getSupportFragmentManager().findFragmentByTag("chat");
        java.lang.reflect.Field hours = ChatFragment.class.getDeclaredField("mServiceTimeMap"), part = ChatFragment.class.getDeclaredField("mPart");
        hours.setAccessible(true);
        part.setAccessible(true);
        // Waits until the seller's options have filled the hours map, so the room has its hours
        // before it is switched.
        waitFor("the seller's options", () -> !((java.util.Map<?, ?>) hours.get(fragment)).isEmpty());
        // Setting mPart to "O" makes the fragment treat the room as an operator's.
        part.set(fragment, "O");
        return fragment;
    }

    /** Writes a small JPEG to the cache and leaves it as the album's one picked picture. */
    private static void pickPicture(CommMainActivity activity, String name) throws Exception {
        // Writes into the activity's cache directory, so the file lives with the app under test.
        java.io.File picture = new java.io.File(activity.getCacheDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        // The 64x48 bitmap is filled with one colour and written as a quality-90 JPEG.
        bitmap.eraseColor(0xFF3366CC);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        GalleryItemList picked = new GalleryItemList();
        // Passes the directory with a trailing slash, the file name twice, the image/jpeg MIME
        // type, the modification time and the file size.
        GalleryItem item = new GalleryItem(1, picture.getParent() + "/", picture.getName(), picture.getName(), "image/jpeg",
                picture.lastModified(), 1, picture.length());
        // Only checked items count as picked.
        item.setChecked(true);
        picked.add(item);
        java.lang.reflect.Field selected = AlbumData.class.getDeclaredField("mSelectedItemList");
        selected.setAccessible(true);
        // mSelectedItemList is static, so the field is set with a null target; the chat's result
        // handler reads this selection.
        selected.set(null, picked);
    }
}
