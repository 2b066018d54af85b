/*
 * Small helpers for the SDK's HTTP use: building a cookie store from a raw cookie string,
 * Base64-encoding text for URLs, and checking URL shape. getCookieStore keeps cookies in a
 * PersistentCookieStore bound to Conf's main context. isBClassHost inspects only a numeric first
 * host label and always answers false in stage state.
 */
package com.skplanet.ec2sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.loopj.android.http.PersistentCookieStore;
import com.skplanet.ec2sdk.Conf;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.impl.cookie.BasicClientCookie;

public class HttpUtils {

	/**
	 * Every cookie gets the given domain; if a NoSuchMethodError is raised while the cookie
	 * classes are used, null is returned instead of a partly filled store.
	 */
	public static PersistentCookieStore getCookieStore(String cookie, String domain) {
		PersistentCookieStore cookieStore = null;
		// cookie must be non-null. Pairs split on ";" are trimmed, so "a=1; b=2" yields
		// the names "a" and "b". Each pair splits on its first "=" only, so a value may
		// contain "=".
		String cookieStrings[] = cookie.split(";");
		try {
			cookieStore = new PersistentCookieStore(Conf.getMainContext());
			for (int i = 0; i < cookieStrings.length; i++) {
				String cookieStr[] = cookieStrings[i].trim().split("=", 2);

				BasicClientCookie tmpCookie;
				if (cookieStr.length == 2) {
					tmpCookie = new BasicClientCookie(cookieStr[0], cookieStr[1]);
				} else {
					// A piece with no "=" becomes a cookie with a null value, and an empty piece,
					// as in "a;;b", gives an empty name.
					tmpCookie = new BasicClientCookie(cookieStr[0], null);
				}
				tmpCookie.setDomain(domain);

				cookieStore.addCookie(tmpCookie);
			}
		} catch (NoSuchMethodError e) {
			return null;
		}
		return cookieStore;
	}
	
	/**
	 * Encodes str as EUC-KR bytes, then Base64 without line breaks, then URL-encodes it so "+",
	 * "/" and "=" become %2B, %2F and %3D. A null or empty str returns an empty string, and an
	 * unsupported charset leaves the bytes empty, which also encodes to empty.
	 */
	public static String getBase64Encode(String str){
		String retStr = "";
		if(true == TextUtils.isEmpty(str)){
			return retStr;
		}
		
		byte[] encryptMessageByte = new byte[0];
		try {
			encryptMessageByte=str.getBytes("euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		retStr = URLEncoder.encode(Base64.encodeToString(encryptMessageByte,Base64.NO_WRAP));
		
		return retStr;
	}
	
	public static Boolean isUrlType(String strUrl){
		if(true == TextUtils.isEmpty(strUrl)){
			return false;
		}
		
		return strUrl.indexOf("http") == 0;
	}
	
	public static Boolean isBClassHost(String strUrl){
		if(Conf.isStageState()){
			return false;
		}
		
		if(TextUtils.isEmpty(strUrl) || !strUrl.contains(".")){
			return false;
		}
		
		try {
			URI urilInfo = new URI(strUrl);
			String strHost = urilInfo.getHost();
			String strFirstId;
			if(TextUtils.isEmpty(strHost)){
				return false;
			}

			int dotIndex = strHost.indexOf(".");
			if(dotIndex < 0){
				return false;
			}
			strFirstId = strHost.substring( 0, dotIndex );
            if(TextUtils.isDigitsOnly(strFirstId) == false){
                return false;
            }
            
            int nFirstId = Integer.parseInt(strFirstId);
			
			if(nFirstId >= 128 && nFirstId <= 191){// first octet range of class B addresses
				return true;
			}
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} 

		return false;
	}

}
