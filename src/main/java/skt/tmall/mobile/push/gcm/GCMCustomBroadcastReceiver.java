/*
 * Tells the GCM receiver base class to start GCMIntentService from this same package for incoming
 * GCM intents.
 */
package skt.tmall.mobile.push.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMCustomBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return getClass().getPackage().getName() + ".GCMIntentService";
	}

}
