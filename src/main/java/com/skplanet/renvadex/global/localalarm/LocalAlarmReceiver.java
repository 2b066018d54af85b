/*
 * Turns a fired local alarm into a notification by passing its message and event URL to
 * PushManager, together with the eventid and the "localalarm" type; the date extra is not read.
 */
package com.skplanet.renvadex.global.localalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import skt.tmall.mobile.push.PushManager;
import skt.tmall.mobile.push.domain.PushContentsData;

public class LocalAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
    	String message = i.getStringExtra("message");
		String eventid = i.getStringExtra("eventid");
		String eventurl = i.getStringExtra("eventurl");
		
		PushContentsData pushContentsData = new PushContentsData();
		pushContentsData.setNotiMessage(message);
		pushContentsData.setDetailUrl(eventurl);
		PushManager.getInstance().generateNotificationInternal(context, eventid, "localalarm", 0, pushContentsData, null, null);
    }
}
