/*
 * Picks a movie stream URL from a stream-type key. init must run first: it stores the Context and
 * sets HLS support for API 14 and above, except models listed in UN_SUPPORT_HLS_MODEL. Both
 * getProperUrl variants return null until then. The key is C1 on Wi-Fi, HQ on a fast connection
 * and MQ otherwise. HLS devices read the HLS source, others the RTSP one.
 */
package com.skplanet.renvadex.global.deals.moviepopup;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import skt.tmall.mobile.network.NetworkUtil;

public class VideoUtil {
	private static boolean supportHls = false;
	private static final String[] UN_SUPPORT_HLS_MODEL = {"IM-A800S"};
	private static Context context  = null;
	
	public static void init(Context contextp) {
		context = contextp;
		
		if(Build.VERSION.SDK_INT >= 14) {
			supportHls = true;
		}
		
		// The model check runs after the SDK check, so a listed model disables HLS even on a newer
		// SDK.
		for(int i = 0; i < UN_SUPPORT_HLS_MODEL.length; i++) {
			if(UN_SUPPORT_HLS_MODEL[i].equals(Build.MODEL)){
				supportHls = false;
			}
		}
	}
	
	public static String getProperUrl(MovieComponent mc) {
		String url = null;
		
		if(mc == null || context == null) return null;
		
		String type = "MQ";
		// Wi-Fi is checked first, so a fast Wi-Fi connection still gets C1 rather than HQ.
		if(NetworkUtil.isConnectedWifi(context)) {
			type = "C1";
		}
		else if(NetworkUtil.isConnectedFast(context)) {
			type = "HQ";
		}
		
		if(supportHls) {
			url = mc.getMovieUrlHls(type);
		}
		else{
			url = mc.getMovieUrlRtsp(type);
		}
		
		return url;
	}
	
	public static String getProperUrl(JSONObject jobj) {
		String url = null;
		if(jobj == null || context == null) return null;
		
		String type = "MQ";
		if(NetworkUtil.isConnectedWifi(context)) {
			type = "C1";
		}
		else if(NetworkUtil.isConnectedFast(context)) {
			type = "HQ";
		}
		
		if(supportHls) {
			JSONObject iMoveis = jobj.optJSONObject("iMovies");
			if(iMoveis != null) {
				// optString gives "" for a missing key, so null is returned only when the map
				// itself is absent.
				url = iMoveis.optString(type);
			}
		}
		else{
			JSONObject aMoveis = jobj.optJSONObject("aMovies");
			if(aMoveis != null) {
				url = aMoveis.optString(type);
			}
		}
		
		return url;
	}
}
