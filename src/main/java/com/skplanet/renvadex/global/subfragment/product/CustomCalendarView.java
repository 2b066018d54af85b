/*
 * Renders a month grid for choosing a stay (check-in and check-out dates) or, in one-day mode, a
 * single departure date, with every date held as a yyyyMMdd integer. getCalendar rebuilds the
 * whole grid from mThisMonthCalendar and the shared fields mStart, mEnd, mPeriodDate, mCheckIn and
 * mCheckOut, padding the first and last weeks with days of the neighbouring months and tagging
 * each cell with its DayInfo. A cell tap goes through onDateClick to setCheckDay, which enforces
 * the 30-night limit, stores the dates, reports them through OnCustomCalendarViewCallback and
 * redraws. Setters such as setIsOneDay and setIsCheckInSetting only change state; of the public
 * methods, only setCheckDay and setSalesPeriod (for a non-empty list) redraw by themselves.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import skt.tmall.mobile.util.Trace;

public class CustomCalendarView extends FrameLayout {

    private Context mContext;
    private LinearLayout mCheckInLayout;
    private LinearLayout mCheckOutLayout;
    /**
     * Displayed month, kept on day 1 because getCalendar reads its DAY_OF_WEEK as the weekday of
     * the 1st; every path that moves it resets the date to 1 first.
     */
    Calendar mThisMonthCalendar;
    private ArrayList<DayInfo> mDayList;
    private LinearLayout mCalenarView;
    private TextView mTvCalendarTitle;

    /**
     * Same numbering as Calendar.DAY_OF_WEEK, where Sunday is 1; getCalendar compares the first
     * weekday against SUNDAY to decide whether leading padding is needed.
     */
    public static int SUNDAY = 1;
    public static int MONDAY = 2;
    public static int TUESDAY = 3;
    public static int WEDNSESDAY = 4;
    public static int THURSDAY = 5;
    public static int FRIDAY = 6;
    public static int SATURDAY = 7;

    /**
     * Bookable range as yyyyMMdd integers; getCalendar raises an mStart earlier than today to
     * today, and an mEnd of 0 means no upper bound. Both are ignored while hasPeriod is true.
     */
    public int mStart;
    public int mEnd;
    /**
     * Selected dates as yyyyMMdd integers, 0 meaning not set; in one-day mode mCheckIn holds the
     * departure date.
     */
    public int mCheckIn;
    public int mCheckOut;
    private boolean mIsOneDay;

    /**
     * Explicit bookable dates filled by setSalesPeriod; hasPeriod is true only when that list was
     * non-empty, and then the list replaces the mStart/mEnd range.
     */
    public ArrayList<Integer> mPeriodDate;
    public boolean hasPeriod;
    /**
     * Decides whether a cell tap sets check-in (true) or check-out (false); changed only by
     * initDay and setIsCheckInSetting.
     */
    private boolean mIsCheckIn;

    public void setCustomCalendarViewCallback(OnCustomCalendarViewCallback customCalendarViewCallback) {
        this.customCalendarViewCallback = customCalendarViewCallback;
    }

    /**
     * Receives dates as yyyyMMdd strings: onUpdate once both ends of a stay are known or in
     * one-day mode, onClose from the close button.
     */
    OnCustomCalendarViewCallback customCalendarViewCallback;

    public interface OnCustomCalendarViewCallback
    {
        abstract void onUpdate(String checkin, String checkout);
        abstract void onClose();
    }

    public CustomCalendarView(Context context)
    {
        super(context);
        mContext = context;
        initLayout(context);

    }
    public CustomCalendarView(Context context, AttributeSet attr)
    {
        super(context, attr);
        mContext = context;
        initLayout(context);

    }

    /**
     * Wires the header buttons, then resets selection state and draws the current month; initDay
     * has to run before the first getCalendar so the grid starts with no selection.
     */
    private void initLayout(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.layout_product_calendar, this);

        ImageView lastMonth = (ImageView)findViewById(R.id.last_month);
        ImageView nextMonth = (ImageView)findViewById(R.id.next_month);

        mCheckInLayout = (LinearLayout)findViewById(R.id.btn_checkin);
        mCheckOutLayout = (LinearLayout)findViewById(R.id.btn_checkout);
        mCalenarView = (LinearLayout)findViewById(R.id.calendar_view);
        mTvCalendarTitle = (TextView)findViewById(R.id.calendar_title);




        lastMonth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                GAOnClickListener.onClick(v);

                // getLastMonth mutates and returns the same Calendar instance, and getCalendar
                // then redraws the grid for the new month.
                try{
                    mThisMonthCalendar = getLastMonth(mThisMonthCalendar);
                    getCalendar(mThisMonthCalendar);
                }
                catch(Exception e)
                {
                    Trace.e("CustomCalendarView", e);
                }
            }
        });

        nextMonth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                GAOnClickListener.onClick(v);

                try{
                    // Same flow as the previous-month button, one month forward.
                    mThisMonthCalendar = getNextMonth(mThisMonthCalendar);
                    getCalendar(mThisMonthCalendar);
                }
                catch(Exception e)
                {
                    Trace.e("CustomCalendarView", e);
                }
            }
        });
        mCheckInLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {

                GAOnClickListener.onClick(v);

                try
                {
                    // Only the selected look of the two tabs changes here; which date a cell tap
                    // fills is decided by mIsCheckIn, set through setIsCheckInSetting.
                    mCheckInLayout.setSelected(true);
                    mCheckOutLayout.setSelected(false);
                    // Reopens the grid if setCalendarViisiblilty(false) collapsed it.
                    if(mCalenarView.getVisibility() == View.GONE)
                        setCalendarViisiblilty(true);

                }
                catch(Exception e)
                {
                    Trace.e("CustomCalendarView", e);
                }
            }
        });
        mCheckOutLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {

                GAOnClickListener.onClick(v);

                try
                {
                    mCheckInLayout.setSelected(false);
                    mCheckOutLayout.setSelected(true);
                    if(mCalenarView.getVisibility() == View.GONE)
                        setCalendarViisiblilty(true);

                }
                catch(Exception e)
                {
                    Trace.e("CustomCalendarView", e);
                }
            }
        });

        findViewById(R.id.btn_calendar_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                GAOnClickListener.onClick(v);

                try
                {
                    if(customCalendarViewCallback != null)
                        customCalendarViewCallback.onClose();

                }
                catch(Exception e)
                {
                    Trace.e("CustomCalendarView", e);
                }
            }
        });

        mDayList = new ArrayList<DayInfo>();
        mThisMonthCalendar = Calendar.getInstance();
        // Moves to the 1st so getCalendar reads the weekday the month starts on.
        mThisMonthCalendar.set(Calendar.DATE, 1);

        // 초기화
        initDay();

        getCalendar(mThisMonthCalendar);
    }

    /**
     * Rebuilds the grid in two passes: first a flat list of DayInfo covering whole weeks, then one
     * inflated week row per 7 entries, styled by bookability and selection. Before drawing, it
     * completes a stay that has only one end set.
     */
    private void getCalendar(Calendar calendar) {

        // 현재 날짜 정보 구함
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Steps back one month only to read the previous month's length, then returns; since the
        // date is the 1st, the round trip leaves the calendar where it was.
        calendar.add(Calendar.MONTH, -1);
        // 지난달 마지막일
        int prevLastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.MONTH, +1);

        // First leading date to show. Example: a month starting on Wednesday (dayOfWeek 4) after a
        // 31-day month gives 31 - 3 + 1 = 29, so the padding cells are 29, 30, 31.
        int prevLastDayOfDate = (prevLastDayOfMonth - (dayOfWeek - 1)) + 1;


        // A stay with one end set is completed with the adjacent night: check-out alone gets
        // check-in the day before, check-in alone gets check-out the day after, and the listener
        // hears the pair. getAfterDay returns "0" when parsing fails, which leaves the field at 0.
        if(!mIsOneDay)
        {
            if(mCheckOut > 0)
            {
                if(mCheckIn == 0)
                {
                    mCheckIn = Integer.parseInt(getAfterDay(String.valueOf(mCheckOut), -1));
                    if(customCalendarViewCallback != null)
                        customCalendarViewCallback.onUpdate(String.valueOf(mCheckIn),String.valueOf(mCheckOut));
                }
            }
            else
            {
                if(mCheckIn > 0)
                {
                    mCheckOut = Integer.parseInt(getAfterDay(String.valueOf(mCheckIn), +1));
                    if(customCalendarViewCallback != null)
                        customCalendarViewCallback.onUpdate(String.valueOf(mCheckIn),String.valueOf(mCheckOut));
                }
            }

        }
        mDayList.clear();
        // Title as year and two-digit month, e.g. 2024.03; Calendar.MONTH is zero-based, hence the
        // +1.
        mTvCalendarTitle.setText(mThisMonthCalendar.get(Calendar.YEAR) + "." + String.format("%02d",mThisMonthCalendar.get(Calendar.MONTH) + 1));

        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        // Today as a yyyyMMdd integer, so it compares directly with DayInfo dates and with mStart
        // and mEnd.
        int today = Integer.parseInt(sf.format(new Date(System.currentTimeMillis())));


        if(dayOfWeek != SUNDAY)
            for(int i = 0; i < dayOfWeek - 1; i++)
            {
                int date = prevLastDayOfDate + i;

                DayInfo day = new DayInfo();
                day.setDay(Integer.toString(date));
                // Leading cells belong to the previous month: the zero-based current month equals
                // the previous month's 1-based number, e.g. March (2) writes 02, while January
                // uses December of the year before.
                day.setInMonth(false);

                // 전달이 넘어가는 경우도 생각해야한다.
                if(mThisMonthCalendar.get(Calendar.MONTH) > 0)
                    day.setDate(Integer.toString(mThisMonthCalendar.get(Calendar.YEAR)) + String.format("%02d",mThisMonthCalendar.get(Calendar.MONTH)) + String.format("%02d", date));
                else
                    day.setDate((mThisMonthCalendar.get(Calendar.YEAR) - 1) + "12" + String.format("%02d", date));

                mDayList.add(day);
            }

        // Days of the displayed month itself, flagged as in-month.
        for(int i = 1; i <= lastDayOfMonth; i++)
        {
            DayInfo day = new DayInfo();

            day.setDay(Integer.toString(i));
            day.setInMonth(true);

            day.setDate(Integer.toString(mThisMonthCalendar.get(Calendar.YEAR)) + String.format("%02d",mThisMonthCalendar.get(Calendar.MONTH)+1) + String.format("%02d", i));

            mDayList.add(day);
        }

        int dayCount = mDayList.size();
        // Rounds the cell count up to whole weeks, e.g. 3 leading cells + 31 days = 34 becomes 35.
        if((dayCount % 7) != 0)
        {
            dayCount = (dayCount / 7) * 7 + 7;
        }

        // Fills the remaining cells with the next month's first days, one cell (numbered 1) in the
        // 34→35 example. MONTH + 2 turns the zero-based current month into the next month's
        // 1-based number, and December rolls into January of the next year.
        for(int i = 1; i < (dayCount - (lastDayOfMonth + dayOfWeek - 1) + 1); i++)
        {
            DayInfo day = new DayInfo();
            day.setDay(Integer.toString(i));
            day.setInMonth(false);

            // 다음달이 넘어가는 경우도 생각해야한다.
            if(mThisMonthCalendar.get(Calendar.MONTH) < 11)
                day.setDate(Integer.toString(mThisMonthCalendar.get(Calendar.YEAR)) + String.format("%02d",(mThisMonthCalendar.get(Calendar.MONTH) + 2)) + String.format("%02d", i));
            else
                day.setDate((mThisMonthCalendar.get(Calendar.YEAR) + 1) + "01" + String.format("%02d", i));

            mDayList.add(day);

        }

        DayInfo selectDay = new DayInfo();
        LinearLayout dateList = (LinearLayout)findViewById(R.id.date_list_view);
        // Each redraw discards the old week rows and inflates new ones.
        dateList.removeAllViews();

        // mDayList always holds a multiple of 7 entries, so i + j stays inside it.
        for(int i = 0; i < mDayList.size(); i += 7)
        {
            View weekView = LayoutInflater.from(mContext).inflate(R.layout.layout_product_calendar_week, null);
            dateList.addView(weekView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            TextView[] text = new TextView[7];
            text[0] = (TextView)weekView.findViewById(R.id.text1);
            text[1] = (TextView)weekView.findViewById(R.id.text2);
            text[2] = (TextView)weekView.findViewById(R.id.text3);
            text[3] = (TextView)weekView.findViewById(R.id.text4);
            text[4] = (TextView)weekView.findViewById(R.id.text5);
            text[5] = (TextView)weekView.findViewById(R.id.text6);
            text[6] = (TextView)weekView.findViewById(R.id.text7);

            FrameLayout[] textBg = new FrameLayout[7];
            textBg[0] = (FrameLayout)weekView.findViewById(R.id.text0_bg);
            textBg[1] = (FrameLayout)weekView.findViewById(R.id.text1_bg);
            textBg[2] = (FrameLayout)weekView.findViewById(R.id.text2_bg);
            textBg[3] = (FrameLayout)weekView.findViewById(R.id.text3_bg);
            textBg[4] = (FrameLayout)weekView.findViewById(R.id.text4_bg);
            textBg[5] = (FrameLayout)weekView.findViewById(R.id.text5_bg);
            textBg[6] = (FrameLayout)weekView.findViewById(R.id.text6_bg);

            TextView[] textCheck = new TextView[7];
            textCheck[0] = (TextView)weekView.findViewById(R.id.text0_check);
            textCheck[1] = (TextView)weekView.findViewById(R.id.text1_check);
            textCheck[2] = (TextView)weekView.findViewById(R.id.text2_check);
            textCheck[3] = (TextView)weekView.findViewById(R.id.text3_check);
            textCheck[4] = (TextView)weekView.findViewById(R.id.text4_check);
            textCheck[5] = (TextView)weekView.findViewById(R.id.text5_check);
            textCheck[6] = (TextView)weekView.findViewById(R.id.text6_check);

            View[] layout = new View[]{weekView.findViewById(R.id.layout0), weekView.findViewById(R.id.layout1), weekView.findViewById(R.id.layout2),
                    weekView.findViewById(R.id.layout3), weekView.findViewById(R.id.layout4), weekView.findViewById(R.id.layout5), weekView.findViewById(R.id.layout6)};

            // Each DayInfo becomes its cell's tag, which is how onDateClick learns the tapped
            // date; setWeek records the column 0–6.
            for(int j = 0; j < 7; j++)
            {
                DayInfo day = mDayList.get(i + j);
                layout[j].setOnClickListener(onDateClick);
                text[j].setText(day.getDay());
                day.setWeek(j);

                // 예약가능 기간 설정
                int defaultStart = mStart;
                // The bookable range never starts before today.
                if(defaultStart <= today)
                    defaultStart = today;

                // 예약가능기간이 있을 경우
                if(hasPeriod)
                {
                    // With an explicit list, a date is bookable exactly when the list contains it.
                    if(mPeriodDate.contains(day.getDate()))
                    {
                        day.setIsSalesPeriod(true);
                    }
                    else
                    {
                        day.setIsSalesPeriod(false);
                    }
                }
                else
                {
                    // Without a list this branch only ever clears the flag, for dates before
                    // defaultStart or after a positive mEnd.
                    if(day.getDate() < defaultStart)
                    {
                        day.setIsSalesPeriod(false);
                    }

                    if(mEnd > 0)
                    {
                        if(day.getDate() > mEnd)
                        {
                            day.setIsSalesPeriod(false);
                        }
                    }
                }

                // 체크 상태 - 1: 체크인, 2: 체크아웃, 3: 체크인과 체크아웃 사이
                if(day.getDate() == mCheckIn)
                    day.setCheckState(1);
                else if(day.getDate() == mCheckOut)
                    day.setCheckState(2);


                // Nights strictly between the two dates form the highlighted band, and only when
                // both ends are set.
                if((mCheckIn > 0) && (mCheckOut > 0)
                        && (day.getDate() > mCheckIn) && (day.getDate() < mCheckOut))
                    day.setCheckState(3);

                layout[j].setTag(day);

                // 이전달,다음달이면 표시 다르게
                if(!day.isInMonth())
                    text[j].setTextColor(Color.parseColor("#777777"));
                // Later colour calls override earlier ones: dark grey for other months, lighter
                // grey for unbookable days, then white for the selected dates below.
                if(!day.getIsSalesPeriod())
                    text[j].setTextColor(Color.parseColor("#aaaaaa"));
                // Today gets its own background and label regardless of selection.
                if(day.getDate() == today)
                {
                    text[j].setBackgroundResource(R.drawable.bg_calendar_today);

                    textCheck[j].setText("오늘");
                    textCheck[j].setTextColor(Color.parseColor("#ff272f"));
                }

                // In one-day mode only the chosen date (state 1) is highlighted, labelled as
                // departure, and no range band is drawn.
                if(mIsOneDay)
                {
                    if(day.getCheckState() == 1)
                    {
                        text[j].setTextColor(Color.parseColor("#ffffff"));
                        text[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                        text[j].setBackgroundResource(R.drawable.bg_calendar_select_black);
                        textCheck[j].setText("출발");
                        textCheck[j].setTextColor(Color.parseColor("#28a9ff"));
                    }
                }
                else
                {

                    if(day.getCheckState() > 0)
                    {

                        if(day.getCheckState() == 1)
                        {
                            text[j].setTextColor(Color.parseColor("#ffffff"));
                            text[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                            text[j].setBackgroundResource(R.drawable.bg_calendar_select_black);
                            textCheck[j].setText("체크인");
                            textCheck[j].setTextColor(Color.parseColor("#28a9ff"));

                            // With a forward range, the check-in cell turns blue and its band
                            // extends right, joining the state-3 band and the check-out cell's
                            // left-extending band.
                            if(mCheckIn < mCheckOut){
                                text[j].setBackgroundResource(R.drawable.bg_calendar_select_blue);
                                textBg[j].setBackgroundResource(R.drawable.bg_calendar_between_right);
                                textBg[j].setPadding(0, 0, 0, 0);
                            }
                        }
                        else if(day.getCheckState() == 2)
                        {
                            text[j].setTextColor(Color.parseColor("#ffffff"));
                            text[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                            text[j].setBackgroundResource(R.drawable.bg_calendar_select_black);
                            textCheck[j].setText("체크아웃");
                            textCheck[j].setTextColor(Color.parseColor("#28a9ff"));

                            if(mCheckIn > 0 && mCheckIn < mCheckOut) {
                                textBg[j].setBackgroundResource(R.drawable.bg_calendar_between_left);
                                textBg[j].setPadding(0, 0, 0, 0);
                            }
                        }
                        else
                        {
                            textBg[j].setBackgroundResource(R.drawable.bg_calendar_between);
                            textBg[j].setPadding(0, 0, 0, 0);
                        }
                    }
                }

            }
        }
    }

    /**
     * Moves the calendar in place to the 1st of the previous month; the title set here is replaced
     * by getCalendar's yyyy.MM text, which the click handler calls next.
     */
    private Calendar getLastMonth( Calendar calendar )
    {
        calendar.set( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), 1 );
        calendar.add( Calendar.MONTH, -1 );
        mTvCalendarTitle.setText(mThisMonthCalendar.get(Calendar.YEAR) +"년 " + String.format("%02d", mThisMonthCalendar.get(Calendar.MONTH) + 1) + "월");

        return calendar;
    }

    /**
     * Same as getLastMonth, one month forward.
     */
    private Calendar getNextMonth( Calendar calendar )
    {
        calendar.set( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), 1 );
        calendar.add( Calendar.MONTH, + 1 );
        mTvCalendarTitle.setText(mThisMonthCalendar.get(Calendar.YEAR) +"년 " + String.format("%02d", mThisMonthCalendar.get(Calendar.MONTH) + 1) + "월");

        return calendar;
    }

    /**
     * Clears the range and the selection and returns to stay mode with check-in taps; it does not
     * redraw.
     */
    public void initDay()
    {
        mStart = 0;
        mEnd = 0;

        mCheckIn = 0;
        mCheckOut = 0;

        mIsOneDay = false;
        mIsCheckIn = true;

    }

    /**
     * When hiding, the bottom view becomes INVISIBLE and so keeps its space, while the other views
     * collapse with GONE.
     */
    public void setCalendarViisiblilty(boolean isCalendarView)
    {
        if(isCalendarView)
        {
            mCalenarView.setVisibility(View.VISIBLE);

            findViewById(R.id.sel_start_view).setVisibility(View.VISIBLE);
            findViewById(R.id.calendar_top_view).setVisibility(View.VISIBLE);
            findViewById(R.id.calendar_bottom_view).setVisibility(View.VISIBLE);

        }
        else
        {

            mCalenarView.setVisibility(View.GONE);

            findViewById(R.id.sel_start_view).setVisibility(View.GONE);
            findViewById(R.id.calendar_top_view).setVisibility(View.GONE);
            findViewById(R.id.calendar_bottom_view).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses each yyyyMMdd string with Integer.parseInt, so a non-numeric entry throws
     * NumberFormatException. A non-empty list makes exactly those dates bookable and redraws; an
     * empty one clears hasPeriod without redrawing.
     */
    public void setSalesPeriod(String[] periodDate)
    {
        mPeriodDate = new ArrayList<Integer>();
        for(int i = 0; i < periodDate.length; i++)
        {
            mPeriodDate.add(Integer.parseInt(periodDate[i]));
        }

        if(!mPeriodDate.isEmpty())
        {
            hasPeriod = true;
            getCalendar(mThisMonthCalendar);
        }
        else
            hasPeriod = false;

    }


    /**
     * Ignores taps on unbookable days; otherwise it routes the tapped date to setCheckDay
     * according to the mode and shows a toast when Trace.isDebug is set.
     */
    OnClickListener onDateClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            GAOnClickListener.onClick(v);

            try{
                DayInfo day = (DayInfo)v.getTag();

                if(day.getIsSalesPeriod())
                {
                    if(mIsOneDay)
                    {
                        // One-day mode passes the cell's column index (0–6) as the second value.
                        setCheckDay(day.getDate(), day.getWeek());

                        if(Trace.isDebug)
                        {
                            Toast toast = Toast.makeText(mContext, "출발일 : " + String.valueOf(day.getDate()), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                    else
                    {
                        if(mIsCheckIn)
                        {

                            // Both check-in branches store the tap with check-out cleared; the
                            // redraw in setCheckDay then sets check-out to the next day and
                            // notifies the listener. Example: tapping 20240310 yields 20240310 to
                            // 20240311.
                            if(mCheckOut != 0 && day.getDate() >= mCheckOut)
                            {
                                setCheckDay(day.getDate(), 0);
                                if(Trace.isDebug)
                                {
                                    Toast toast = Toast.makeText(mContext, "체크인 : " + day.getDate(), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                            else
                            {
                                setCheckDay(day.getDate(), 0);

                                if(Trace.isDebug)
                                {
                                    Toast toast = Toast.makeText(mContext, "체크인 : " + day.getDate(), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }


                        }
                        else
                        {
                            // Tapping on or before the current check-in restarts the stay with
                            // that day as check-out, and the redraw sets check-in to the day
                            // before. Otherwise the stay runs from the existing check-in to the
                            // tapped day.
                            if(mCheckIn != 0 && day.getDate() <= mCheckIn)
                            {
                                setCheckDay(0, day.getDate());

                                if(Trace.isDebug)
                                {
                                    Toast toast = Toast.makeText(mContext, "체크아웃 : " + day.getDate(), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                            else
                            {
                                setCheckDay(mCheckIn, day.getDate());


                                if(Trace.isDebug)
                                {
                                    Toast toast = Toast.makeText(mContext, "체크아웃 : " + day.getDate(), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        }

                    }
                }
            }
            catch(Exception e)
            {
                Trace.e("CustomCalendarView", e);
            }

        }
    };

    /**
     * Rejects stays over 30 nights with a toast and leaves the selection untouched, e.g. 20240101
     * to 20240205 is 35 nights. Otherwise it stores both values, notifies the listener when both
     * are non-zero or in one-day mode, and redraws; the redraw fills in and reports a missing end.
     */
    public void setCheckDay(int checkin, int checkout)
    {
        int diffDay = diffOfDate(checkin, checkout);

        if(30 < diffDay)
        {
            Toast toast = Toast.makeText(mContext, "30박까지만 가능합니다", Toast.LENGTH_LONG);
            toast.show();
            return;

        }

        mCheckIn = checkin;
        mCheckOut = checkout;

        if( mIsOneDay || (mCheckIn != 0 && mCheckOut != 0))
            if(customCalendarViewCallback != null)
            customCalendarViewCallback.onUpdate(String.valueOf(checkin),String.valueOf(checkout));

        getCalendar(mThisMonthCalendar);
    }

    public void setIsOneDay(boolean isOneDay)
    {
        // Takes effect at the next redraw.
        mIsOneDay = isOneDay;
    }

    public void setIsCheckInSetting(boolean isCheckIn)
    {
        mIsCheckIn = isCheckIn;
    }
    public boolean getIsCheckinSetting()
    {
        return mIsCheckIn;
    }

    public void setVisibleDivider(boolean isShow)
    {


        View bottomView = findViewById(R.id.calendar_divider);
        if(isShow)
            bottomView.setVisibility(View.VISIBLE);
        else {
            bottomView.setVisibility(View.GONE);
        }

    }

    /**
     * Counts whole days from begin to end, both yyyyMMdd strings, by dividing the millisecond
     * difference by 86,400,000 with truncation toward zero. Returns "0" if either string fails to
     * parse.
     */
    public static String diffOfDate(String begin, String end) {
        String diffDay = "0";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date beginDate = formatter.parse(begin);
            Date endDate = formatter.parse(end);

            long diff = endDate.getTime() - beginDate.getTime();
            long diffDays = diff / (24 * 60 * 60 * 1000);

            diffDay = String.valueOf(diffDays);

        } catch (Exception e) {
            Trace.e("CustomCalendarView", e);
        }
        return diffDay;
    }

    /**
     * Integer form of the same count; the int dates are turned into yyyyMMdd text first.
     */
    public static int diffOfDate(int begin, int end)
    {
        return Integer.parseInt(diffOfDate(String.valueOf(begin), String.valueOf(end)));
    }

    /**
     * Shifts a yyyyMMdd date by addDate days with Calendar, so months and years roll over:
     * 20240229 plus 1 gives 20240301. Returns "0" if parsing fails.
     */
    public static String getAfterDay(String begin, int addDate) {
        String afterDay = "0";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            Date beginDate = formatter.parse(begin);
            cal.setTime(beginDate);

            cal.add(Calendar.DAY_OF_MONTH, addDate);

            Date afterDate = cal.getTime();

            beginDate.getTime();

            afterDay = formatter.format(afterDate);

        } catch (Exception e) {
            Trace.e("CustomCalendarView", e);
        }
        return afterDay;
    }

}
