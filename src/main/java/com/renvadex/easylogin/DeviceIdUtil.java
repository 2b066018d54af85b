/*
 * Builds a stable device identifier as a name-based UUID. The UUID is made from ANDROID_ID; if
 * that is missing or equals a fixed value, it is made from Build.SERIAL; if neither exists, it is
 * made from a random value kept in SharedPreferences. Because the same input always hashes to the
 * same UUID, repeated calls on one device give one id.
 */
package com.renvadex.easylogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdUtil {
	public static String getNewDeviceId(Context context){

		final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

	    try {
	        // An ANDROID_ID equal to this fixed value is treated the same as a missing one.
	        if (androidId == null || "9774d56d682e549c".equals(androidId)) {

				String serialNumber = getDeviceSerialNumber();
				if(serialNumber != null){
					// nameUUIDFromBytes is deterministic, so the same serial always yields the
					// same UUID.
					return UUID.nameUUIDFromBytes(serialNumber.getBytes("utf8")).toString();
				} else {
					// Reads/creates ID in Shared Prefs.
					String id = readDeviceId(context);
					if (id != null) {
						return UUID.nameUUIDFromBytes(id.getBytes("utf8")).toString();
					}
					// Only the first call on a device reaches here. The raw random value is stored
					// and the hashed value is returned, and later calls hash the stored value
					// again, which gives the same result.
					return UUID.nameUUIDFromBytes(saveDeviceId(context).getBytes("utf8")).toString();
				}
	        } else {
	            return UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
	        }

	    } catch (UnsupportedEncodingException e) {
	        // Wraps the checked encoding exception as unchecked, so callers never have to declare
	        // it.
	        throw new RuntimeException(e);
	    }
	}

	/**
	 * Reads Build.SERIAL through reflection; null when it is not available.
	 */
	@SuppressLint("NewApi")
	private static String getDeviceSerialNumber() {
		String serial;

		try {
			// Reflection, with any exception becoming null, makes a missing or unreadable SERIAL
			// field fall through to the preferences path.
			serial = (String) Build.class.getField("SERIAL").get(null);
		} catch (Exception e) {
			serial = null;
		}
		return serial;
	}

	private static  String readDeviceId(Context context) {
		SharedPreferences settings = context.getSharedPreferences("device_id_pref", Context.MODE_PRIVATE);
		String result;
		try {
			// Returns null when no id has been saved yet, or when the read throws.
			result = settings.getString("device_id_key", null);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	@SuppressLint("NewApi")
	private static   String saveDeviceId(Context context) {
		String uuid = UUID.randomUUID().toString();
		SharedPreferences settings = context.getSharedPreferences("device_id_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("device_id_key", uuid);
		// commit writes synchronously; apply writes in the background and returns at once.
		if (Build.VERSION.SDK_INT < 9 ){
			editor.commit();
		} else {
			editor.apply();
		}
		return uuid;
	}
}
