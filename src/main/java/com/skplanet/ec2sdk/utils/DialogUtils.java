/*
 * Shows short toasts and modal dialogs: a one-button popup, an in-app permission explanation
 * dialog, and a system alert that sends the user to the app's settings screen. The toast overloads
 * fall back to Conf.getMainContext() when no context is passed, and all of them end in
 * showToast(Context, String). The permission dialog builds its title and body from getAppName and
 * getPermissionString. It stores accepted permissions in preferences under keys taken from
 * PermissionsManager and reports the user's choice through PermissionCallback.
 */
package com.skplanet.ec2sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.PermissionDialog;
import com.skplanet.ec2sdk.manager.permission.PermissionsManager;

import java.util.ArrayList;
import java.util.Map;

public class DialogUtils {

	public static void showToast(Context context, int strResID) {
		if (context != null) {
			showToast(context, context.getString(strResID));
		}
	}

	public static void showToast(int strResID) {
		Context context = Conf.getMainContext();
		showToast(context, context.getString(strResID));
	}

	public static void showToast(String text) {
		showToast(Conf.getMainContext(), text);
	}

	public static void showToast(Context context, String text) {
		// A null text or context makes the call do nothing, so callers can pass values they have
		// not checked.
		if (text == null || context == null) {
			return;
		}
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

		toast.setText(text);
		toast.show();
	}

	public interface PermissionCallback {
		void onGranted();

		void onDenied();
	}

	/**
	 * Storage read and write both resolve to the same storage text; any permission not listed here
	 * yields nothing, so it adds no text to the dialog message.
	 */
	private static String getPermissionString(Activity activity, String permission) {
		if (activity == null) {
			return "";
		}
		String text;
		switch (permission) {
			case Manifest.permission.WRITE_EXTERNAL_STORAGE:
			case Manifest.permission.READ_EXTERNAL_STORAGE:
				text = activity.getString(R.string.tp_permission_storage);
				break;
			case Manifest.permission.CAMERA:
				text = activity.getString(R.string.tp_camera);
				break;
			default:
				text = "";
		}

		return text;
	}

	private static String getAppName(Activity activity) {
		if (activity == null) {
			return "";
		}
		String text = activity.getString(R.string.tp_app_name_11st);
		String userType = Conf.getUserType();

		// The 11st name is the default and is replaced only for user types "04" and "03".
		switch (userType) {
			case "04":
				text = activity.getString(R.string.tp_app_name_seller_office);
				break;
			case "03":
				text = activity.getString(R.string.tp_app_name_shockingdeal);
				break;
		}

		return text;
	}

	public static void showPopupDialog(String text, FragmentManager fm) {
		// Passes no listener, but the wrapper in the other overload still dismisses the popup when
		// it is clicked.
		showPopupDialog(text, fm, null);
	}

	public static void showPopupDialog(String text, FragmentManager fm, final DialogWindow.OnDialogClickListener listener) {
		ArrayList<String> contents = new ArrayList<>();
		contents.add(text);

		final DialogWindow dlg = DialogWindow.newInstance(-1, contents, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
		dlg.show(fm, "alert");
		// The wrapper first forwards the click to the caller's listener and then always dismisses,
		// so a caller's listener never has to close the popup itself.
		dlg.setOnDialogClickListener(new DialogWindow.OnDialogClickListener()
		{
			@Override
			public void onClicked(DialogWindow.E_CLICK_EVENT eClickEvent, DialogWindow.E_CHECK_STATE eCheckState)
			{

				if (listener != null) {
					listener.onClicked(eClickEvent, eCheckState);
				}
				dlg.dismiss();
			}
		});
	}

	public static void showPermissionRationalDlgLessThanM(final Activity activity, final String[] permissions, final PermissionCallback callback) {
		if(activity == null){
			return;
		}
		String title = String.format(activity.getString(R.string.tp_permission_title), getAppName(activity));
		String message = "";

		// The contains check keeps repeated text out, so asking for both storage permissions puts
		// the storage text in the message only once.
		for (String permission : permissions) {
			String permissionString = getPermissionString(activity, permission);
			if (!message.contains(permissionString)) {
				message += permissionString;
			}
		}

		String subMessage = String.format(activity.getString(R.string.tp_permission_sub_message), getAppName(activity));
		// Seller users get a different sub-message resource, still formatted with the app name.
		if (Conf.isSeller()) {
			subMessage = String.format(activity.getString(R.string.tp_permission_sub_message_seller), getAppName(activity));
		}
		final PermissionDialog dialog = PermissionDialog.newInstance(title, message, subMessage);
		dialog.setPermissionClickListener(new PermissionDialog.OnPermissionClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.ok:
						// Accepting writes true under the preference key of each requested
						// permission; a permission with no entry in PermissionsManager's map is
						// skipped.
						PrefUtils prefUtils = new PrefUtils(activity.getApplicationContext(), Conf.getPrefName());
						Map<String, String> mPermissionMap = PermissionsManager.getInstance(activity).getPermissionMap();
						for (String permission : permissions) {
							String permisionPrefKey = mPermissionMap.get(permission);
							if (null != permisionPrefKey) {
								prefUtils.setValue(permisionPrefKey, true);
							}
						}
						if (callback != null) {
							callback.onGranted();
						}
						dialog.dismiss();
						break;
					// Any view other than the ok button counts as a refusal; with no callback, the
					// activity itself is finished.
					default:
						dialog.dismiss();
						if (callback == null) {
							activity.finish();
						} else {
							callback.onDenied();
						}
						break;
				}
			}
		});
		// The activity must be a FragmentActivity, or this cast throws ClassCastException.
		dialog.show(((FragmentActivity)activity).getSupportFragmentManager(), "permission");
	}

	public static void showPermissionRationalDlg(final Activity activity, final boolean isFinish) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle("");
		alert.setPositiveButton(R.string.tp_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent();
				i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// The package: URI makes the settings intent open the details screen of this app
				// rather than a general list.
				i.setData(Uri.parse("package:" + activity.getApplication().getPackageName()));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
				dialog.dismiss();
				if (isFinish) {
					activity.finish();
				}
			}
		});

		alert.setNegativeButton(R.string.tp_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (isFinish) {
					activity.finish();
				}
			}
		});
		alert.setMessage(R.string.tp_permission_text);
		// Not cancelable, so the alert can only be closed through one of the two buttons, and each
		// of them applies the isFinish rule.
		alert.setCancelable(false);

		alert.show();
	}
}
