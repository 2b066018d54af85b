package com.renvadex.easylogin;

import android.content.Context;
import android.net.Uri;

public class EasyLoginUtil {
	/**
	 * Appends the device ID as tud to the listed login URLs unless tud is already present. Any
	 * failure returns the URL unchanged.
	 */
	public static String getLoginParam(String url, Context context){
		String tud = "";
		try {
			Uri uri = Uri.parse(url);
			if((url.contains("m.shop.example/MW/Login/login.tmall") ||
					url.contains("m.shop.example/MW/App/appLogin.tmall") ||
					url.contains("m.shop.example/MW/Login/dealAuth.tmall"))
					&& (uri.getQueryParameter("tud") == null)){
				tud = DeviceIdUtil.getNewDeviceId(context);
				
				String concatSymbol = "?";
				// Use & when the URL already has a query.
				if(url.contains("?")){
					concatSymbol = "&";
				}
				url += concatSymbol + "tud=" + tud;
			}
		}
		catch (Exception e){}
		return url;
	}
}
