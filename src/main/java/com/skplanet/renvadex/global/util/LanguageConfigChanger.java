package com.skplanet.renvadex.global.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.webkit.CookieManager;

import com.skplanet.renvadex.global.preferences.Defines;

import java.util.Locale;

/**
 * Sets the app's locale to the language the user chose on the web, which the shop keeps in the
 * GLOBAL_CHARSET cookie ("en" English, "zh" Chinese; English when there is none).
 */
public class LanguageConfigChanger {
	private static final String COOKIE_LANGUAGE = "GLOBAL_CHARSET";

	private static Locale current = Locale.ENGLISH;

	public static boolean isEnglish() {
		return Locale.ENGLISH.getLanguage().equals(current.getLanguage());
	}

	private static Locale localeFromCookie() {
		String value = null;
		String cookies = CookieManager.getInstance().getCookie(Defines.getDomain());
		if (cookies != null) {
			for (String kv : cookies.split(";")) {
				kv = kv.trim();
				if (kv.startsWith(COOKIE_LANGUAGE + "=")) {
					value = kv.substring(COOKIE_LANGUAGE.length() + 1);
				}
			}
		}
		return "zh".equals(value) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
	}

	/**
	 * Returns whether the locale changed.
	 */
	public static boolean updateAppLocaleByCookie(Resources resources) {
		Locale locale = localeFromCookie();
		current = locale;
		Configuration config = resources.getConfiguration();
		if (locale.equals(config.locale)) {
			return false;
		}
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		return true;
	}

	public static void updateAppLocaleByCookie(Context context) {
		updateAppLocaleByCookie(context, false);
	}

	/**
	 * With recreate, an activity whose locale changed is built again in the new language.
	 */
	public static void updateAppLocaleByCookie(Context context, boolean recreate) {
		boolean changed = updateAppLocaleByCookie(context.getResources());
		if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
			updateAppLocaleByCookie(context.getApplicationContext().getResources());
		}
		if (changed && recreate && context instanceof Activity) {
			((Activity) context).recreate();
		}
	}
}
