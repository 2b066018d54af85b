/*
 * Handles the alarm set for a delayed push. It probes the network through
 * DelayPushInstance.checkNetworkAvailable. When the probe succeeds, it shows the stored push for
 * the intent's msgId and removes it from storage. When the probe fails, it re-arms the same alarm
 * one hour later, so the push is retried hourly until the network responds.
 */
package com.skplanet.renvadex.global.delaypush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import skt.tmall.mobile.util.Trace;

public class DelayPushReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(final Context context, final Intent intent) {
		intent.getAction();
		try {
			DelayPushInstance.getInstance().checkNetworkAvailable(new DelayPushInstance.NetworkAvailableCallback() {
				// 네트워크가 연결되었으면 push를 보여준다.
				// 네트워크가 연결되어 있지 않다면 한 시간 뒤로 다시 알람을 걸어놓는다.
				@Override
				public void onResult(boolean isAvailable) {
					try {
						// This is read inside the callback, which runs only after the asynchronous
						// network request answers.
						final String msgId = intent.getStringExtra("msgId");
						if (isAvailable) {

							DelayPushInstance.getInstance().sendReservedPushAndRemove(context, msgId);

						} else {
							
							long reservTime = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR;
							AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
							Intent retryIntent = new Intent(context, DelayPushReceiver.class);
							retryIntent.putExtra("msgId", msgId);
							// msgId 를 requestCode 로 쓴다.
							int intMsgId = Integer.parseInt(msgId);
							PendingIntent sender = PendingIntent.getBroadcast(context, intMsgId, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							am.set(AlarmManager.RTC_WAKEUP, reservTime, sender);
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
		} catch (Exception e) {
	    	Trace.e(e);
		}
    }
}
