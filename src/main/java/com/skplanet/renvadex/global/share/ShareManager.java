package com.skplanet.renvadex.global.share;

import android.app.Activity;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

/**
 * Opens the share dialog (ShareModule) for a share type and its data, and hands the seller number
 * to the dialog last shown.
 */
public class ShareManager {

	private static ShareManager instance;

	private ShareModule shareModule;

	public static synchronized ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	public void show(Activity activity, JSONObject data, String shareType) {
		try {
			if (shareModule != null && shareModule.isShowing()) {
				shareModule.dismiss();
			}
			shareModule = new ShareModule(activity);
			shareModule.setMode(shareType);
			shareModule.setData(data);
			shareModule.show();
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	public void setSellerMemNo(String selMemNo) {
		if (shareModule != null) {
			shareModule.setSelMemNo(selMemNo);
		}
	}
}
