/*
 * Static helpers that read and write typed values in one private preferences file, fetched from
 * the context on each call. Writes go through apply, so the next read sees the new value at once
 * while the disk write happens later.
 */
package skt.tmall.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one preferences file for every key.
 */
public class UtilSharedPreferences {
	/**
	 * Keys of every type share this one file, so a key must keep one type: reading it back as
	 * another type throws ClassCastException.
	 */
	private static final String PREF_NAME = "RENVADEX_SETTING";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return get(context).getBoolean(key, defValue);
	}

	/**
	 * A null context fails here with a NullPointerException before anything is written.
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return get(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).apply();
	}

	public static long getLong(Context context, String key, long defValue) {
		return get(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		get(context).edit().putLong(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).apply();
	}
}
