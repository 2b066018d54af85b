/*
 * Static helpers that check whether a package is installed by scanning the full
 * installed-application list, and that start or stop a service through an explicit intent for a
 * given class. The start and stop helpers log the result instead of throwing.
 */
package skt.tmall.mobile.hybrid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import skt.tmall.mobile.util.Trace;

/**
 * Static helpers for checking installed packages and starting and stopping services.
 */
public class HBProcessUtil {
	
	public static boolean isInstallApp(Context cnt, String packageName) {
		
		final PackageManager pm = cnt.getPackageManager();
		// Flag 0 asks for plain ApplicationInfo entries; the loop is a linear scan that stops at
		// the first exact, case-sensitive package name match.
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (int i = 0; i < packages.size(); i++) {
			if(packages.get(i).packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 서비스 중지시킨다.
	 * 
	 * @param activity
	 * @param serviceClass
	 */
	public static void stopSerivce(Activity activity, Class<?> serviceClass) {
		try {
			Intent serviceIntent = new Intent(activity, serviceClass);
			// stopService returns true only if a running service was stopped, so false here means
			// it was not running.
			if (activity.stopService(serviceIntent)) {
				Trace.d("Mall-HBProcessUtil", "stopService: " + serviceClass.getName() + " is stopped. activity: " + activity.toString());
			} else {
				Trace.d("Mall-HBProcessUtil", "stopService: " + serviceClass.getName() + " is not running. activity: " + activity.toString());
			}
		} catch (Exception e) {
			Trace.e("Mall-HBProcessUtil", "Fail to stopService: " + serviceClass.getName() + "  activity: " + activity.toString(), e);
		}
	}

	/**
	 * 서비스를 시작시킨다.
	 * 
	 * @param activity
	 * @param serviceClass
	 */
	public static void startSerivce(Activity activity, Class<?> serviceClass) {
		try {
			Intent serviceIntent = new Intent(activity, serviceClass);
			// startService returns the started component's name, or null when no matching service
			// is found; any exception thrown by the call is caught below and only logged.
			if (activity.startService(serviceIntent) != null) {
				Trace.d("Mall-HBProcessUtil", "startSerivce: " + serviceClass.getName() + " is started. activity: " + activity.toString());
			} else {
				Trace.d("Mall-HBProcessUtil", "startSerivce: " + serviceClass.getName() + " is not found. activity: " + activity.toString());
			}
		} catch (Exception e) {
			Trace.e("Mall-HBProcessUtil", "Fail to startSerivce: " + serviceClass.getName() + "  activity: " + activity.toString(), e);
		}
	}	

}
