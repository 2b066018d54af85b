package com.skplanet.renvadex.global.util;

import android.content.Context;
import android.provider.Settings;

import com.renvadex.easylogin.DeviceIdUtil;

/**
 * The device's ids, and the A/B group that the device id puts it in.
 */
public class DeviceIdUtilRenvadex {
	/** The group the server assigned (shouldBe), 0 while the device id decides. */
	private static int forcedAB = 0;

	/**
	 * The system's Android id; a device without one uses the new device id.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null || id.length() == 0 ? getNewDeviceId(context) : id;
	}

	/**
	 * The easy-login device id: a UUID made from the Android id (or the serial, or a random id
	 * kept in the settings), the same on every call.
	 */
	public static String getNewDeviceId(Context context) {
		return DeviceIdUtil.getNewDeviceId(context);
	}

	/** "ff" gives 255. */
	public static Long getHexToDec(String hex) {
		return Long.parseLong(hex, 16);
	}

	/**
	 * The device's place from 0 to 99, from the last two hex digits of the new device id (0 to
	 * 255, scaled to 100).
	 */
	public static String getABSeed(Context context) {
		String id = getNewDeviceId(context);
		long last = getHexToDec(id.substring(id.length() - 2));
		return String.valueOf(last * 100 / 256);
	}

	/**
	 * Group 1 for the devices whose seed is below percent, group 2 for the others, unless the
	 * server assigned a group.
	 */
	public static int getAB(Context context, int percent) {
		if (forcedAB != 0) {
			return forcedAB;
		}
		return Integer.parseInt(getABSeed(context)) < percent ? 1 : 2;
	}

	/**
	 * The group the server put this user in (1 = A, 2 = B, 3 = C) wins over the device id.
	 */
	public static void shouldBe(int ab) {
		forcedAB = ab;
	}
}
