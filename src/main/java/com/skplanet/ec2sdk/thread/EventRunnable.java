/*
 * Runs added Runnables one at a time, in insertion order, on a Handler bound to the main looper.
 * Adding to an empty queue posts the head task. Each posted task then removes itself and posts the
 * next one, so at most one post is pending. A "chat" task that follows a "typing" task is delayed
 * 800 ms if fewer than 800 ms have passed since the last task start was recorded; every other task
 * waits 10 ms. "newAck" tasks change neither the remembered tag nor the start time.
 */
package com.skplanet.ec2sdk.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

public class EventRunnable {
	private String mWorkerTag = "";
	private long mWorkerMillis = 0;

	private final Queue<WorkerTask> mTasks = new LinkedList<WorkerTask>();
	public static volatile Handler mHandler;

	private static Handler getHandler() {
		synchronized (EventRunnable.class) {
			if (mHandler == null) {
				mHandler = new Handler(Looper.getMainLooper());
			}
			return mHandler;
		}
	}

	private WorkerTask current() {
		synchronized (mTasks) {
			return mTasks.peek();
		}
	}

	private WorkerTask next() {
		synchronized (mTasks) {
			// Drops the task that just ran; it is still the head because add only appends.
			mTasks.remove();
			return mTasks.peek();
		}
	}

	public void add(Runnable aRunnable, String aTag) {
		if (aRunnable != null) {
			synchronized (mTasks) {
				mTasks.add(new WorkerTask(aRunnable, aTag));
				// A size of 1 means the queue was empty and no chain is running, so this call
				// starts one; otherwise the running chain reaches the new task itself.
				if (mTasks.size() == 1) {
					execute(current());
				}
			}
		}
	}

	private long duration() {
		if (mWorkerMillis == 0L)
			mWorkerMillis = 0L;
		final long durationTime = (System.currentTimeMillis() - mWorkerMillis);
		// Example: a start recorded 300 ms ago gives 800; one recorded 900 ms ago gives 10.
		if (durationTime >= 800)
			return 10L;

		return 800L;
	}

	private long resolveDelayIfNeeded(WorkerTask aTask) {
		long delayTime = 10;
		if (aTask.getTag().equals("chat") && mWorkerTag.equals("typing")) {
			delayTime = duration();
		}
		return delayTime;
	}

	private void execute(final WorkerTask future) {
		if (future != null) {
			final long delayTime = resolveDelayIfNeeded(future);
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					future.run();
					execute(next());
				}
			}, delayTime);
		}
	}

	private class WorkerTask {
		String tag;
		Runnable runnable;

		WorkerTask(Runnable runnable, String tag) {
			this.tag = tag;
			this.runnable = runnable;
		}

		public void run() {
			onPreExecute();
			runnable.run();
			onPostExecute();
		}

		void onPreExecute() {
			final String aTag = getTag();
			mWorkerMillis = aTag.equals("newAck") ? mWorkerMillis : System
					.currentTimeMillis();
		}

		void onPostExecute() {
			final String aTag = getTag();
			mWorkerTag = aTag.equals("newAck") ? mWorkerTag : aTag;
		}

		public String getTag() {
			return tag;
		}
	}
}
