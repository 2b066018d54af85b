package skt.tmall.mobile.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
	/** The mobile network code of the SK Telecom carrier (MCC 450, MNC 05). */
	private static final String SKT_OPERATOR = "45005";

	private static NetworkInfo getInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnectedWifi(Context context) {
		NetworkInfo info = getInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Wi-Fi, or a mobile network of 3G speed or better.
	 */
	public static boolean isConnectedFast(Context context) {
		NetworkInfo info = getInfo(context);
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		String cls = getNetworkClass(info.getSubtype());
		return "3G".equals(cls) || "4G".equals(cls);
	}

	/**
	 * The SIM's operator is SK Telecom, whose subscribers watch video without data charges.
	 */
	public static boolean isSKT(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && SKT_OPERATOR.equals(tm.getSimOperator());
	}

	/**
	 * "WIFI", "2G", "3G", "4G" or "UNKNOWN" for the active network, "NONE" without one.
	 */
	public static String getNetworkClass(Context context) {
		NetworkInfo info = getInfo(context);
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return getNetworkClass(info.getSubtype());
		}
		return "UNKNOWN";
	}

	private static String getNetworkClass(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return "4G";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * The connection as performance logs name it: "WIFI", or the mobile class and the carrier,
	 * e.g. "4G SKTelecom".
	 */
	public static String getConnectedNetworkString(Context context) {
		String cls = getNetworkClass(context);
		if ("WIFI".equals(cls) || "NONE".equals(cls)) {
			return cls;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperatorName();
		return operator == null || operator.length() == 0 ? cls : cls + " " + operator;
	}
}
