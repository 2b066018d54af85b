/*
 * Keeps one static int level, starting at 1, with get and set.
 */
package com.skplanet.payment.elevenpay.setting;

public class SettingStore {
	
	private static int level = 1;
	
	public static int getLevel() {
		return level;
	}
	
	public static void setLevel(int level) {
		SettingStore.level = level;
	}
	
}
