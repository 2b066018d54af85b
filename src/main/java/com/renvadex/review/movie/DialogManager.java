/*
 * Builds and shows alert dialogs on the given activity: a yes/no question whose answers go to the
 * caller's listeners, and a notice whose OK button also closes the activity.
 */
package com.renvadex.review.movie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The recorder's message dialogs.
 */
public class DialogManager {

	public static void showYesNoDialog(Activity activity, int messageId, DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no, DialogInterface.OnCancelListener cancel, boolean cancelable) {
		// With cancelable false the back key and outside taps do not cancel the dialog, so the
		// cancel listener can only run when cancelable is true.
		new AlertDialog.Builder(activity)
				.setMessage(messageId)
				.setCancelable(cancelable)
				.setOnCancelListener(cancel)
				.setPositiveButton(android.R.string.yes, yes)
				.setNegativeButton(android.R.string.no, no)
				.show();
	}

	/**
	 * Tells the message and closes the activity once it is read.
	 */
	public static void showFinishDialog(final Activity activity, int messageId) {
		new AlertDialog.Builder(activity)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.show();
	}
}
