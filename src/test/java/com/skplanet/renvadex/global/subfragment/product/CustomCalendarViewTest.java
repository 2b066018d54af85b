/*
 * Checks CustomCalendarView's stay booking: the check-in and check-out days a click sets, the
 * check states of the days in between, the days it refuses, and its buttons on a laid-out screen.
 * Each test builds a calendar with a callback that records the last onUpdate and onClose in
 * fields. The calendar's sales period runs from day 10 to day 13 of the current month. Dates are
 * yyyyMMdd ints taken from today, so the tests follow whatever month they run in.
 */
package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomCalendarViewTest {

    /**
     * The check-in and check-out strings last passed to onUpdate, in that order. Both are null
     * until the calendar reports a stay.
     */
    private final String[] update = new String[2];
    /**
     * Set only by onClose.
     */
    private boolean closed;

    /**
     * Today's year and month with the given day, as a yyyyMMdd int. For example, day(10) gives
     * yyyyMM10. Locale.ROOT keeps ASCII digits so parseInt accepts the text. Only days 10 to 20
     * are used, and every month has them.
     */
    private static int day(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(calendar.getTime()));
    }

    /** The day cells of the month shown, as the calendar tags them. */
    private static View cell(CustomCalendarView calendar, int date) {
        // found.get(0) throws when no in-month cell carries that date, so a missing day fails at
        // once.
        List<View> found = new ArrayList<View>();
        collect(calendar.findViewById(R.id.date_list_view), date, found);
        return found.get(0);
    }

    private static void collect(View view, int date, List<View> found) {
        // Only cells tagged with a DayInfo of that exact date and marked as in the month are
        // collected.
        if (view.getTag() instanceof DayInfo && ((DayInfo) view.getTag()).getDate() == date && ((DayInfo) view.getTag()).isInMonth()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), date, found);
            }
        }
    }

    /**
     * Each call gives a new calendar whose callback writes into this test instance's fields.
     */
    private CustomCalendarView calendar() {
        CustomCalendarView calendar = new CustomCalendarView(RuntimeEnvironment.getApplication());
        calendar.setCustomCalendarViewCallback(new CustomCalendarView.OnCustomCalendarViewCallback() {
            @Override
            public void onUpdate(String checkin, String checkout) {
                update[0] = checkin;
                update[1] = checkout;
            }

            @Override
            public void onClose() {
                closed = true;
            }
        });
        // Four days, 10 to 13, as yyyyMMdd strings. Day 20, used below, falls outside them.
        calendar.setSalesPeriod(new String[]{"" + day(10), "" + day(11), "" + day(12), "" + day(13)});
        return calendar;
    }

    /** A stay is booked by tapping a check-in day and then a check-out day within the sales period. */
    @Test
    public void checkInThenCheckOutBooksTheStay() {
        CustomCalendarView calendar = calendar();
        // The flag decides which end of the stay the next day click sets: true for check-in, false
        // for check-out.
        calendar.setIsCheckInSetting(true);
        cell(calendar, day(10)).performClick();
        assertEquals(day(10), calendar.mCheckIn);

        calendar.setIsCheckInSetting(false);
        cell(calendar, day(12)).performClick();
        // onUpdate reports both ends as yyyyMMdd strings once the check-out is set.
        assertEquals(String.valueOf(day(10)), update[0]);
        assertEquals(String.valueOf(day(12)), update[1]);
        // Check state 1 marks the check-in day, 2 the check-out day and 3 each night between. A
        // stay from day 10 to day 12 gives 1, 3 and 2.
        assertEquals(1, ((DayInfo) cell(calendar, day(10)).getTag()).getCheckState());
        assertEquals(3, ((DayInfo) cell(calendar, day(11)).getTag()).getCheckState());
        assertEquals(2, ((DayInfo) cell(calendar, day(12)).getTag()).getCheckState());
    }

    /** Days outside the sales period and stays over 30 nights are refused. */
    @Test
    public void daysOutsideThePeriodAndLongStaysAreRefused() {
        CustomCalendarView calendar = calendar();
        calendar.setIsCheckInSetting(true);
        // Day 20 lies outside the sales period, so the click leaves mCheckIn at its initial 0.
        cell(calendar, day(20)).performClick();
        assertEquals(0, calendar.mCheckIn);

        // getAfterDay gives the yyyyMMdd string 40 days after day 10. A 40-night stay is over the
        // 30-night limit, and setCheckDay leaves mCheckIn at 0.
        calendar.setCheckDay(day(10), Integer.parseInt(CustomCalendarView.getAfterDay(String.valueOf(day(10)), 40)));
        assertEquals(0, calendar.mCheckIn);
    }

    /**
     * On a screen (no screen of the app opens this calendar; an activity holds it here): the month
     * buttons turn the month, check-in/out select themselves, a day of the month is booked where it
     * shows, and close tells the holder.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void monthStayAndCloseButtonsAreTappedWhereTheyShow() throws Exception {
        // A plain Activity holds the calendar so it is measured and laid out, and taps land on
        // real positions.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomCalendarView calendar = calendar();
        activity.setContentView(calendar);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) calendar.findViewById(R.id.calendar_title);
        Calendar month = Calendar.getInstance();
        // thisMonth is the title's form for the current month: the year, a dot and the two-digit
        // month.
        String thisMonth = String.format(Locale.ROOT, "%d.%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
        // month is then moved to the next month, which the next-month button is expected to show.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, 1);
        assertEquals(thisMonth, title.getText().toString());

        tap(calendar.findViewById(R.id.next_month));
        assertEquals(String.format(Locale.ROOT, "%d.%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), title.getText().toString());
        tap(calendar.findViewById(R.id.last_month));
        assertEquals(thisMonth, title.getText().toString());

        // Selecting one end of the stay deselects the other, as the three assertions below check.
        tap(calendar.findViewById(R.id.btn_checkout));
        assertTrue(calendar.findViewById(R.id.btn_checkout).isSelected());
        tap(calendar.findViewById(R.id.btn_checkin));
        assertTrue(calendar.findViewById(R.id.btn_checkin).isSelected());
        assertFalse(calendar.findViewById(R.id.btn_checkout).isSelected());

        // The looper is run after the mode change, before the day is tapped.
        calendar.setIsCheckInSetting(true);
        shadowOf(Looper.getMainLooper()).idle();
        tap(cell(calendar, day(10)));
        assertEquals(day(10), calendar.mCheckIn);
        ChatRule.picture(activity, "option-calendar");

        tap(calendar.findViewById(R.id.btn_calendar_close));
        assertTrue(closed);
    }

    /** Taps view where it shows and lets the click that the touch posts run. */
    private static void tap(View view) {
        SubScreens.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
