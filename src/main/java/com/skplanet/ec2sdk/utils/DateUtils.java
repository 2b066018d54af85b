/*
 * Converts between epoch-millisecond values (numbers or numeric strings), "HH:mm" strings and
 * formatted text. It uses SimpleDateFormat and commons-lang FastDateFormat, both in the default
 * time zone and locale. Many methods absorb bad input, returning 0 or falling back to the current
 * time instead of throwing. Room-list labels choose between a resource string, a clock time and a
 * resource-defined date pattern by comparing calendar days.
 */
package com.skplanet.ec2sdk.utils;

import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.manager.SessionManager;

import java.text.DateFormat;

import org.apache.commons.lang3.time.FastDateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

	public static int getDayOfWeek() {
		Calendar cal = new GregorianCalendar();
		// Calendar numbers Sunday 1 through Saturday 7; subtracting 1 and mapping 0 to 7 gives
		// Monday 1 through Sunday 7, so Sunday goes 1, then 0, then 7.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 0) {
			dayOfWeek = 7;
		}
		return dayOfWeek;
	}

	private static String[] getTime(String date) {
		String[] time = null;

		if (TextUtils.isEmpty(date)) {
			return time;
		}

		// Exactly one colon is required: "09:30" gives ["09","30"], while "9" or "1:2:3" give
		// null.
		time = date.split(":");
		if (time.length != 2) {
			time = null;
		}

		return time;
	}

	public static int getMinutes(String date) {
		String[] time = getTime(date);
		if (time == null) {
			return 0;
		}
		int min = 0;
		try {
			// There is no range check, so "09:75" gives 75; bad input gives 0, the same as "00".
			min = Integer.valueOf(time[1]);
		} catch (NumberFormatException e) {
			min = 0;
		}
		return min;
	}

	public static int getHour(String date) {
		String[] time = getTime(date);
		if (time == null) {
			return 0;
		}
		int hour = 0;
		try {
			hour = Integer.valueOf(time[0]);
		} catch (NumberFormatException e) {
			hour = 0;
		}
		return hour;
	}

	public static int getHoliDayOfWeek() {
		// One past Sunday's 7, the largest value getDayOfWeek returns.
		return 8;
	}

	public static boolean isWeekEnd() {
		int day = getDayOfWeek();
		// 6 and 7 are Saturday and Sunday in getDayOfWeek's numbering.
		if (day >= 6) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps only the hour and minute of the instant and reparses them on the epoch day, so
	 * instants on different days can be compared by time of day. With a UTC default zone, 14:05
	 * gives 14×3,600,000 + 5×60,000 = 50,700,000.
	 */
	public static long getCurrentTime(long date) {
		long convertTime = 0;
		try {
			Date createDate = new Date(date);
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
			String strDate = sf.format(createDate);
			convertTime = convertTime(strDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertTime;
	}

	public static long convertTime(String time) {
		long longTime = 0;
		if (!TextUtils.isEmpty(time)) {
			try {
				SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
				// SimpleDateFormat is lenient by default, so "25:00" rolls over into the next day
				// instead of failing; a failed parse leaves 0.
				Date retDate = sf.parse(time);
				longTime = retDate.getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return longTime;
	}

	public static String getMessageTime(String millis) {
		// An unparseable millis string falls back to the current time inside unixTimeToDate.
		Date messageDate = unixTimeToDate(millis);

		// "aa hh:mm" gives the AM/PM marker and a 12-hour clock.
		FastDateFormat format = FastDateFormat.getInstance("aa hh:mm");

		String dateText = null;
		try {
			dateText = format.format(messageDate);
		} catch (Exception e) {
			e.printStackTrace();
			dateText = format.format(new Date());
		}

		return dateText;
	}

	public static String getMessageDate(Date messageDate) {
		FastDateFormat format = FastDateFormat.getInstance("aa hh:mm");

		String dateText = null;
		try {
			dateText = format.format(messageDate);
		} catch (Exception e) {
			e.printStackTrace();
			// If formatting throws, the current time is shown instead.
			dateText = format.format(new Date());
		}

		return dateText;
	}

	public static Date unixTimeToDate(Long time) {
		Date msgDate = null;

		try {
			// A null Long throws NullPointerException when unboxed, which is caught here and gives
			// the current time.
			msgDate = new Date(time);
		} catch (Exception e) {
			msgDate = new Date();
		}
		return msgDate;
	}

	// unix time to date
	public static Date unixTimeToDate(String time) {

		Date msgDate = null;

		try {
			// A null or non-numeric string gives the current time, so callers never receive null.
			msgDate = new Date(Long.parseLong(time));
		} catch (Exception e) {
			msgDate = new Date();
		}
		return msgDate;
	}

	public static long convertNormalDate(String date) {
		long longTime = 0;
		try {
			// Formatting to "yyyy-MM-dd" and parsing back truncates the instant to local midnight
			// of its day; a non-numeric string leaves 0.
			Date createDate = new Date(Long.valueOf(date));

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = sf.format(createDate);

			Date retDate = (Date) sf.parseObject(strDate);
			longTime = retDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return longTime;
	}

	public static String getRoomListDateFormat(Date roomDate) {
		long currentTimes = System.currentTimeMillis();
		Date currentDate = new Date(currentTimes);

		Calendar yesterday = Calendar.getInstance();
		yesterday.setTime(currentDate);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		String strFormat = "";

		// Yesterday is tested first; today shows the clock time, and any other day, including a
		// future one, uses the resource pattern.
		if (isEqualDate(roomDate, yesterday.getTime())) { // 어제
			strFormat = StringUtils.getResourceString(R.string.tp_yesterday);
		} else if (isEqualDate(roomDate, currentDate)) {
			FastDateFormat format = FastDateFormat.getInstance("aa hh:mm");
			strFormat = format.format(roomDate);
		} else {
			FastDateFormat format = FastDateFormat.getInstance(
					Conf.getMainContext().getString(R.string.tp_time_format));
			strFormat = format.format(roomDate);
		}

		return strFormat;
	}

	public static boolean isEqualDate(Date roomDate, Date currentDate) {

		// Compares calendar days in the default zone rather than a 24-hour span, so 23:59 and
		// 00:01 on the next day differ.
		FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd");
		String strRoomDate = sdf.format(roomDate);
		String strCurDate = sdf.format(currentDate);

		return (strCurDate.equals(strRoomDate));
	}

	public static boolean compareDate(String date1, String date2) {
		// Only date2 is checked; an empty or invalid date1 becomes the current time inside
		// unixTimeToDate.
		if (TextUtils.isEmpty(date2)) {
			return false;
		}

		FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd");

		String ddd1 = sdf.format(unixTimeToDate(date1));
		String ddd2 = sdf.format(unixTimeToDate(date2));

		boolean isSameDate = ddd1.equals(ddd2);

		return isSameDate;
	}

	public static String getCurrentDate() {
		// Uses the session manager's clock rather than the device clock.
		long date = SessionManager.getInstance().currentTime();
		FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd");
		return sdf.format(new Date(date));
	}

	public static String getCouponDate(long date) {
		FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd");
		return sdf.format(new Date(date));
	}

	public static String getMonth(long date) {
		FastDateFormat sdf = FastDateFormat.getInstance("MM");
		return sdf.format(new Date(date));
	}

	public static String getYear(long date) {
		FastDateFormat sdf = FastDateFormat.getInstance("yyyy");
		return sdf.format(new Date(date));
	}

	public static String getDay(long date) {
		FastDateFormat sdf = FastDateFormat.getInstance("dd");
		return sdf.format(new Date(date));
	}

	public static String getDayOfWeekFullName(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(new Date(date));
	}

	public static String getDate(String time) {
		// An empty string maps to epoch 0; a non-numeric string throws NumberFormatException out
		// of this method.
		long times = (TextUtils.isEmpty(time)) ? 0 : Long.parseLong(time);
		FastDateFormat format = FastDateFormat.getInstance("aa hh:mm");

		return format.format(new Date(times));
	}

	public static long getTimeStamp(String time, String format) {
		long timeStamp = 0;

		// An invalid pattern throws IllegalArgumentException here, outside the try; a parse
		// failure only leaves 0.
		DateFormat formatter = new SimpleDateFormat(format);

		try {
			Date date = (Date) formatter.parseObject(time);
			timeStamp = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeStamp;
	}

	public static String getDate2(long date, String format) {
		FastDateFormat sdf = FastDateFormat.getInstance(format);
		return sdf.format(new Date(date));
	}

	public static String getDateByFormat(Date date, String format) {
		FastDateFormat sdf = FastDateFormat.getInstance(format);
		return sdf.format(date);
	}

	public static String getOrdateFrom() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Calendar clamps the day of month, so the 31st of a month whose target month is shorter
		// moves to that month's last day.
		cal.add(Calendar.MONTH, -3);
		Date beforeDate = cal.getTime();

		String strBeforeDate = getCouponDate(beforeDate.getTime());

		return strBeforeDate;
	}
	
    public static long convertTimeStamp(String date) {
    long longTime = 0;
    try {
          // Expects 14 digits, year through seconds; a string that does not parse leaves 0.
          SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
          Date retDate = sd.parse(date);
          longTime = retDate.getTime();
    } catch (ParseException e) {
          e.printStackTrace();
    }
    return longTime;
}
}
