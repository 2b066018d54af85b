/*
 * A check-in/check-out date picker built on a FrameLayout: a ViewPager of month pages, each filled
 * by getCalendar with a 7-column grid of DayInfo cells, and a header showing the chosen dates and
 * the night count. Selection state lives in mCheckIn/mCheckOut as yyyyMMdd integers, where 0 means
 * unset, and mIsCheckIn decides which end the next tap sets. A tap on a cell goes through
 * onDateClick, then the int setCheckDay, which may notify the callback, and then
 * updateCalendarViews, which redraws every live page. Which dates are selectable comes from either
 * the per-day TourCalendarVO map, when non-empty, or the mStart/mEnd bounds; setSalesPeriod must
 * be called before pages render for either to take effect. In one-day mode only a start date is
 * shown.
 */
package com.skplanet.renvadex.global.subfragment.product.tour;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.DayInfo;
import com.skplanet.renvadex.global.subfragment.product.WebViewDialog;
import com.skplanet.renvadex.global.subfragment.tour.TourCalendarVO;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.view.InfinitePagerAdapter;
import com.skplanet.payment.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import skt.tmall.mobile.hybrid.util.HBLayoutUtil;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class CustomCalendarExtendsView extends FrameLayout {

	/**
	 * Per-day data keyed by the yyyyMMdd date string; getCalendar reads it for selectability,
	 * holiday colouring, price text and start/wait styling.
	 */
	public HashMap<String,TourCalendarVO> mTourCalendarVOMap = new HashMap<String,TourCalendarVO>();
	/**
	 * When true, a day is selectable only if its map entry has startYn or waitYn "Y"; when false,
	 * mStart/mEnd decide instead.
	 */
	public boolean hasPeriod;
	public interface OnCustomCalendarViewCallback {
		public void onUpdated(String checkIn, String checkOut);
		public void onSelected(String checkIn, String checkOut);
	}
	
	/**
	 * Dates as yyyyMMdd integers; 0 means unset for the check dates and "no bound" for
	 * mStart/mEnd.
	 */
	public int mCheckIn, mCheckOut, mStart, mEnd;
	/**
	 * mIsCheckIn is true while the next tap sets check-in and false while it sets check-out;
	 * mIsOneDay switches to single-date selection.
	 */
	private boolean mIsCheckIn, mIsOneDay;
	
	private ArrayList<DayInfo> mDayList;
	private TextView mCheckInDate, mCheckOutDate, mCheckInText, mCheckOutText;
	private LinearLayout mCheckInLayout, mCheckOutLayout;
	private String mInfoURL;
	
	OnCustomCalendarViewCallback customCalendarViewCallback;
	/**
	 * The adapter reports 10000 month pages and the middle one, 5000, is the current month, so the
	 * user can page about 416 years either way.
	 */
	private int PAGER_LENGTH = 10000;
	private int PAGER_THIS_MONTH_POSITION = PAGER_LENGTH/2;
	public void setCustomCalendarViewCallback(OnCustomCalendarViewCallback customCalendarViewCallback) {
		this.customCalendarViewCallback = customCalendarViewCallback;
	}
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) maps to index 0.
	 */
	final String[] week = new String[] { "일", "월", "화", "수", "목", "금", "토" };
	protected Context mContext;
	public CustomCalendarExtendsView(Context context)
	{
		super(context);
		mContext = context;
		initLayout(context);
	}

	public CustomCalendarExtendsView(Context context, AttributeSet attr)
	{
		super(context, attr);
		mContext = context;
		initLayout(context);
	}

	private void initLayout(Context context)
	{
		// The views looked up below come from this inflated layout, so the order here matters;
		// constructViewPager also needs the pager view to exist already.
		LayoutInflater.from(context).inflate(R.layout.tour_layout_custom_cale, this);

		mCheckInLayout = (LinearLayout) findViewById(R.id.main_layout_check_in);
		mCheckOutLayout = (LinearLayout) findViewById(R.id.main_layout_check_out);
		mCheckInText = (TextView) findViewById(R.id.main_text_check_in);
		mCheckInDate = (TextView) findViewById(R.id.main_text_check_in_date);
		mCheckOutText = (TextView) findViewById(R.id.main_text_check_out);
		mCheckOutDate = (TextView) findViewById(R.id.main_text_check_out_date);

		constructViewPager();
		
		mCheckInLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				GAOnClickListener.onClick( arg0 );

				try
				{
					// Tapping the check-in header only switches which end the next cell tap sets;
					// the redraw refreshes the 30-night greying that depends on this mode.
					setIsCheckInSetting(true);
					updateCalendarViews();
				} catch (Exception e) {
					Trace.e("CustomCalendarExtendsView", e);
				}
			}
		});

		mCheckOutLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				GAOnClickListener.onClick( arg0 );

				try
				{
					setIsCheckInSetting(false);
					updateCalendarViews();
				} catch (Exception e) {
					Trace.e("CustomCalendarExtendsView", e);
				}
			}
		});

		mDayList = new ArrayList<DayInfo>();

		// Starts with no selection, no sales bounds, range mode and check-in selection active.
		initDay();

		//예약 구분 webview show
		findViewById(R.id.main_text_info).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				GAOnClickListener.onClick( arg0 );

				try
				{
					final WebViewDialog d = new WebViewDialog(Intro.instance);
					// The dialog shows mInfoURL, so setInfoURL should be called before the user
					// can tap this label.
					d.construct("예약구분", mInfoURL, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							GAOnClickListener.onClick( v );

							d.dismiss();
						}
					}, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							GAOnClickListener.onClick( v );

							d.dismiss();
						}
					});
					d.show();
				} catch (Exception e) {Trace.e("CustomCalendarExtendsView", e);}
			}
		});
	}

	/**
	 * Shared by every cell; each cell carries its DayInfo as the view tag, set in getCalendar.
	 */
	OnClickListener onDateClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GAOnClickListener.onClick( v );

			try
			{
				DayInfo day = (DayInfo) v.getTag();

				// Taps on days outside the sales period change nothing but still trigger the
				// redraw below.
				if (day.getIsSalesPeriod())
				{
					if (mIsOneDay)
					{
						// One-day mode passes the tapped date and the cell's column index to the
						// int overload and then reports through onSelected.
						setCheckDay(day.getDate(), day.getWeek());
						
						if (customCalendarViewCallback != null) {
							customCalendarViewCallback.onSelected(String.valueOf(mCheckIn), String.valueOf(mCheckOut));
						}
						
					}
					else
					{
						if (mIsCheckIn)
						{
							//체크아웃 날짜보다 같거나 크면 체크아웃은 0으로
							if(mCheckOut != 0 && day.getDate() >= mCheckOut)
							{
								if (setCheckDay(day.getDate(), 0))
								{
									setIsCheckInSetting(false);
								}
							}
							else
							{
								if (setCheckDay(day.getDate(), 0))
								{
									setIsCheckInSetting(false);
								}
							}
						}
						else
						{
							//체크인 날짜 보다 같거나 작으면 체크인은 0으로
							if (mCheckIn != 0 && day.getDate() <= mCheckIn)
							{
								if (setCheckDay(0, day.getDate()))
								{
									setIsCheckInSetting(true);
								}
							}
							else
							{
								// Normal case: keeps check-in, sets check-out and, if accepted,
								// hands the next tap back to check-in selection.
								if (setCheckDay(mCheckIn, day.getDate()))
								{
									setIsCheckInSetting(true);
								}
							}
						}
					}
				}
				
				// Runs even when nothing changed, so every visible month reflects the current
				// state.
				updateCalendarViews();


			}
			catch (Exception e)
			{
				Trace.e("CustomCalendarExtendsView", e);
			}
		}
	};

	public void constructViewPager() {

		int screenWidth = FlexScreen.getInstance().getScreenWidth();
		pager = (ViewPager) findViewById(R.id.view_pager_calendar);
		// Sized for six week rows of square cells, each screenWidth/7 wide, plus 86dp for the
		// title and weekday rows; for example a 1080px width gives 154 * 6 = 924px plus 86dp.
		pager.getLayoutParams().height = (int) (screenWidth/7*6+HBLayoutUtil.convertDpToPixel(86, Intro.instance));
		

		pagerAdapter = new InfinitePagerAdapter(new PagerAdapter() {
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				
				ViewGroup convertView = null;
				try {
					convertView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.tour_include_custom_cale, null);
					// Position 5000 is the current month, so position 4998 shows two months back
					// and 5003 three months ahead.
					int addMonth = position - PAGER_THIS_MONTH_POSITION;

					Calendar calendar = Calendar.getInstance();
					// Pins the day to the 1st before adding months, so stepping from a 31st never
					// rolls over into the following month.
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
					calendar.add(Calendar.MONTH, addMonth);
					// The month Calendar is stored on the page so updateCalendarViews can rebuild
					// the page later without knowing its position.
					convertView.setTag(calendar);
					
					getCalendar(convertView, calendar);
					
					TextView dayTitleTextView = (TextView) convertView.findViewById(R.id.view_day_title);
					dayTitleTextView.setText(calendar.get(Calendar.YEAR)+"."+String.format("%02d", calendar.get(Calendar.MONTH) + 1));
					
					convertView.findViewById(R.id.view_cal_prev).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {

								GAOnClickListener.onClick( v );
								
								// Guarded so paging never goes below position 0; the next button
								// guards the upper end the same way.
								if (pager.getCurrentItem() > 0) {
									pager.setCurrentItem(pager.getCurrentItem() - 1);
								}
							} catch (Exception e) {
								Trace.e("CustomCalendarExtendsView", e);
							}
						}
					});
					
					convertView.findViewById(R.id.view_cal_next).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {

								GAOnClickListener.onClick( v );

								if (pager.getCurrentItem() < PAGER_LENGTH) {
									pager.setCurrentItem(pager.getCurrentItem() + 1);
								}
							} catch (Exception e) {
								Trace.e("CustomCalendarExtendsView", e);
							}
						}
					});
					
					// If anything above throws, the error is logged and whatever convertView holds
					// is still returned, which may be null.
					container.addView(convertView, 0);
				
				} catch (Exception e) {
					Trace.e("CustomCalendarExtendsView", e);
				}

				return convertView;
			}
			
			@Override
			public int getCount() {
				return PAGER_LENGTH;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are their own keys: instantiateItem returns the view it added.
				return view == object;
			}
		});
		
		pagerAdapter.enableInfinitePages(false);
		
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		return;
	}
	
	ViewPager pager;
	InfinitePagerAdapter pagerAdapter;
	
	private void setCheckInOutStyle()
	{
		// Highlights whichever header box is the current selection target and dims the other.
		if (getIsCheckinSetting())
		{
			findViewById(R.id.main_check_in_layout).setBackgroundColor(Color.parseColor("#8584f3"));
			findViewById(R.id.main_check_out_layout).setBackgroundColor(Color.parseColor("#d1d1d6"));
			mCheckInText.setTextColor(Color.parseColor("#6a69eb"));
			mCheckInText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tour_info_chkin_active, 0, 0, 0);
			mCheckOutText.setTextColor(Color.parseColor("#999999"));
			mCheckOutText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tour_info_chkout, 0, 0, 0);
		}
		else
		{
			findViewById(R.id.main_check_in_layout).setBackgroundColor(Color.parseColor("#d1d1d6"));
			findViewById(R.id.main_check_out_layout).setBackgroundColor(Color.parseColor("#8584f3"));
			mCheckInText.setTextColor(Color.parseColor("#999999"));
			mCheckInText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tour_info_chkin, 0, 0, 0);
			mCheckOutText.setTextColor(Color.parseColor("#6a69eb"));
			mCheckOutText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tour_info_chkout_active, 0, 0, 0);
		}
	}

	private void setCheckInOutDay()
	{
		// Only range mode fills the header; one-day mode leaves these texts unchanged.
		if (!mIsOneDay)
		{
			if (mCheckIn == 0)
			{
				// A missing check-in is derived as the day before check-out, e.g. a check-out on
				// the 5th sets check-in to the 4th, while the check-in text stays blank.
				mCheckIn = Integer.parseInt(getAfterDay(String.valueOf(mCheckOut), -1));
				mCheckInDate.setText("");
			}
			else
			{
				String checkInDayText = getDividerData(String.valueOf(mCheckIn), ".") + " (" + getWeek(String.valueOf(mCheckIn)) + ")";
				mCheckInDate.setText(checkInDayText);
			}

			if (mCheckOut == 0)
			{
				mCheckOutDate.setText("");
			}
			else
			{
				String checkOutDayText = getDividerData(String.valueOf(mCheckOut), ".") + " (" + getWeek(String.valueOf(mCheckOut)) + ")";
				mCheckOutDate.setText(checkOutDayText);
			}

			// The night count is the day difference, e.g. in on the 1st and out on the 5th shows
			// "4박"; otherwise a dash is shown.
			if (mCheckIn > 0 && mCheckOut > 0)
			{
				String diffOfDate = diffOfDate(String.valueOf(mCheckIn), String.valueOf(mCheckOut));
				((TextView) findViewById(R.id.product_text_checkNum_value)).setText(diffOfDate + "박");
			}
			else
			{
				((TextView) findViewById(R.id.product_text_checkNum_value)).setText("-박");
			}
		}
	}

	public String getWeek(String date)
	{
        Calendar cal = Calendar.getInstance();
        // Expects an 8-character yyyyMMdd string; the month is made zero-based for Calendar.
        cal.set(Integer.valueOf(date.substring(0, 4)),Integer.valueOf(date.substring(4, 6)) - 1, Integer.valueOf(date.substring(6, 8)));
		return week[cal.get(cal.DAY_OF_WEEK)-1];
	}

	/**
	 * Rebuilds mDayList for the month in calendar (day 1 of that month) and paints it into
	 * convertView's rows; the shared mDayList is cleared on each call, so it holds only the most
	 * recently drawn month.
	 */
	private void getCalendar(ViewGroup convertView, Calendar calendar)
	{
		if (convertView == null || calendar == null)
			return;

		int day = calendar.get(Calendar.DAY_OF_WEEK); // 이번달 1일의 요일
		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 이번달의 마지막 날짜
		calendar.add(Calendar.MONTH, -1);
		int firstLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 저번달의 마지막 날짜
		calendar.add(Calendar.MONTH, 1);
		// Turns the previous month's length into the first shown date of that month. Example: the
		// 1st is a Wednesday (day 4) and the previous month has 31 days, so 31 - 2 = 29 and the
		// leading cells are 29, 30, 31.
		firstLastDay -= (day - 1) - 1;

		mDayList.clear();

		((TextView) convertView.findViewById(R.id.view_day_title)).setText(calendar.get(Calendar.YEAR) + "." + String.format("%02d", calendar.get(Calendar.MONTH) + 1));
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");

		// Today as a yyyyMMdd integer, so it compares directly with DayInfo dates.
		int today = Integer.parseInt(sf.format(new Date(System.currentTimeMillis())));

		if (day != 1)
		{
			for (int i = 0; i < day - 1; ++i)
			{
				int date = firstLastDay + i;
				DayInfo d = new DayInfo();
				d.setDay(Integer.toString(date));
				d.setInMonth(false);
				// Calendar months are zero-based, so the current MONTH value is already the
				// previous month's 1-based number; January (0) instead uses December of the
				// previous year.
				if (calendar.get(Calendar.MONTH) > 0)
					d.setDate(Integer.toString(calendar.get(Calendar.YEAR))
							+ String.format("%02d", calendar.get(Calendar.MONTH))
							+ String.format("%02d", date));
				else
					d.setDate((calendar.get(Calendar.YEAR) - 1)
							+ "12"
							+ String.format("%02d", date));
				mDayList.add(d);
			}
		}

		for (int i = 1; i <= lastDay; ++i)
		{
			DayInfo d = new DayInfo();
			d.setDay(Integer.toString(i));
			d.setInMonth(true);
			d.setDate(Integer.toString(calendar.get(Calendar.YEAR))
					+ String.format("%02d", (calendar.get(Calendar.MONTH) + 1))
					+ String.format("%02d", i));

			mDayList.add(d);
		}

		// Rounds the cell count up to whole weeks, e.g. 3 leading + 30 days = 33 becomes 35,
		// giving 2 trailing days.
		int dateCount = mDayList.size();
		if (dateCount % 7 != 0)
			dateCount = dateCount / 7 * 7 + 7;

		// Runs i from 1 to the number of padding cells, here 1 and 2, dated in the next month or
		// in January of the next year when the month is December.
		for (int i = 1; i < dateCount - (lastDay + day - 1) + 1; ++i)
		{
			DayInfo d = new DayInfo();
			d.setDay(Integer.toString(i));
			d.setInMonth(false);
			if (calendar.get(Calendar.MONTH) < 11)
			{
				d.setDate(Integer.toString(calendar.get(Calendar.YEAR))
					+ String.format("%02d", (calendar.get(Calendar.MONTH) + 2))
					+ String.format("%02d", i));
			}
			else
			{
				d.setDate((calendar.get(Calendar.YEAR) + 1)
						+ "01"
						+ String.format("%02d", i));
			}
			mDayList.add(d);
		}

		int screenWidth = FlexScreen.getInstance().getScreenWidth();

		LinearLayout container = (LinearLayout) convertView.findViewById(R.id.scrollview_layout);
		
		for (int i = 0; i < mDayList.size(); i += 7)
		{
			View p;
			// Reuses an existing week row when the page already has one at this index, so a redraw
			// updates views in place instead of stacking new rows.
			if (container.getChildCount() > 0 && container.getChildCount() > i / 7)
			{
				p = container.getChildAt(i / 7);
			}
			else
			{
				p = LayoutInflater.from(mContext).inflate(R.layout.tour_include_scroll_view, null);
				container.addView(p, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			TextView[] text = new TextView[7];
			text[0] = (TextView) p.findViewById(R.id.view_text0);
			text[1] = (TextView) p.findViewById(R.id.text2);
			text[2] = (TextView) p.findViewById(R.id.view_text2);
			text[3] = (TextView) p.findViewById(R.id.view_text3);
			text[4] = (TextView) p.findViewById(R.id.view_text4);
			text[5] = (TextView) p.findViewById(R.id.view_text5);
			text[6] = (TextView) p.findViewById(R.id.view_text6);
			
			TextView[] textCheck = new TextView[7];
			textCheck[0] = (TextView) p.findViewById(R.id.next_time_text);
			textCheck[1] = (TextView) p.findViewById(R.id.main_product_price1);
			textCheck[2] = (TextView) p.findViewById(R.id.main_product_price2);
			textCheck[3] = (TextView) p.findViewById(R.id.main_product_price3);
			textCheck[4] = (TextView) p.findViewById(R.id.main_product_price4);
			textCheck[5] = (TextView) p.findViewById(R.id.main_product_price5);
			textCheck[6] = (TextView) p.findViewById(R.id.main_product_price6);


			View[] layout = new View[7];
			layout[0] = p.findViewById(R.id.view_layout0);
			layout[1] = p.findViewById(R.id.view_layout1);
			layout[2] = p.findViewById(R.id.view_layout2);
			layout[3] = p.findViewById(R.id.view_layout3);
			layout[4] = p.findViewById(R.id.view_layout4);
			layout[5] = p.findViewById(R.id.view_layout5);
			layout[6] = p.findViewById(R.id.view_layout6);
			
			// First resets every cell to the default look, so leftovers from an earlier redraw,
			// such as IN/OUT labels, backgrounds or colours, are cleared before the new state is
			// applied.
			for (int j = 0; j < 7; j++)
			{
				int cellWidth = screenWidth/7;
				
				layout[j].getLayoutParams().width = cellWidth;
				layout[j].getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				layout[j].setBackgroundResource(R.drawable.bg_main_cal);
				textCheck[j].setText("");
				
				textCheck[j].setTextColor(Color.parseColor("#6867e7"));
				textCheck[j].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				if (j == 0)
				{
					text[j].setTextColor(Color.parseColor("#ff6060"));
				}
				else
				{
					text[j].setTextColor(Color.parseColor("#666666"));
				}
			}

			for (int j = 0; j < 7; j++)
			{
				// Safe because mDayList's size is always a multiple of 7 from the rounding above.
				DayInfo dayInfo = mDayList.get(i + j);
				
				TourCalendarVO tourCalendarVO = null;
				if(mTourCalendarVOMap.containsKey(String.valueOf(dayInfo.getDate()))){
					tourCalendarVO = mTourCalendarVOMap.get(String.valueOf(dayInfo.getDate()));
				}
				
				layout[j].setOnClickListener(onDateClick);
				
				text[j].setText(dayInfo.getDay());
				dayInfo.setWeek(j);
				
				// The lower bound is the later of mStart and today, so past days are never
				// selectable in bound mode even when mStart is 0.
				int StartDate = mStart;
				if(mStart <= today ){
					StartDate = today;
				}
				
				if(hasPeriod){
					// In map mode a day with no entry is not selectable, and mStart/mEnd are
					// ignored.
					if(tourCalendarVO != null && ("Y".equals(tourCalendarVO.startYn) || "Y".equals(tourCalendarVO.waitYn) )){
						dayInfo.setIsSalesPeriod(true);
					}else{
						dayInfo.setIsSalesPeriod(false);
					}
				}else{
					// Bound mode only clears the flag; a day inside the bounds keeps whatever
					// value DayInfo starts with.
					if(dayInfo.getDate() < StartDate){
						dayInfo.setIsSalesPeriod(false);
					}
					if(mEnd > 0){
						if(dayInfo.getDate() > mEnd){
							dayInfo.setIsSalesPeriod(false);
						}
					}
				}
				
				// Check states: 1 check-in, 2 check-out, 3 strictly between them; 3 is only set
				// when both ends are chosen.
				if (dayInfo.getDate() == mCheckIn)
				{
					dayInfo.setCheckState(1);
				}
				else if (dayInfo.getDate() == mCheckOut)
				{
					dayInfo.setCheckState(2);
				}

				if (mCheckIn > 0 && mCheckOut > 0)
				{
					if (dayInfo.getDate() > mCheckIn && dayInfo.getDate() < mCheckOut)
					{
						dayInfo.setCheckState(3);
					}
				}

				layout[j].setTag(dayInfo);

				// Days from the neighbouring months are greyed, Sunday in light red; the
				// sales-period styling below may override this.
				if (!dayInfo.isInMonth())
				{
					if (j == 0)
					{
						text[j].setTextColor(Color.parseColor("#ffafaf"));
					}
					else
					{
						text[j].setTextColor(Color.parseColor("#cccccc"));

					}
				}
				if (dayInfo.getIsSalesPeriod())
				{
					if(tourCalendarVO != null){
						if("Y".equals(tourCalendarVO.holidayYn)){
							text[j].setTextColor(Color.parseColor("#ff6060"));
							textCheck[j].setTextColor(Color.parseColor("#ff6060"));
						}
						
						// An empty or null price leaves the cleared label empty.
						if(tourCalendarVO.price != null && !"".equals(tourCalendarVO.price)){
							textCheck[j].setText(tourCalendarVO.price);
						}

						if("Y".equals(tourCalendarVO.startYn)){
							textCheck[j].setTextColor(Color.parseColor("#e581e9"));
						}else if("Y".equals(tourCalendarVO.waitYn)){
							textCheck[j].setTextColor(Color.parseColor("#6867e7"));
						}
					}
				}
				else
				{
					if(tourCalendarVO != null && "Y".equals(tourCalendarVO.holidayYn)){
						text[j].setTextColor(Color.parseColor("#ffafaf"));
						textCheck[j].setTextColor(Color.parseColor("#ffafaf"));
					}else{
						if (j == 0)
						{
							text[j].setTextColor(Color.parseColor("#ffafaf"));
						}
						else
						{
							text[j].setTextColor(Color.parseColor("#cccccc"));
						}
					}

				}
				
				// Today's styling is applied after the sales styling so it takes precedence, but a
				// selected state below can still replace the label.
				if (dayInfo.getDate() == today)
				{
					layout[j].setBackgroundResource(R.drawable.bg_main_cal_today);
					text[j].setTextColor(Color.parseColor("#ffffff"));
					textCheck[j].setText("TODAY");
					textCheck[j].setTextColor(Color.parseColor("#ffffff"));
				}

				// In one-day mode only the check-in cell is decorated, labelled START, with the
				// background chosen by startYn or waitYn.
				if (mIsOneDay)
				{
					if (dayInfo.getCheckState() == 1) 
					{
						text[j].setTextColor(Color.parseColor("#ffffff"));
						if(tourCalendarVO != null){
							if ("Y".equals(tourCalendarVO.startYn))
							{
								layout[j].setBackgroundResource(R.drawable.bg_main_cal_start);
							}
							else if ("Y".equals(tourCalendarVO.waitYn)) 
							{
								layout[j].setBackgroundResource(R.drawable.bg_main_cal_uponrequest);
							}
						}
						textCheck[j].setText("START");
						textCheck[j].setTextColor(Color.parseColor("#ffffff"));
					}
				}
				else
				{
					if (dayInfo.getCheckState() > 0)
					{
						if (dayInfo.getCheckState() == 1)
						{
							text[j].setTextColor(Color.parseColor("#ffffff"));
							
							// The in/out backgrounds use a different variant while only one end is
							// chosen.
							if (mCheckIn > 0 && mCheckOut > 0)
							{
								layout[j].setBackgroundResource(R.drawable.bg_main_cal_in);
							}
							else
							{
								layout[j].setBackgroundResource(R.drawable.bg_main_cal_in_active);
							}
							
							textCheck[j].setText("IN");
							textCheck[j].setGravity(Gravity.LEFT | Gravity.BOTTOM);
							textCheck[j].setTextColor(Color.parseColor("#ffffff"));
						}
						else if (dayInfo.getCheckState() == 2)
						{
							text[j].setTextColor(Color.parseColor("#ffffff"));
							if (mCheckIn > 0 && mCheckOut > 0)
							{
								layout[j].setBackgroundResource(R.drawable.bg_main_cal_out);
							}
							else
							{
								layout[j].setBackgroundResource(R.drawable.bg_main_cal_out_active);
							}
							textCheck[j].setText("OUT");
							textCheck[j].setGravity(Gravity.RIGHT | Gravity.BOTTOM);
							textCheck[j].setTextColor(Color.parseColor("#ffffff"));
						}
						else
						{
							// Nights between check-in and check-out get a tinted background and
							// play the fade animation on each redraw.
							layout[j].setBackgroundColor(Color.parseColor("#e8e8f4"));

							Animation fadeAnim = AnimationUtils.loadAnimation(Intro.instance, R.anim.custom_cale_views);
							layout[j].startAnimation(fadeAnim);
							textCheck[j].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
						}
					}
					else
					{
						// While picking check-out, dates more than 30 nights after check-in are
						// greyed to match the 30-night limit in setCheckDay; they stay tappable.
						if (!getIsCheckinSetting() && mCheckIn > 0 &&  dayInfo.getDate() > 0 && mCheckOut == 0 && diffOfDate(mCheckIn, dayInfo.getDate()) > 30) // 최대 30박 까지.
						{
							text[j].setTextColor(Color.parseColor("#cccccc"));
						}
					}
				}
			}
			
		}

		// Refreshes the header after each page draw, so it can fill in a missing check-in as a
		// side effect.
		setCheckInOutDay();

	}

	public void initDay()
	{
		// Zero clears both the sales bounds and the selection.
		mStart = 0;
		mEnd = 0;

		mCheckIn = 0;
		mCheckOut = 0;
		
		mIsOneDay = false;
		mIsCheckIn = true;
	}

	public static String getDividerData(String date,String divider){
		
		// Formats a yyyyMMdd string with divider, e.g. "." gives yyyy.MM.dd; a shorter string
		// throws.
		return date.substring(0,4)+divider+date.substring(4,6)+divider+date.substring(6,8);
	}
	
	public void setSalesPeriod(String start, String end)
	{
		// Null or empty input means no bound (0); otherwise the value must parse as an integer
		// yyyyMMdd.
		if (start != null && !"".equals(start))
		{
			mStart = Integer.parseInt(start);
		}else{
			mStart = 0;
		}
		if (end != null && !"".equals(end))
		{
			mEnd = Integer.parseInt(end);
		}else{
			mEnd = 0;
		}
	}
	
	public void setSalesPeriod(HashMap<String,TourCalendarVO> tourCalendarVOMap)
	{
		// A null map keeps the previous one, and hasPeriod is recalculated from whichever map is
		// now held.
		if(tourCalendarVOMap != null){
			mTourCalendarVOMap = tourCalendarVOMap;
		}
		
		if(mTourCalendarVOMap.size() > 0){
			hasPeriod = true;
		}else{
			hasPeriod = false;
		}
	}
	
	public void setHolidayMap(HashMap<String,TourCalendarVO> tourCalendarVOMap)
	{
		// Replaces the map without recalculating hasPeriod, so map-mode selectability depends on
		// the last setSalesPeriod call.
		if(tourCalendarVOMap != null){
			mTourCalendarVOMap = tourCalendarVOMap;
		}
	}
	
	private int getPagerPositionByDate(String date) {
		
		/**
		 * 주어진 날짜를 포함한 페이지 섹션을 출력하기 위한 포지션
		 * if (주어진 날짜의 년월 == 오늘날짜의 년월)
		 * 5000
		 * else if (주어진 날짜의 년월 < 오늘날짜의 년월)
		 * 5000 - 차이나는 개월수
		 * else
		 * 5000 + 차이나는 개월수
		 */
		
		Calendar target = Calendar.getInstance();
		
		// Only the first six characters, yyyyMM, are read, so callers pass either yyyyMM or a full
		// yyyyMMdd.
		target.set(Integer.valueOf(String.valueOf(date).substring(0, 4)), Integer.valueOf(String.valueOf(date).substring(4, 6)) - 1, 1);
		
		Calendar thisMonth = Calendar.getInstance();
		thisMonth.set(thisMonth.get(Calendar.YEAR), thisMonth.get(Calendar.MONTH), 1);
		
		// Compares months as yyyyMM integers first, and only counts steps with Calendar when they
		// differ.
		int targetMonthInt = Integer.parseInt(String.valueOf(date).substring(0, 4) + String.valueOf(date).substring(4, 6));
		int thisMonthInt = thisMonth.get(Calendar.YEAR) * 100 + (thisMonth.get(Calendar.MONTH) + 1);
		
		int position = 0;
		
		if (targetMonthInt == thisMonthInt) {
			position = PAGER_THIS_MONTH_POSITION;
		}
		else if (targetMonthInt < thisMonthInt) {
			int diffMonth = 0;
			// Steps the target month toward the current month one month at a time, counting the
			// steps, so year boundaries are handled by Calendar.
			while (target.before(thisMonth)) {
				target.add(Calendar.MONTH, 1);
				diffMonth++;
			}
			position = PAGER_THIS_MONTH_POSITION - diffMonth;
		}
		else {
			int diffMonth = 0;
			while (target.after(thisMonth)) {
				target.add(Calendar.MONTH, -1);
				diffMonth++;
			}
			position = PAGER_THIS_MONTH_POSITION + diffMonth;
		}
		
		return position;
	}

	/**
	 * Public entry for preset dates as yyyyMMdd strings: it stores them, moves the pager to the
	 * relevant month and may fire onUpdated; it does not redraw pages, so updateCalendarViews is
	 * not called here.
	 */
	public void setCheckDay(String checkIn, String checkOut)
	{
		if (checkIn != null && !"".equals(checkIn))
		{
			mCheckIn = Integer.parseInt(checkIn);
			// Jumps (animated) to the check-in month; the check-out month is shown instead only
			// when check-out selection is active.
			pager.setCurrentItem(getPagerPositionByDate(String.valueOf(mCheckIn).substring(0, 6)));
		}else{
			mCheckIn = 0;
		}
		if (checkOut != null && !"".equals(checkOut))
		{
			mCheckOut = Integer.parseInt(checkOut);
			if (! getIsCheckinSetting()) {
				pager.setCurrentItem(getPagerPositionByDate(String.valueOf(mCheckOut).substring(0, 6)));
			}
		}else{
			mCheckOut = 0;
		}
		
		if (mIsOneDay || ((mCheckIn != 0) && (mCheckOut != 0))) 
		{
			if (customCalendarViewCallback != null) {
				customCalendarViewCallback.onUpdated(checkIn, checkOut);
			}
		}

		// With nothing selected, the pager jumps to the current month, position 5000, without
		// animation.
		if (mCheckIn == 0 && mCheckOut ==0) {

			Calendar calendar = Calendar.getInstance();
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);

			pager.setCurrentItem(
					getPagerPositionByDate(
							calendar.get(Calendar.YEAR) + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
					),
					false
			);
		}
	}

	/**
	 * Applies a tapped selection and returns false without changing state when it is rejected, so
	 * callers only flip the check-in/check-out mode on success.
	 */
	private boolean setCheckDay(int checkIn, int checkOut)
	{

		// Over 30 nights is refused with a toast, e.g. in on the 1st and out on the 2nd of the
		// next 31-day month is 32 nights.
		if (30 < diffOfDate(checkIn, checkOut)) { // max 30 days
			Toast.makeText(mContext, "30박까지만 가능합니다", Toast.LENGTH_LONG).show();
			return false;
		}
		
		// While picking check-out, a date before the current check-in is refused with an alert.
		if (!getIsCheckinSetting() && mCheckIn > checkOut) {
			
			AlertUtil alert = new AlertUtil(Intro.instance, "체크아웃 날짜는 체크인 날짜 이전 날짜는 선택할 수 없습니다.");
			alert.show(Intro.instance);
			return false;
		}

		mCheckIn = checkIn;
		mCheckOut = checkOut;
		
		// onUpdated fires only in one-day mode or when both ends are set, so clearing check-out
		// does not notify.
		if (mIsOneDay || (mCheckIn != 0 && mCheckOut != 0))
		{
			if (customCalendarViewCallback != null) {
				customCalendarViewCallback.onUpdated(String.valueOf(checkIn), String.valueOf(checkOut));
			}

		}

		return true;
	}
	
	/**
	 * ViewPager 내부의 각 Calendar 아이템 업데이트
	 */
	private void updateCalendarViews() {
		
		// Only pages the ViewPager currently holds as children are redrawn; others are rebuilt
		// fresh in instantiateItem when scrolled into view.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View calendarView = pager.getChildAt(i);
			if (calendarView == null || !(calendarView instanceof ViewGroup) || calendarView.getTag() == null || !(calendarView.getTag() instanceof Calendar)) {
				continue;
			}

			getCalendar((ViewGroup) calendarView, (Calendar) calendarView.getTag());
		}
		
	}

	public void setIsOneDay(boolean isOneDay)
	{
		mIsOneDay = isOneDay;
		// Hides the date area of the other mode; the hidden view stays gone until this view is
		// inflated again.
		if (!mIsOneDay)
		{
			findViewById(R.id.rl_oneday_date).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.rl_direct_reservation_date).setVisibility(View.GONE);
		}
	}

	public void setIsCheckInSetting(boolean isCheckIn)
	{
		mIsCheckIn = isCheckIn;
		// Changing the selection target always restyles the header immediately.
		setCheckInOutStyle();
	}

	public boolean getIsCheckinSetting()
	{
		return mIsCheckIn;
	}

	/**
	 * Returns whole days between two yyyyMMdd strings as text, truncating the millisecond
	 * difference; an unparsable input is logged and gives "0".
	 */
	public static String diffOfDate(String begin, String end) {
	    String strDiffDay = "0";
	    
	    try {
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        
	        Date beginDate = formatter.parse(begin);
	        Date endDate = formatter.parse(end);
			long diff = endDate.getTime() - beginDate.getTime(); // 두 날짜의 차이 (ms)
			long diffDays = diff / (24 * 60 * 60 * 1000);
			strDiffDay = String.valueOf(diffDays);
		} catch (Exception e) {
			Trace.e("CustomCalendarExtendsView", e);
		}

		return strDiffDay; // 일수 return
	}

	public static int diffOfDate(int begin, int end) {
		// Numeric wrapper over the string version, so a parse failure also yields 0.
		return Integer.parseInt( diffOfDate(String.valueOf(begin), String.valueOf(end)) );
	}
	/**
	 * 날짜 더 하기.
	 */
	public static String getAfterDay(String begin, int day){

		// Returns the date shifted by day days as yyyyMMdd, e.g. -1 gives the previous day across
		// month and year ends; on a parse failure it logs and returns "0".
		String after_date = "0";
		try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            
            Date beginDate = formatter.parse(begin);
            cal.setTime(beginDate);
            cal.add(Calendar.DATE, day);
            Date result = cal.getTime();
            after_date = formatter.format(result);
        } catch (Exception e) {
            Trace.e("CustomCalendarExtendsView", e);
        }
		
		return after_date;
	}

	public void setInfoURL(String infoURL) {

		// Read only when the info label is tapped, so it can be set at any time before that.
		mInfoURL = infoURL;
		
	}
}
