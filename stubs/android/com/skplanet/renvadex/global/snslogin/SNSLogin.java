// Stand-in for the Facebook / Naver sign-in: no SNS sign-in service here, every request ends with no data.
package com.skplanet.renvadex.global.snslogin;

import android.app.Activity;
import android.content.Intent;

public class SNSLogin {

	private static SNSLogin instance = null;

	public static SNSLogin getInstance() {
		if (instance == null) {
			instance = new SNSLogin();
		}
		return instance;
	}

	/** type is "facebook" or "naver"; the listener hears null (signed in with neither). */
	public void request(String type, Activity activity, ISNSLogin listener) {
		if (listener != null) {
			listener.onCompleted(null);
		}
	}

	/** No sign-in activity is ever started, so no result is this one's. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
