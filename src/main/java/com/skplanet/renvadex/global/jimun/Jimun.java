/*
 * Lazily created singleton that owns one payment plugin instance, built in its constructor. It
 * routes the plugin's runtime permission requests through the main activity. When a permission is
 * denied, it shows an alert with a fixed message.
 */
package com.skplanet.renvadex.global.jimun;

import android.content.DialogInterface;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.payment.elevenpay.ElevenPayPlugin;

import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class Jimun {
	static Jimun instance = null;
	boolean isAcceptingFingerPrint = false;
	
	public static Jimun getInstance() {
		
		// Creates the instance on the first call and returns the same one on every later call.
		if(instance == null)
			instance = new Jimun();
		return instance;
	}
	
	public boolean isAcceptingFingerPrint() {
		return isAcceptingFingerPrint;
	}
	
	ElevenPayPlugin elevenPayPlugin = null;
	public ElevenPayPlugin getElevenPayPlugin(){
		return elevenPayPlugin;
	}
	
	public ElevenPayPlugin getElevenPayPlugin(String url){
		return elevenPayPlugin;
	}
	
	public Jimun() {
		elevenPayPlugin = ElevenPayPlugin.newInstance();

		// The listener's return value tells the plugin whether a permission popup is now pending.
		elevenPayPlugin.setOnRequestPermissionListener(new ElevenPayPlugin.OnRequestPermissionListener() {
			@Override
			public boolean onRequestPermission(String permission) {
				boolean isPendingPopup = false;

				try {
					// Phone-state and SMS permissions are not requested here; they return false
					// right away.
					if("android.permission.READ_PHONE_STATE".equals(permission) || "android.permission.RECEIVE_SMS".equals(permission)) {
						isPendingPopup = false;
					}
					else {
						isPendingPopup = Intro.instance.requestPermissionsAndCallback(new String[]{permission}, new Intro.RequestPermissionCallback() {
							@Override
							public void onRequestPermisstion(boolean isOk) {
								// On denial, shows an alert whose OK and Cancel buttons only close
								// it; a grant needs no further action here.
								if(!isOk) {
									AlertUtil alert = new AlertUtil(Intro.instance, "\ud574\ub2f9 \uae30\ub2a5\uc744 \uc0ac\uc6a9\ud558\ub824\uba74 \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.");
									alert.setPositiveButton(Intro.instance.getString(R.string.ok),
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}
									);
									alert.setNegativeButton(Intro.instance.getString(R.string.cancel));
									alert.show(Intro.instance);
								}
							}
						});
					}
				}
				catch(Exception e) {
					Trace.e(e);
				}

				// Stays false if requesting the permission threw an exception.
				return isPendingPopup;
			}
		});
	}
}
