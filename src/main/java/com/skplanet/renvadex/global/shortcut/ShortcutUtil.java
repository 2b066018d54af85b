/*
 * Turns a URL-encoded JSON action holding a title and a url into a home screen shortcut. On
 * Android O and later it asks ShortcutManager to pin the shortcut; on earlier versions it sends
 * the launcher's install broadcast. Any failure is logged and no shortcut is made.
 */
package com.skplanet.renvadex.global.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.json.JSONObject;

import java.net.URLDecoder;

import skt.tmall.mobile.util.Trace;

/**
 * Home screen shortcut to a page of the shop (app://createshortcut/{"title":...,"url":...}); the
 * shortcut opens Intro with the page's URL as its data, as a link from outside does.
 */
public class ShortcutUtil {

	public static void ShortcutIcon(String action, Activity activity) {
		try {
			// The action is URL-decoded before it is parsed. Bad JSON or a missing url throws, and
			// the exception is caught below.
			JSONObject json = new JSONObject(URLDecoder.decode(action, "utf-8"));
			String url = json.getString("url");
			// The title falls back to the app name when the JSON has none.
			String title = json.optString("title", activity.getString(R.string.app_name));

			// An explicit intent to Intro with ACTION_VIEW and the page URL as its data.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, Intro.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The URL also serves as the shortcut id, so pinning the same URL again uses the
				// same id.
				ShortcutInfo shortcut = new ShortcutInfo.Builder(activity, url)
						.setShortLabel(title)
						.setIcon(Icon.createWithResource(activity, R.drawable.ic_launcher))
						.setIntent(intent)
						.build();
				// The launcher shows its own prompt to confirm; the null callback means the app is
				// not told when the shortcut is pinned.
				activity.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
			} else {
				// Before O there is no pinning API, so the legacy INSTALL_SHORTCUT broadcast goes
				// to any launcher that accepts it.
				Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
				install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
				install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
				activity.sendBroadcast(install);
			}
		} catch (Exception e) {
			Trace.e("ShortcutUtil", e);
		}
	}
}
