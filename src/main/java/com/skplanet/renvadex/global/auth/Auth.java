/*
 * Holds the app context and login details read from WebView cookies for the domain from Defines.
 * init must run first: it sets the context that the A/B lookups, device id and debug toasts use.
 * isLogin loads the user cookie info lazily and guards most getters, and loginStatusChanged drops
 * it so the next isLogin reads it again. getCookiePatternUrl fills {{...}} placeholders in a
 * pattern URL from cookie values, gender and age groups and A/B buckets, and falls back to the
 * plain URL if any placeholder remains. The XSITE and TMALL_STATIC values are cached separately
 * with their own resets, while getTTCookieValue and getMTCookieValue read cookies again on every
 * call.
 */
package com.skplanet.renvadex.global.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.skplanet.renvadex.global.global.util.CookieReader;
import com.skplanet.renvadex.global.global.util.Md5;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;

import java.util.Map;

import skt.tmall.mobile.manager.HBConfigManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class Auth {

	public static Activity activity;
	private static Auth instance = new Auth();

	Context context;
	Application application;
	String deviceId;

	private Map<String, String> packageInfoMap = null;

	/**
	 * Member number parsed in isLogin, 0 when there is none.
	 */
	long intMemNo = 0;

	String cachedXsite = null;

	private boolean onesLaunched = false;

	CookieReader.CookieUserInfo userCookie = null;
	
	String TMALL_STATIC = null;
	
	public static Auth getInstance( ) {
		return instance;
	}
	
	public Context getContext() {
		return context;
	}

	public void init(Context context, Application application) {
		this.context = context;
		this.application = application;
		try {
			CookieSyncManager.createInstance(context);
		} catch (Exception e) {
			Trace.e("Auth", e);
		}
	}

	
	/**
	 * Returns url unchanged when the pattern is null or empty, when the cookie info has not yet
	 * been loaded by isLogin, or when any step throws.
	 */
	public String getCookiePatternUrl(String url, String pattern_url) {
		try {
			if (pattern_url != null && !"".equals(pattern_url) && userCookie != null) {
				// Every TT key is substituted first, so a GND value of "20" turns {{GND}} into
				// "20".
				Object[] keys = userCookie.ttKeyValue.keySet().toArray();
				for(Object key : keys) {
					String strKey = (String)key;
					pattern_url = pattern_url.replace("{{" + strKey + "}}", userCookie.ttKeyValue.get(key));
				}
				
				if(pattern_url.contains("{{RANK_GND}}")) {
					String gnd = userCookie.ttKeyValue.get("GND");
					
					// "10" maps to MAN, "20" to FEMALE, and anything else, including a missing
					// value, to ALL.
					if ("10".equals(gnd)) {
						pattern_url = pattern_url.replace("{{RANK_GND}}", "MAN");
					} else if ("20".equals(gnd)) {
						pattern_url = pattern_url.replace("{{RANK_GND}}", "FEMALE");
					} else {
						pattern_url = pattern_url.replace("{{RANK_GND}}", "ALL");
					}
				}
				
				if (pattern_url.contains("{{GND_HOD}}")) {
					String gnd = userCookie.ttKeyValue.get("GND");
					int age = userCookie.age;
					// GND "20" with age 35 gives "20_30"; GND "10" gives "10" at any age; any
					// other GND gives "20_20".
					if ("10".equals(gnd)) {
						pattern_url = pattern_url.replace("{{GND_HOD}}", "10");
					} else if ("20".equals(gnd)) {
						if (age < 30) {
							pattern_url = pattern_url.replace("{{GND_HOD}}", "20_20");
						} else if (30 <= age && age < 40) {
							pattern_url = pattern_url.replace("{{GND_HOD}}", "20_30");
						} else if (age >= 40) {
							pattern_url = pattern_url.replace("{{GND_HOD}}", "20_40");
						}
					} else {
						pattern_url = pattern_url.replace("{{GND_HOD}}", "20_20");
					}
				}
				
				if (pattern_url.contains("{{FASHION_GND_HOD}}")) {
					String gnd = userCookie.ttKeyValue.get("GND");
					int age = userCookie.age;
					
					// Age bands are under 20, under 30, under 40, and 40 or more; GND "10" with
					// age 25 gives "10_20", and an unknown GND gives "20_ALL".
					if ("10".equals(gnd)) {
						if( age < 20 ) {
							pattern_url = pattern_url.replace("{{FASHION_GND_HOD}}", "10_10");
						} else if(age < 30) {
							pattern_url = pattern_url.replace("{{FASHION_GND_HOD}}", "10_20");
						} else if(age < 40) {
							pattern_url = pattern_url.replace("{{FASHION_GND_HOD}}", "10_30");
						} else {
							pattern_url = pattern_url.replace("{{FASHION_GND_HOD}}", "10_40");
						}
					} else if ("20".equals(gnd)) {
						if( age < 20 ) {
							pattern_url = pattern_url.replace("{{FASHION_GND_HOD}}", "20_10");
						} else if(age < 30) {
							pattern_url = pattern_url.replace("{{FASHION_GND_HOD}}", "20_20");
						} else if(age < 40) {
							pattern_url = pattern_url.replace("{{FASHION_GND_HOD}}", "20_30");
						} else {
							pattern_url = pattern_url.replace("{{FASHION_GND_HOD}}", "20_40");
						}
					} else {
						pattern_url = pattern_url.replace("{{FASHION_GND_HOD}}", "20_ALL");
					}
				}
				
				if (pattern_url.contains("{{TYP}}")) {
					// The bucket is looked up with 90; a result of 2 selects B and any other
					// result selects A, and the 75, 50 and 25 blocks below follow the same rule.
					if(DeviceIdUtilRenvadex.getAB(context, 90) == 2) {
						pattern_url = pattern_url.replace("{{TYP}}", "B");
					} else {
						pattern_url = pattern_url.replace("{{TYP}}", "A");
					}
				}
				
				if (pattern_url.contains("{{TYP_75}}")) {

					if(DeviceIdUtilRenvadex.getAB(context, 75) == 2) {
						pattern_url = pattern_url.replace("{{TYP_75}}", "B");
						if(Trace.isDebug) {
							Toast.makeText(context, "B type", Toast.LENGTH_LONG).show();
						}
					} else {
						pattern_url = pattern_url.replace("{{TYP_75}}", "A");
						if(Trace.isDebug) {
							Toast.makeText(context, "A type", Toast.LENGTH_LONG).show();
						}
					}
				}
				
				if (pattern_url.contains("{{TYP_50}}")) {

					if(DeviceIdUtilRenvadex.getAB(context, 50) == 2) {
						pattern_url = pattern_url.replace("{{TYP_50}}", "B");
						if(Trace.isDebug) {
							Toast.makeText(context, "B type", Toast.LENGTH_LONG).show();
						}
					} else {
						pattern_url = pattern_url.replace("{{TYP_50}}", "A");
						if(Trace.isDebug) {
							Toast.makeText(context, "A type", Toast.LENGTH_LONG).show();
						}
					}
				}
				
				if (pattern_url.contains("{{TYP_25}}")) {

					if(DeviceIdUtilRenvadex.getAB(context, 25) == 2) {
						pattern_url = pattern_url.replace("{{TYP_25}}", "B");
						if(Trace.isDebug) {
							Toast.makeText(context, "B type", Toast.LENGTH_LONG).show();
						}
					} else {
						pattern_url = pattern_url.replace("{{TYP_25}}", "A");
						if(Trace.isDebug) {
							Toast.makeText(context, "A type", Toast.LENGTH_LONG).show();
						}
					}
				}
				
				if (pattern_url.contains("{{DIGITAL_HOTPICK_AB}}")) {
					pattern_url = pattern_url.replace("{{DIGITAL_HOTPICK_AB}}", "_DIGITAL_HOTPICK_AB_");
				}
				
				// Any "{{" left over, such as an unknown key, discards the whole pattern and
				// returns the original url.
				if (pattern_url.contains("{{")) {
					pattern_url = url;
					if(Trace.isDebug) {
						Toast.makeText(context, "pattern_url 변환 실패, appUrl사용\n" + url, Toast.LENGTH_LONG).show();
					}
				}
				url = pattern_url;
			}
		} catch(Exception e) {
			Trace.e(e);
		}
		return url;
	}

	public String getMemberNo() {
		return isLogin() ? userCookie.memberNo : null;
	}
	
	public String getMemberNoEnc() {
		return isLogin() ? userCookie.memberNoEnc : null;
	}
	
	public String getSex() {
		// A logged-in user with no sex value counts as "M".
		return isLogin() ? (userCookie.sex == null ? "M" : userCookie.sex) : null;
	}

	public String getXSITE() {
		// A missing cookie is cached as "", so the cookie is not read again until
		// resetCachedXSITE.
		if (cachedXsite == null) {
			cachedXsite = getCookieValue("XSITE");
		}
		if (cachedXsite == null) {
			cachedXsite = "";
		}
		return cachedXsite;
	}

	public void resetCachedXSITE() {
		cachedXsite = null;
	}

	public int getAgeNormal10() {
		int age = getAge();
		// Integer division rounds down, so 37 gives 30; a logged-out user gives 0.
		return (age / 10) * 10;
	}

	public int getAge() {
		// A logged-in age of 0 is reported as 35.
		return isLogin() ? (userCookie.age == 0 ? 35 : userCookie.age) : 0;
	}

	public String getPcid() {
		// Called only to load userCookie before it is read.
		isLogin();
		return userCookie.pcid;
	}
	
	public String getPcidMd5ForMab() {
		isLogin();
		// The hash is worked out once and stored in the loaded cookie info, so it lasts until
		// loginStatusChanged.
		if(userCookie.pcidMd5ForMab == null) {
			userCookie.pcidMd5ForMab = Md5.md5forMab(userCookie.pcid);
		}
		return userCookie.pcidMd5ForMab;
	}

	public void resetAuth19() {
		TMALL_STATIC = null;
	}
	
	public boolean isAuth19() {
		// A missing cookie leaves the cache null, so it is read again on the next call; only "Y"
		// counts as true.
		if(TMALL_STATIC == null) {
			TMALL_STATIC = getCookieValue("TMALL_STATIC");
		}
		return "Y".equals(TMALL_STATIC);
	}

	public String getCookieValue(String key) {

		String cookies = CookieManager.getInstance().getCookie(Defines.getDomain());
		if (cookies == null) {
			return null;
		}
		// Pairs are split on ";" and trimmed, and the first that starts with "key=" wins, so a key
		// of "XSITE" skips "XSITE2=..."; for "TMALL_STATIC=Y" the value is "Y".
		String[] kvs = cookies.split(";");
		String r = null;
		for (String kv : kvs) {
			if (kv.trim().startsWith(key + "=")) {
				r = kv.trim().replace(key + "=", "");
				break;
			}
		}
		return r;
	}

	
	public boolean isLogin() {
		if (userCookie == null) {
			userCookie = new CookieReader.CookieUserInfo();
			userCookie = CookieReader.getUserInfoFromCookie(Defines.getDomain());
			
			HBConfigManager configManager = HBConfigManager.getInstance();
			// The device id is stored as a side effect of the first load.
			this.deviceId = configManager.getDeviceID(context);
			
			try {
				// If parsing fails, the error is logged and intMemNo keeps its previous value.
				if (userCookie.memberNo == null) {
					intMemNo = 0;
				} else {
					intMemNo = Integer.parseInt(userCookie.memberNo);
				}
			} catch (Exception e) {
				Trace.e(e);
			}
		}
		// Logged in means the cookie has a member number.
		return userCookie.memberNo != null;
	}

	public void loginStatusChanged() {
		// Drops only the user cookie info; the cached XSITE and TMALL_STATIC values stay until
		// their own resets.
		userCookie = null;
	}
	
	public String getTTCookieValue(String key, String defaultValue) {
		try {
			// Reads the cookie afresh with no caching; a missing or empty value returns
			// defaultValue.
			CookieReader.CookieUserInfo cookieUserInfo = CookieReader.getUserInfoFromCookie(Defines.getDomain());
			String result = cookieUserInfo == null ? null : cookieUserInfo.ttKeyValue.get(key);
			return StringUtils.isNotEmpty(result) ? result : defaultValue;
		} catch (Exception e) {
			Trace.e(e);
		}
		return defaultValue;
	}
	
	public String getMTCookieValue(String key, String defaultValue) {
		try {
			CookieReader.CookieUserInfo cookieUserInfo = CookieReader.getUserInfoFromCookie(Defines.getDomain());
			String result = cookieUserInfo == null ? null : cookieUserInfo.mtKeyValue.get(key);
			return StringUtils.isNotEmpty(result) ? result : defaultValue;
		} catch (Exception e) {
			Trace.e(e);
		}
		return defaultValue;
	}
	
	public String getGaBgc() {
		// Returns "" when logged out.
		return isLogin() ? userCookie.ttKeyValue.get("GA_BGC") : "";
	}

	public String getGaBed() {
		return isLogin() ? userCookie.ttKeyValue.get("GA_BED") : "";
	}
	
	public String getGaRod() {
		return isLogin() ? userCookie.ttKeyValue.get("GA_ROD") : "";
	}
	
}
