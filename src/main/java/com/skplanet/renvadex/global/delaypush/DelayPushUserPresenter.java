/*
 * On its broadcast, checks the network and, if it is reachable, shows the first stored delayed
 * push through sendPushIfThereIsWaitingOne. When the probe fails, nothing happens and every stored
 * entry stays for a later broadcast.
 */
package com.skplanet.renvadex.global.delaypush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import skt.tmall.mobile.util.Trace;

public class DelayPushUserPresenter extends BroadcastReceiver {
	@Override
    public void onReceive(final Context context, Intent intent) {
		intent.getAction();

		try {
			DelayPushInstance.getInstance().checkNetworkAvailable(new DelayPushInstance.NetworkAvailableCallback() {
				@Override
				public void onResult(boolean availabe) {
					// 네트워크 연결이 되지 않았으면 아무일도 하지 않는다.
					if (availabe) {
						try {
							DelayPushInstance.getInstance().sendPushIfThereIsWaitingOne(context);
						} catch (Exception e) {
							Trace.e(e);
						}
					}
				}
			});
		} catch (Exception e) {
			Trace.e(e);
		}
	}
}
