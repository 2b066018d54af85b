/*
 * Keeps one process-wide wrapper around a private SharedPreferences file for boolean flags. init
 * must run before getInstance, which otherwise returns null, and later init calls with another
 * name are ignored.
 */
package com.renvadex.review.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvadex.review.Trace;

public class UtilSharedPreferences {

	private static UtilSharedPreferences usp;
	private static String mName;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences sp;

	private UtilSharedPreferences(Context con, String prefName) {
		mName = prefName;
		sp = con.getSharedPreferences(mName, Context.MODE_PRIVATE);
		try {
			mEditor = sp.edit();
		} catch (Exception e) {
			Trace.e("UtilSharedPreferences", e);
		}
	}

	private void save() {
		// apply writes to disk in the background, so putBoolean returns at once while getBoolean
		// already sees the new value.
		mEditor.apply();
	}

	public static void init(Context con, String prefName) {
		try {
			if (usp == null) {
				usp = new UtilSharedPreferences(con, prefName);
			}
		} catch (Exception e) {
			Trace.e("UtilSharedPreferences", e);
		}
	}

	public static UtilSharedPreferences getInstance() {
		return usp;
	}

	public void putBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		save();
	}

	public boolean getBoolean(String key) {
		// Absent keys read as false.
		return sp.getBoolean(key, false);
	}
}
