/*
 * Keeps at most one timer entry per non-empty user id, each pairing a caller's TimerTask with a
 * Timer of its own. setTimer cancels any earlier entry for the id before storing the new one.
 * stopTimer and removeAllTimer cancel entries and drop them from the map, while scheduling is left
 * to the caller through getTimer and getTask.
 */
package com.skplanet.ec2sdk.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskManager {
	private HashMap<String, TASK> mTimer = new HashMap<String, TASK>();
	
	public TASK setTimer(String userdId, TimerTask task) {
		if (TextUtils.isEmpty(userdId)) {
			return null;
		}
		// Cancelling first stops the old entry's Timer thread instead of leaving it running with
		// no reference to it.
		stopTimer(userdId);
		TASK timerTask = new TASK();
		timerTask.timerTask = task;
		mTimer.put(userdId, timerTask);
		return timerTask;
	}
	
	public void stopTimer(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			TASK timerTask =  mTimer.get(userId);
			if (timerTask != null) {
				timerTask.cancel();
				mTimer.remove(userId);
			}
		}
	}
	
	public HashMap<String, TASK> getAllItem() {
		return mTimer;
	}
	
	public void removeAllTimer() {
		Iterator<Map.Entry<String, TASK>> list = mTimer.entrySet().iterator();
		while(list.hasNext()) {
			list.next().getValue().cancel();
		}
		// The map is cleared once after the loop, since removing entries through the map while
		// iterating its entry set would throw.
		mTimer.clear();
	}
	
	public class TASK {
		TimerTask timerTask;
		Timer timer = new Timer();

		public Timer getTimer() {
			return timer;
		}

		public TimerTask getTask() {
			return timerTask;
		}
		
		/**
		 * timerTask is nulled so a second cancel skips it, while the Timer is cancelled and purged
		 * but kept, so scheduling on it afterwards throws IllegalStateException.
		 */
		void cancel() {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
		}
	}
}
