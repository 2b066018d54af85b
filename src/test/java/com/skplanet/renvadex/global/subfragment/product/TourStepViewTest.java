/*
 * Tests the tour step view of two products. For package 2000001 it waits for the default departure
 * and opens the departure calendar. It then tries the Sunday before the second upcoming Monday and
 * afterwards that Monday, picks the 15:30 schedule of the two the shop lists, and follows
 * reserving through the login to the reservation page. For hotel 2000003 it opens the room-count
 * selector from the step row, takes the third value, and reopens the selector to close it.
 */
package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.tour.CustomScheduleViewDialog;
import com.skplanet.renvadex.global.subfragment.product.tour.TourStepView;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class TourStepViewTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * The package tour's departure tab opens its calendar: a day without a departure is not taken, a
     * departure day is, and its schedules come from the shop and list; the one chosen closes both and
     * shows on the step row, and reserving it takes a guest to the login, then to that schedule's
     * reservation page.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void packageTakesADepartureDayListsItsSchedulesAndReserves() throws Exception {
        final ProductFragment fragment = ProductFragmentTest.open("2000001");
        final JSONObject data = fragment.adapter.getData();
        // The calendar is opened only after the shop's default departure has been stored in the
        // adapter's data.
        SubScreens.await(() -> data.has("SELECTED_STEP2_TOUR_JSON"));     // the default departure
        TourStepView step = (TourStepView) fragment.adapter.getTourConvertView();
        final CustomCalendarExtendsDialog calendar = ProductFragmentTest.openCalendar(step, R.id.step1part21);
        // the stand-in's tours leave on Mondays: the second one, not the shop's default first, and not the Sunday before
        Calendar monday = Calendar.getInstance();
        // days counts from today to the second Monday ahead: it starts at 7 and grows by one per
        // day until the calendar reaches a Monday. If today is a Wednesday, the next Monday is 5
        // days on, so days is 12 and days - 1 is the Sunday before it. On a Monday the loop runs a
        // full week, giving 14.
        int days = 7;
        do {
            monday.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        } while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        // A day with no departure opens no schedule list, so after idling the calendar is still
        // the latest dialog.
        ProductFragmentTest.days(calendar.getCalendarRootView(), ProductFragmentTest.inDays(days - 1), new ArrayList<View>()).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == calendar);
        ProductFragmentTest.draw("tour-calendar", calendar);
        // The Monday's tap asks the shop for that day's schedules, and the wait ends once the
        // schedule dialog is the latest dialog.
        ProductFragmentTest.days(calendar.getCalendarRootView(), ProductFragmentTest.inDays(days), new ArrayList<View>()).get(0).performClick();
        SubScreens.await(() -> ShadowDialog.getLatestDialog() instanceof CustomScheduleViewDialog);

        CustomScheduleViewDialog schedules = (CustomScheduleViewDialog) ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) schedules.findViewById(R.id.contentpanel);
        // The shop lists two schedules for that day; the second row is the 15:30 departure that is
        // checked and chosen below.
        assertEquals(2, rows.getChildCount());
        String day = String.valueOf(ProductFragmentTest.inDays(days));
        // inDays gives the day as eight digits, split here as four, two and two with slashes
        // between. The step row shows the same day with dots, and the reservation page shows it
        // with dashes.
        String slashed = day.substring(0, 4) + "/" + day.substring(4, 6) + "/" + day.substring(6);
        assertEquals("출발 " + slashed + " 15:30", ((TextView) rows.getChildAt(1).findViewById(R.id.start)).getText().toString());
        ProductFragmentTest.draw("tour-schedules", schedules);

        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a schedule closes both the schedule list and the calendar.
        assertFalse(schedules.isShowing());
        assertFalse(calendar.isShowing());
        // the step row shows the schedule chosen
        TextView chosen = (TextView) step.findViewById(R.id.step3schedulstart);
        assertTrue(chosen.getText().toString().startsWith(slashed.replace("/", ".") + " (Mon) 15:30"));
        // Every view from the chosen text up to the step view must be visible, so the text cannot
        // be sitting inside a hidden group.
        for (View shown = chosen; shown != step; shown = (View) shown.getParent()) {
            assertEquals(View.VISIBLE, shown.getVisibility());
        }

        // The reserve button sits in Intro's layout, not in the step row; as a guest, tapping it
        // starts the login screen for a result.
        Intro.instance.findViewById(R.id.reserve_layout).performClick();
        ShadowActivity.IntentForResult login = shadowOf(Intro.instance).getNextStartedActivityForResult();
        assertEquals(AppLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(Intro.instance).receiveResult(login.intent, 200, null);              // logged in
        // After the login screen returns code 200, the reservation address is read from the
        // current browser's WebView.
        String reservation = shadowOf(HBComponentManager.getInstance().getCurrentBrowser().getWebView()).getLastLoadedUrl();
        // The page is fetched from the ShopServerRule's server, and it must carry the chosen
        // departure and the 359,000 total.
        try (InputStream in = new URL(reservation).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Departure " + slashed.replace("/", "-") + " 15:30") && page.contains("Total 359,000"));
        }
    }

    /** The hotel's room count opens its choice; a count tapped where it shows is taken, and close closes the choice. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hotelRoomCountIsChosenWhereItShows() throws Exception {
        ProductFragment fragment = ProductFragmentTest.open("2000003");
        // The tour view's adapter position lets the room-count box be tapped where it shows in the
        // list.
        int row = fragment.adapter.getTourConvertViewIndex();
        SubScreens.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.databox));
        SubScreens.run(200);
        SelectorDialog rooms = (SelectorDialog) ShadowDialog.getLatestDialog();
        ViewGroup values = (ViewGroup) rooms.findViewById(R.id.sorting_popup_item_container);
        // The selector offers five counts; tapping the third one on its press area sets the step
        // row to 3.
        assertEquals(5, values.getChildCount());
        ProductFragmentTest.draw("option-room-count", rooms);
        SubScreens.tap(values.getChildAt(2).findViewById(R.id.areaPress));
        SubScreens.run(200);
        assertFalse(rooms.isShowing());
        assertEquals("3개", ((TextView) fragment.adapter.getTourConvertView().findViewById(R.id.step2filldata)).getText().toString());

        // The selector is opened a second time to check that its close button dismisses it.
        SubScreens.tap(ProductFragmentTest.shownInRow(fragment, row, R.id.databox));
        SubScreens.run(200);
        SelectorDialog again = (SelectorDialog) ShadowDialog.getLatestDialog();
        SubScreens.tap(again.findViewById(R.id.close_button));
        SubScreens.run(200);
        assertFalse(again.isShowing());
    }
}
