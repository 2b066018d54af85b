/*
 * Fetches version information from a server as JSON and, when the server's recent version is
 * higher than the installed one, shows an update dialog. checkUpdate takes a JSONObject such as
 * the one loadAppVersion returns. Its confirm button opens a store or download page and then ends
 * the app. The shared preference INT_UPDATE_POPUP_VERSION records the last version prompted for,
 * so a non-forced dialog appears once per recent version. Callers reach the class through
 * getInstance.
 */
package skt.tmall.mobile.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.preferences.Defines;

import org.json.JSONObject;

import skt.tmall.mobile.hybrid.util.HBProcessUtil;
import skt.tmall.mobile.network.HttpClientUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class UpdateManager {

	private static UpdateManager mUpdateManager = null;

	/**
	 * Creates the instance on the first call and returns that same one on later calls.
	 */
	public static UpdateManager getInstance() {
		if (mUpdateManager == null) {
			mUpdateManager = new UpdateManager();
		}
		return mUpdateManager;
	}

	/**
	 * Builds the version URL with the common parameters, requests it as UTF-8 text and parses the
	 * body; a body that is not a JSON object throws to the caller.
	 */
	public JSONObject loadAppVersion(Context context) throws Exception {
		String url = Defines.getURLWithCommonParameter("URL_APP_VERSION", context);
		String strJSON = HttpClientUtil.request(context, url, null, "UTF-8", true, false);
		return new JSONObject(strJSON);
	}

	/**
	 * RECENT VERSION이 CURRENT VERSION보다 높으면 업데이트 창을 표시한다.
	 * 
	 * @param context
	 * @return 업데이트창 유무
	 */
	public boolean checkUpdate(final Context context, JSONObject versionInfo, final OnClickLaterCallback onClickLaterCallback) {
		try {
			String type = versionInfo.optString("updateWy");
			String updateYn = versionInfo.optString("updateYn");
			// An absent or empty recentVersion gives nothing to compare against, so no dialog is
			// shown. A non-numeric value makes parseInt throw, which is caught below and also
			// returns false.
			if (StringUtils.isEmpty(versionInfo.optString("recentVersion"))) {
				return false;
			}
			int updateVersion = Integer.parseInt(versionInfo.optString("recentVersion"));
			String msg = versionInfo.optString("notice");

			// The type "none" or an updateYn of "N" suppresses the dialog before any version
			// comparison.
			if ("none".equals(type)) {
				return false;
			} 

			if("N".equals(updateYn)){
				return false;
			}
			
			// A forced update bypasses the remembered version and gets no Later button, so
			// confirming is the only way out of the dialog.
			boolean isForce = "force".equals(type);

			context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int thisVersion = Mobile11stApplication.version;

			// Example: installed 120, recent 121, stored 0 shows the dialog and stores 121; a
			// later call with recent 121 shows nothing unless forced.
			if (thisVersion < updateVersion) {
				int shown = UtilSharedPreferences.getInt(context, "INT_UPDATE_POPUP_VERSION", 0);
				
				if (shown < updateVersion || isForce) {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setIcon(R.drawable.ic_launcher);
					alert.setTitle(R.string.update_popup_title);
					alert.setMessage(msg);
					// Back cannot dismiss the dialog, so the user must press a button.
					alert.setCancelable(false);
					alert.setPositiveButton(R.string.update_popup_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							goStore(context);
							shutdown(context);
						}
					});
					if (!isForce) {
						alert.setNegativeButton(R.string.update_popup_later, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (onClickLaterCallback != null) {
									onClickLaterCallback.onClickLater();
								}
							}
						});
					}
					alert.show();

					// The version is stored once the dialog is shown, whichever button is pressed
					// later.
					UtilSharedPreferences.putInt(context, "INT_UPDATE_POPUP_VERSION", updateVersion);

					return true;
				}
			}
		}

		catch (Exception e) {
			// Any exception is logged and ends in false, as if no dialog had been shown.
			Trace.e("11st-UpdateManager", e);
		}

		return false;
	}

	public void goStore(Context context) {
		if ("06".equals("02")) {
			goPlayStore(context);
		} else {
			goAppDownloadPage(context);
		}
	}

	/**
	 * Uses the Play Store details page when the Play Store package is installed, otherwise the web
	 * download page. If no activity can handle the intent, it falls back to goAppDownloadPage.
	 */
	public void goPlayStore(Context context) {
		try {
			if (HBProcessUtil.isInstallApp(context, "com.android.vending")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.skplanet.renvadex.global"));
				context.startActivity(intent);
			} else {
				String url = "http://store.example/MW/Board/appDownload.tmall";
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			Trace.e("11st-UpdateManager", "Fail to goPlayStore.", e);
			try {
				goAppDownloadPage(context);
			} catch (Exception ex) {
				Trace.e("11st-UpdateManager", "Fail to goAppDownloadPage.", ex);
			}
		}
	}

	public void goAppDownloadPage(Context context) {
		try {
			String url = "http://store.example/MW/Board/appDownload.tmall";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Trace.e("11st-UpdateManager", "Fail to goAppDownloadPage.", e);
		}
	}

	/**
	 * 앱을 종료한다.
	 */
	protected synchronized void shutdown(Context context) {
		Trace.e("11st-UpdateManager", "shutdown()");
		if (context instanceof Activity) {
			((Activity) context).finish();
		}

		// Build.VERSION.SDK is the API level as a string. Below FROYO the package is restarted
		// through ActivityManager; otherwise the app kills its own process.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			ActivityManager actMng = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
			actMng.restartPackage(context.getPackageName());
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Called when the user picks Later on a non-forced dialog; the callback passed in may be null.
	 */
	public interface OnClickLaterCallback {
		public void onClickLater();
	}
}
