/*
 * Drives a hotel product's room choice. rooms() opens product 2000003, picks a stay in its
 * calendar and searches; detail() waits for the room page that a room row opens in the popup
 * browser. The tests check the prices listed for a two-night stay, reserving first as a guest and
 * then logged in, a sold-out room's refusal, and typing a guest count through the keypad. Login is
 * made by setting a cookie on the shop domain and telling Auth its status changed. cleanUp clears
 * the popup, the cookies and that status after each test, so none of them carries into the next.
 */
package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.keypad.KeyPadManager;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.tour.CounterView;
import com.skplanet.renvadex.global.subfragment.product.tour.TourRoomView;
import com.skplanet.renvadex.global.subfragment.product.tour.TourStepView;

import org.junit.After;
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
import skt.tmall.mobile.util.CustomDialog;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TourRoomViewTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    @After
    public void cleanUp() {
        SPopupBrowserManager.getInstance().destroy();
        CookieManager.getInstance().removeAllCookies(null);
        Auth.getInstance().loginStatusChanged();
    }

    /** The hotel's step row once a stay (days from today) is chosen in its calendar and searched. */
    static TourStepView rooms(int checkIn, int checkOut) throws Exception {
        // The tour step view comes from the adapter of a freshly opened product 2000003, so each
        // call opens the product again.
        final TourStepView step = (TourStepView) ProductFragmentTest.open("2000003").adapter.getTourConvertView();
        step.findViewById(R.id.step1part1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first step part raised this calendar. Check-in and check-out are the first
        // day views matching inDays of each offset, tapped in that order, so rooms(3, 5) is a stay
        // of two nights.
        CustomCalendarExtendsDialog dialog = (CustomCalendarExtendsDialog) ShadowDialog.getLatestDialog();
        ProductFragmentTest.days(dialog.getCalendarRootView(), ProductFragmentTest.inDays(checkIn), new ArrayList<View>()).get(0).performClick();
        ProductFragmentTest.days(dialog.getCalendarRootView(), ProductFragmentTest.inDays(checkOut), new ArrayList<View>()).get(0).performClick();
        // Confirming closes the calendar, and the search then asks the shop for rooms, which
        // arrive later. The wait therefore ends only once the room list has a child.
        dialog.findViewById(R.id.btn_select).performClick();
        step.findViewById(R.id.step4search).performClick();
        SubScreens.await(() -> ((LinearLayout) step.findViewById(R.id.step4part1)).getChildCount() > 0);
        return step;
    }

    /** The popup's room detail, once its price has come. */
    static TourRoomView detail() throws Exception {
        // The room row's click shows the popup browser with a native TourRoomView instead of a
        // page. Its price text is filled only when the price answer comes, hence the wait for a
        // non-empty text.
        final TourRoomView room = (TourRoomView) SPopupBrowserManager.getInstance().getBrowser().getNativeView();
        SubScreens.await(() -> ((TextView) room.findViewById(R.id.room_price_txt)).getText().length() > 0);
        return room;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Two nights: five rooms are listed priced for the stay and the rest under "more"; a room opens
     * its detail, whose reserve button takes a guest to the login and, logged in, to the reservation.
     */
    @Test
    public void roomsOfAStayOpenTheirDetailAndReserve() throws Exception {
        TourStepView step = rooms(3, 5);
        LinearLayout list = (LinearLayout) step.findViewById(R.id.step4part1);
        assertEquals(5, list.getChildCount());
        assertEquals("Standard double", text(list.getChildAt(0), R.id.first));
        assertEquals("300,000", text(list.getChildAt(0), R.id.master));          // 150,000 a night, 20% off
        // The served price is 300,000 × 0.8 = 240,000.
        assertEquals("240,000", text(list.getChildAt(0), R.id.prdserve));
        // Five of the seven rooms show at first, so the more label carries the 2 left over;
        // tapping it adds them to reach 7.
        assertEquals("객실 더보기(2)", text(step, R.id.showstepview));
        step.findViewById(R.id.showstep).performClick();
        assertEquals(7, list.getChildCount());

        list.getChildAt(2).performClick();                                         // Deluxe sea view, confirmed at once
        TourRoomView room = detail();
        // Two nights at 190,000 make 380,000, and 380,000 × 0.85 = 323,000.
        assertEquals("323,000", text(room, R.id.room_price_txt));                  // 190,000 a night, 15% off
        // Empties the queue of activities already started for a result, so the next one taken
        // after the reserve tap is the login screen.
        while (shadowOf(Intro.instance).getNextStartedActivityForResult() != null) {
            // the start's own screens
        }
        room.findViewById(R.id.reserve_btn).performClick();
        Intent login = shadowOf(Intro.instance).getNextStartedActivityForResult().intent;
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());

        // Logs in by setting the login cookie on the shop domain and having Auth read its status
        // again. It then returns the login screen's result with code 200 so the second reserve tap
        // goes ahead.
        CookieManager.getInstance().setCookie(Defines.getDomain(), "TT=" + URLEncoder.encode("M_N|10000001#GND|10#HOD|RC", "UTF-8"));
        Auth.getInstance().loginStatusChanged();
        shadowOf(Intro.instance).receiveResult(login, 200, null);
        room.findViewById(R.id.reserve_btn).performClick();
        // A logged-in reserve closes the popup and loads the reservation into the app's current
        // browser.
        SubScreens.await(() -> !SPopupBrowserManager.getInstance().isShowing());
        String page = shadowOf(HBComponentManager.getInstance().getCurrentBrowser().getWebView()).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://m.shop.example/MW/Tour/hotelReservation.tmall?"));
        // The reservation address is fetched from the ShopServerRule's server, and its page must
        // name the room, the two-night stay and the 323,000 total.
        try (InputStream in = new URL(page).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Deluxe sea view") && html.contains("2 nights, 1 room") && html.contains("Total 323,000"));
        }
    }

    /** A room with none left is refused when reserved, with the shop's reason. */
    @Test
    public void aSoldOutRoomIsRefused() throws Exception {
        LinearLayout list = (LinearLayout) rooms(3, 5).findViewById(R.id.step4part1);
        // Here the login comes before the room is opened, so the first reserve tap goes straight
        // to the shop without a login screen.
        CookieManager.getInstance().setCookie(Defines.getDomain(), "TT=" + URLEncoder.encode("M_N|10000001#GND|10#HOD|RC", "UTF-8"));
        Auth.getInstance().loginStatusChanged();
        list.getChildAt(3).performClick();                                         // Deluxe twin sea view, none left
        detail().findViewById(R.id.reserve_btn).performClick();
        // The shop's refusal comes back as a CustomDialog, and the wait lasts until that dialog is
        // the latest one and showing.
        SubScreens.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ProductFragmentTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "This room is sold out for your dates. Please choose another room.", new ArrayList<View>()).size());
        assertTrue(SPopupBrowserManager.getInstance().isShowing());                 // still on the room
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** A room's adult count, tapped, opens Intro's keypad and takes the count typed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRoomsGuestCountIsTyped() throws Exception {
        ((LinearLayout) rooms(3, 5).findViewById(R.id.step4part1)).getChildAt(1).performClick();  // Standard twin, up to 3
        CounterView adults = (CounterView) detail().findViewById(R.id.counter_group1);
        KeyPadManager.release();
        // The count's text is tapped where it shows on screen, which opens Intro's keypad; idling
        // the looper lets that opening run.
        SubScreens.tap(adults.findViewById(R.id.counter_text));
        shadowOf(Looper.getMainLooper()).idle();
        ProductFragmentTest.draw("counter-keypad");
        // Types 3 through ProductOptionCellTest's keypad helper. The room takes up to 3 guests, so
        // the counter keeps the count and shows it.
        ProductOptionCellTest.keypad("3");
        assertEquals(3, adults.getCount());
        assertEquals("3", text(adults, R.id.counter_text));
    }
}
