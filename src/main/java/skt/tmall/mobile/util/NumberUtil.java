package skt.tmall.mobile.util;

import java.text.DecimalFormat;

public class NumberUtil {

	/**
	 * True when the text is a whole number that fits an int, so Integer.parseInt accepts it.
	 */
	public static boolean isNumber(String text) {
		if (text == null) {
			return false;
		}
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * "1234567" gives "1,234,567" and "-1000" gives "-1,000". null stays null; text that already
	 * holds a comma is returned as it is.
	 */
	public static String commaInEvery3Digit(String number) {
		if (number == null || number.contains(",")) {
			return number;
		}
		boolean minus = number.startsWith("-");
		if (minus) {
			number = number.substring(1);
		}
		StringBuilder r = new StringBuilder();
		for (int i = number.length() - 1, n = 1; i >= 0; i--, n++) {
			r.insert(0, number.charAt(i));
			if (n % 3 == 0 && i != 0) {
				r.insert(0, ',');
			}
		}
		return minus ? "-" + r : r.toString();
	}

	/**
	 * A number as text with thousands separators: "12345" gives "12,345" and "1234.5" gives
	 * "1,234.5". Text that is not a number is returned unchanged.
	 */
	public static String getCommaString(String number) {
		try {
			return new DecimalFormat("#,##0.###").format(Double.parseDouble(number.trim()));
		} catch (Exception e) {
			return number;
		}
	}
}
