/*
 * Wraps CustomDialog with constructors that preset an icon and title and make the dialog not
 * cancelable, then forwards each setter to it. show checks the activity before showing.
 * CustomDialog reads its stored values only when it is created, so every setter here must run
 * before show.
 */
package skt.tmall.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import com.skplanet.renvadex.global.R;

public class AlertUtil {
	CustomDialog mBuilder;

	public AlertUtil(Context context, int messageId) {
		mBuilder = new CustomDialog(context);
		mBuilder.setCancelable(false);
		mBuilder.setIcon(R.drawable.alert_icon);
		mBuilder.setTitle(R.string.alert_title);
		mBuilder.setMessage(messageId);
	}
	
	/**
	 * The icon is set only when hasIcon is true; otherwise this matches the first constructor.
	 */
	public AlertUtil(Context context, int messageId, boolean hasIcon) {
		mBuilder = new CustomDialog(context);
		mBuilder.setCancelable(false);
		if(hasIcon == true) mBuilder.setIcon(R.drawable.alert_icon);
		mBuilder.setTitle(R.string.alert_title);
		mBuilder.setMessage(messageId);
	}

	public AlertUtil(Context context, String message) {
		mBuilder = new CustomDialog(context);
		mBuilder.setCancelable(false);
		mBuilder.setIcon(R.drawable.alert_icon);
		mBuilder.setTitle(R.string.alert_title);
		mBuilder.setMessage(message);
		// Only this constructor installs an OK listener. The empty body is enough because
		// CustomDialog dismisses after calling it. The other constructors set no OK listener, so
		// CustomDialog falls back to an OK button that only dismisses.
		setPositiveButton(context.getString(R.string.common_dialog_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
	}

	/**
	 * The title is used as given; a null or empty title hides the title row in CustomDialog.
	 */
	public AlertUtil(Context context, String title, String message) {
		mBuilder = new CustomDialog(context);
		mBuilder.setCancelable(false);
		mBuilder.setIcon(R.drawable.alert_icon);		
		mBuilder.setTitle(title);
		mBuilder.setMessage(message);
	}
	
	public void setCancelable(boolean flag){
		mBuilder.setCancelable(flag);
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener listner){
		mBuilder.setOnCancelListener(listner);
	}
	
	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(textId, listener);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(text, listener);
	}
	
	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(textId, listener);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(text, listener);
	}

	/**
	 * Installs a listener that only dismisses. CustomDialog shows the cancel button only when a
	 * positive listener is also set.
	 */
	public void setNegativeButton(int textId) {
		mBuilder.setNegativeButton(textId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public void setNegativeButton(String text) {
		mBuilder.setNegativeButton(text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}

	public void setMessageGravity(int gravity) {
		mBuilder.setMessageGravity(gravity);
	}

	public void setTitle(String text) {
		mBuilder.setTitle(text);
	}

	public void setSubMessage(int textId) {
		mBuilder.setSubMessage(textId);
	}

	public void setSubMessage(String text) {
		mBuilder.setSubMessage(text);
	}

	public void setSubMessageGravity(int gravity) {
		mBuilder.setSubMessageGravity(gravity);
	}

	public void setButtonWeight(int cancelBtnWeight, int okBtnWeight) {
		mBuilder.setButtonWeight(cancelBtnWeight, okBtnWeight);
	}
	
	public void setOkButtonBold(boolean isBold) {
		mBuilder.setOkButtonBold(isBold);
	}

	/**
	 * The activity is only checked, not used to build the dialog. A null or finishing activity
	 * skips the show, and a BadTokenException, raised when the window can no longer host the
	 * dialog, is logged instead of thrown.
	 */
	public void show(Activity activity) {
		if (activity == null) {
			Trace.e("11st-AlertUtil", "Fail to show alert. Activity is null.");
			return;
		}
		
		if (activity.isFinishing()) {
			Trace.e("11st-AlertUtil", "Fail to show alert. Activity is finishing." + activity.toString());
			return;
		}
		
		try {
			mBuilder.show();
		} catch (WindowManager.BadTokenException e) {
			Trace.e(e);
		}
	}
}
