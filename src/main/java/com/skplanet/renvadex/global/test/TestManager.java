/*
 * Process-wide singleton for test settings. getDomain reads "DOMAIN" from the private "PREF_TEST"
 * preferences and falls back to the given default when the key is absent. startTestActivity opens
 * TestActivity.
 */
package com.skplanet.renvadex.global.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class TestManager {

	private static TestManager instance = null;
	
	public static TestManager getInstance() {
		if (instance == null) {
			instance = new TestManager();
		}
		
		return instance;
	}
	
	public String getDomain(Context context, String defaultDomain) {

		SharedPreferences preferences = context.getSharedPreferences("PREF_TEST", Activity.MODE_PRIVATE);
		String domain = preferences.getString("DOMAIN", defaultDomain);
		
		return domain;
	}
	
	public void startTestActivity(Context context) {
		
		Intent intent = new Intent(context, TestActivity.class);
		// NEW_TASK allows starting from a non-Activity context; SINGLE_TOP reuses TestActivity
		// when it is already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
}
