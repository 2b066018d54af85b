/*
 * Static helpers that read the screen size from Conf's main context and post work to Conf's
 * application handler. They also test whether this app's process is in the foreground and map the
 * user type code to an app-name string.
 */
package com.skplanet.ec2sdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.skplanet.ec2sdk.Conf;

import java.util.List;

public class CommonUtils {
	@SuppressWarnings("deprecation")
	public static int getScreenWidth() {
		return Conf.getMainContext().getResources().getDisplayMetrics().widthPixels;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight() {
		return Conf.getMainContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static void runOnUIThread(Runnable runnable) {
		runOnUIThread(runnable, 0);
	}

	public static void runOnUIThread(Runnable runnable, long delay) {
		// With no handler set, the runnable is dropped without running; a delay of 0 uses post
		// instead of postDelayed.
		if (Conf.applicationHandler != null) {
			if (delay == 0) {
				Conf.applicationHandler.post(runnable);
			} else {
				Conf.applicationHandler.postDelayed(runnable, delay);
			}
		}
	}

	public static boolean isForeground(Context context) {
		boolean result = false;
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
			if (tasks != null) {
				final String packageName = context.getPackageName();
				for (ActivityManager.RunningAppProcessInfo appProcess : tasks) {
					// 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND; the process must also be
					// named exactly after this package.
					if (100 == appProcess.importance && packageName.equals(appProcess.processName)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public static String getAppName() {
		String appName = "11st";

		// Codes "04" and "03" select other names; any other code keeps the default.
		if (Conf.getUserType().equals("04")) {
			appName = "11stso";
		} else if (Conf.getUserType().equals("03")) {
			appName = "shockingdeal";
		}

		return appName;
	}
}
