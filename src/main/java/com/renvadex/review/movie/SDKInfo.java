/*
 * Returns the platform SDK level, but GINGERBREAD whenever Device.playOn2XMode() is true; that
 * check runs once, on the first call.
 */
package com.renvadex.review.movie;

import android.os.Build;

public class SDKInfo {
	
	/*
	 * 특수 조건에서 버전을 다르게 취급하기 위해 감싸두는 class
	 */

	private static boolean init = false;
	private static boolean play2XMode = false;
	private static int version = Build.VERSION.SDK_INT;
	
	public static int getVersion() {
		if(!init) {
			play2XMode = Device.playOn2XMode();
			init = true;
		}
		return (play2XMode ? Build.VERSION_CODES.GINGERBREAD : version);
	}
}
