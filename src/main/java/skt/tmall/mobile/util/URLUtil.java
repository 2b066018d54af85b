/*
 * Edits URL strings by plain text splicing, with no encoding of names or values. addParameter and
 * addParameters insert new pairs before any '#' fragment and pick '?' or '&' depending on whether
 * a '?' already comes before that fragment. addHybridParameters fills an ordered map of
 * app-identifying values from HBConfigManager and HBLayoutUtil and passes it to addParameters.
 * removeHybridParameters takes out pairs starting with those same six names and keeps every other
 * pair in its original order.
 */
package skt.tmall.mobile.util;

import android.content.Context;

import com.skplanet.renvadex.global.util.NameValue;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import skt.tmall.mobile.hybrid.util.HBLayoutUtil;
import skt.tmall.mobile.manager.HBConfigManager;

public class URLUtil {
	
	/**
	 * Splits the query on '&' and then '=', keeping only the first two pieces: "a=1&b&c=2=3" gives
	 * (a,1), (b,""), (c,2). A URI with no query gives an empty list.
	 */
	public static List<NameValue> getNameValuePair(URI uri) throws UnsupportedEncodingException {
		List<NameValue> params = new ArrayList<NameValue>();
        String param = uri.getQuery();
        if(param != null) {
            String[] pairs = param.split("&");

            for(String pair : pairs) {
                String[] nvpair = pair.split("=");
                String name = "";
                String value = "";
                if(nvpair.length > 0) {
                    name = nvpair[0];
                }
                if(nvpair.length > 1) {
                    value = nvpair[1];
                }
                params.add(new NameValue(name, value));
            }
        }
        return params;
	}
	
	/**
	 * Examples: "x/p#top" has no '?', so it uses '?' and becomes "x/p?k=v#top". "x/p?a=1" uses '&'
	 * and becomes "x/p?a=1&k=v". A '?' that appears only after the '#' belongs to the fragment, so
	 * '?' is still chosen.
	 */
	public static String addParameter(String URL, String key, String value) {
		int questionPos = URL.indexOf('?');
		int sharpPos = URL.indexOf('#');
		
		char seperator = (questionPos == -1 || (sharpPos != -1 && questionPos > sharpPos)) ? '?' : '&';
		String parameter = seperator + key + "=" + value;
		
		if(sharpPos == -1) {
			URL += parameter;
		}
		else {
			URL = URL.substring(0, sharpPos) + parameter + URL.substring(sharpPos);
		}
		return URL;
	}
	
	public static String addParameters(String URL, Map<String, String> parameters) {
		int questionPos = URL.indexOf('?');
		int sharpPos = URL.indexOf('#');
		
		char seperator = (questionPos == -1 || (sharpPos != -1 && questionPos > sharpPos)) ? '?' : '&';
		String parameter = "";
		
		if(parameters != null) {
			// The map's key-set order sets the order of the added pairs. A null or empty map
			// leaves parameter as "", so the URL comes back unchanged.
			String[] keys = parameters.keySet().toArray(new String[parameters.size()]);
			for(int i=0; i<keys.length; i++) {
				String key = keys[i];
				String value = parameters.get(key);
				
				// Only the first pair gets the chosen separator; the rest are joined with '&'.
				if(i == 0) {
					parameter += seperator + key + "=" + value;
				}
				else {
					parameter += "&" + key + "=" + value;
				}
			}
		}
		
		if(sharpPos == -1) {
			URL += parameter;
		}
		else {
			URL = URL.substring(0, sharpPos) + parameter + URL.substring(sharpPos);
		}
		
		return URL;
	}
	
	public static String addHybridParameters(Context context, String URL) {
		// URLs that already carry appType=gappmw, or that start with one fixed host prefix, are
		// returned untouched, so the parameters are not added twice.
		if(URL.contains("appType=gappmw") || URL.startsWith("http://global.shop.example")) {
			return URL;
		}
		HBConfigManager hbConfigManager = HBConfigManager.getInstance();
		
		// LinkedHashMap keeps insertion order, so the parameters appear in the URL in exactly this
		// order.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("appId", "11");
		parameters.put("appType", "gappmw");
		parameters.put("appVCA", String.valueOf(hbConfigManager.getVersionCode(context)));
		parameters.put("deviceID", hbConfigManager.getDeviceID(context));
		parameters.put("storeTypCd", "06"); // App Store 종류
		parameters.put("deviceType", (HBLayoutUtil.isTablet(context)==true ? "androidTablet" : "android"));
		
		return addParameters(URL, parameters);
	}
	
	/**
	 * Works only when a '?' comes before any '#'. For example, "p?appId=11&q=2#f" becomes
	 * "p?q=2#f", and "p?appId=11" becomes "p?" because the '?' is always written back.
	 */
	public static String removeHybridParameters(Context context, String URL) {
		int questionPos = URL.indexOf('?');
		int sharpPos = URL.indexOf('#');
		
		if(questionPos != -1 && (sharpPos == -1 || questionPos < sharpPos)) {
			String parameter = "";
			String afterSharp = "";
			if(sharpPos != -1) {
				parameter = URL.substring(questionPos+1, sharpPos);
				afterSharp = URL.substring(sharpPos);
			}
			else {
				parameter = URL.substring(questionPos+1);
			}
			
			String[] keyValuePairs = parameter.split("&");
			parameter = "";
			int addCount = 0;
			for(int i=0; i<keyValuePairs.length; i++) {
				String keyValuePair = keyValuePairs[i];
				// Matching is by prefix, so any pair whose text starts with one of these six names
				// is dropped.
				if(keyValuePair.startsWith("appId") 
					|| keyValuePair.startsWith("appType")
					|| keyValuePair.startsWith("appVCA")
					|| keyValuePair.startsWith("deviceID")
					|| keyValuePair.startsWith("storeTypCd")
					|| keyValuePair.startsWith("deviceType") ) {
					
				}
				else {
					// addCount places '&' only between kept pairs, so removed pairs leave no stray
					// separators.
					if(addCount > 0) {
						parameter += "&";
					}
					parameter += keyValuePair;
					addCount++;
				}
			}
			URL = URL.substring(0, questionPos) + "?" + parameter + afterSharp;
		}
		return URL;
	}

}
