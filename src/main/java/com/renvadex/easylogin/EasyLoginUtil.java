/*
 * Appends a tud device-id query parameter to shop login URLs that do not yet have one, and returns
 * other URLs unchanged.
 */
package com.renvadex.easylogin;

import android.content.Context;
import android.net.Uri;

public class EasyLoginUtil {
	public static String getLoginParam(String url, Context context){
		String tud = "";
		try {
			Uri uri = Uri.parse(url);
			String path = uri.getPath();
			// Lower-casing makes the host match case-insensitive, and a URL with no host becomes
			// "".
			String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
			// The shop's host or one under it, such as global.m.shop.example.
			if(("m.shop.example".equals(host) || host.endsWith(".m.shop.example")) &&
					("/MW/Login/login.tmall".equals(path) ||
					"/MW/App/appLogin.tmall".equals(path) ||
					"/MW/Login/dealAuth.tmall".equals(path))
					&& (uri.getQueryParameter("tud") == null)){
				tud = DeviceIdUtil.getNewDeviceId(context);
				
				String concatSymbol = "?";
				// Picks the joiner from the URL text. For example, ".../login.tmall?a=1" becomes
				// ".../login.tmall?a=1&tud=<id>".
				if(url.contains("?")){
					concatSymbol = "&";
				}
				url += concatSymbol + "tud=" + tud;
			}
		}
		catch (Exception e){}
		// Any exception leaves url exactly as it was passed in, because url is only changed in the
		// last step.
		return url;
	}
}
