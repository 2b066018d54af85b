/*
 * Keeps the login session alive by running logins from timer tasks. start schedules a START_LOGIN
 * message, and the handler then calls startSession, which logs in only when the session is judged
 * expired. A successful login sends event 201 once and schedules a recheck one hour later. A
 * failed login retries after Backoff delays and gives up with event 205 after 30 retries. The
 * static mRequest flag allows one login at a time, expiry is judged on the clock shifted by
 * mTimeGap, and getInstance returns null until init has run.
 */
package com.skplanet.ec2sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.api.request.AuthRequest;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.TimerTask;

public class SessionManager {
	// 지수적으로 증가하면서 재시도 간격 늘림
	public class Backoff {
		private long ms;
		private long max;
		private int factor;
		private double jitter;
		private int attempts;

		public Backoff()
		{
			ms = 100;
			max = 15000;
			factor = 2;
			jitter = 0.5;
		}

		/**
		 * 다음 재시도까지의 대기 시간을 계산하고 시도 횟수를 증가시킴
		 * @return long
		 */
		public long duration()
		{
			// Uses the current attempt count and then increments it: 100 ms × 2^attempts, in
			// BigInteger so the power cannot overflow.
			BigInteger dur = BigInteger.valueOf(ms).multiply(BigInteger.valueOf(factor).pow(attempts++));
			if (jitter != 0) {
				double rand = Math.random();
				// Deviation is up to half the base delay. For example, attempt 0 with rand 0.37
				// gives 0.37 × 0.5 × 100 = 18 after truncation.
				BigInteger deviation = BigDecimal.valueOf(rand).multiply(BigDecimal.valueOf(jitter)).multiply(new BigDecimal(dur)).toBigInteger();
				// The first decimal digit of the same random number picks the direction: 0.37
				// gives 3, which is odd, so the example becomes 100 + 18 = 118.
				dur = ((int) Math.floor(rand * 10) & 1) == 0 ? dur.subtract(deviation) : dur.add(deviation);
			}
			// Caps the result at 15000 ms; from attempt 8 the base is 25600, so the delay is
			// always at most 15 s.
			return dur.min(BigInteger.valueOf(max)).longValue();
		}

		public void reset()
		{
			attempts = 0;
		}

		public int getAttempts()
		{
			return attempts;
		}
	}

	public interface Callback {
		void onSuccess();
	}

	public void setPrivateKey(final String key) {
		mPrivateKey = key;
	}

	public void setLoginTime(final Long loginTime) {
		mLoginTime = loginTime;
	}

	public void setTimeGap(final long timeGap) {
		mTimeGap = timeGap;
	}

	public byte[] getPrivateKey() {
		// Null when no key has been set; otherwise bytes in the platform default charset.
		return (mPrivateKey == null) ? null : mPrivateKey.getBytes();
	}

	private Long getLoginTime(final long now) {
		// With no login time recorded, assumes the login was exactly one hour ago, which makes
		// isExpired return true.
		return (mLoginTime != null) ? mLoginTime.longValue() : now - 3600000L;
	}

	private long getTimeGap() {
		return mTimeGap;
	}

	private boolean isExpired() {
		long now = System.currentTimeMillis() - getTimeGap();

		long loginTime = getLoginTime(now);

		// 로그인 후 1시간이 지났거나 인증 정보가 없으면 만료
		return ((now - loginTime >= 3600000L) || (TextUtils.isEmpty(Conf.getUserAuth())) || TextUtils.isEmpty(Conf.getUserID()));
	}

	private void startSession() {
		// Blocks a second login while one is pending; every login callback and the not-expired
		// branch set the flag back to false.
		if (!mRequest) {
			mRequest = true;
			if (isExpired()) {
				new API().auth().login(new AuthRequest.EntityResultCallback() {
					@Override
					public void onFinish() {
						mRequest = false;
						stopRetry();
					}

					@Override
					public void onError() {
						mRequest = false;
						Conf.updateToken();

						// 30번 실패하면 재시도 하지 않음
						if (backoff.getAttempts() >= 30) {
							stopRetry();
							EventManager.getInstance().sendEvent(205);
						} else {
							long ms = backoff.duration();
							// Every schedule in this class uses RETRY_TASK_KEY, which stopRetry
							// also uses to cancel.
							TimerTaskManager.TASK task = mTimerTaskManager.setTimer(RETRY_TASK_KEY, new TimerTask() {
								@Override
								public void run() {
									// The timer runs on its own thread, so it posts START_LOGIN to
									// mHandler and startSession runs on the handler's looper
									// thread.
									Message message = mHandler.obtainMessage();
									message.what = START_LOGIN;
									mHandler.sendMessage(message);
								}
							});
							task.getTimer().schedule(task.getTask(), ms);
						}
					}

					@Override
					public void onSuccess() {
						mRequest = false;
						setNotification();

						// 1시간 후 세션 유효성 검사를 위해 로그인 요청함.
						TimerTaskManager.TASK task = mTimerTaskManager.setTimer(RETRY_TASK_KEY, new TimerTask() {

							@Override
							public void run() {
								Message message = mHandler.obtainMessage();
								message.what = START_LOGIN;
								mHandler.sendMessage(message);

							}
						});
						// One hour, the same threshold isExpired uses.
						task.getTimer().schedule(task.getTask(), 3600000L);
					}

					@Override
					public void onRetry() {
						mRequest = false;
						stopRetry();
					}
				});
			} else {
				// Session still valid: no login, only the one-time notification.
				mRequest = false;
				setNotification();
			}
		}
	}

	private void stopRetry() {
		backoff.reset();
		mTimerTaskManager.stopTimer(RETRY_TASK_KEY);
	}

	private void setNotification() {
		// Event 201 is sent once until checkSession or clearSession resets the flag.
		if (!mNotification) {
			EventManager.getInstance().sendEvent(201);
			mNotification = true;
		}

	}

	public void start() {
		backoff.reset();

		TimerTaskManager.TASK task = mTimerTaskManager.setTimer(RETRY_TASK_KEY, new TimerTask() {

			@Override
			public void run() {
				Message message = mHandler.obtainMessage();
				message.what = START_LOGIN;
				mHandler.sendMessage(message);
			}
		});
		// The first login check runs 100 ms after start.
		task.getTimer().schedule(task.getTask(), 100);
	}

	public void stop() {
		backoff.reset();
		mTimerTaskManager.stopTimer(RETRY_TASK_KEY);
	}

	public void checkSession() {
		mNotification = false;
		startSession();
	}

	public void verifySession(final Callback callback) {
		// While a login is in progress the callback is never called, and no new check starts.
		if (!mRequest) {
			if (isExpired()) {
				checkSession();
			} else {
				callback.onSuccess();

			}
		}

	}

	/**
	 * An existing instance is reused, but its session is always cleared.
	 */
	public static void init(final Context context) {
		if (mInstance == null) {
			mInstance = new SessionManager(context.getApplicationContext());
		}
		mInstance.clearSession();
	}

	public long currentTime() {
		return System.currentTimeMillis() - getTimeGap();
	}

	public static synchronized SessionManager getInstance() {
		synchronized (mLock) {
			return mInstance;
		}
	}

	public void clearSession() {
		Conf.setUserAuth("");
		// 0L is not null, so getLoginTime returns 0 and now − 0 is at least one hour, which forces
		// the next check to log in.
		setLoginTime(0L);
		mNotification = false;
		mRequest = false;
	}

	private SessionManager(final Context context) {
		mContext = context.getApplicationContext();
	}
	
	/**
	 * 로그인 시작 메시지를 받아 세션을 시작하는 핸들러
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case START_LOGIN:
				startSession();
				break;
			default:
				break;
			}
		};
	};

	private Context mContext = null;
	private static SessionManager mInstance = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private final int START_LOGIN = 1000;
	private Backoff backoff = new Backoff();
	private Long mLoginTime = null;
	/**
	 * Static, so the flags belong to the class rather than to any one instance.
	 */
	private static volatile boolean mRequest = false;
	private static volatile boolean mNotification = false;
	private static final Object mLock = new Object();
	private static String mPrivateKey;
	private long mTimeGap = 0;

	private TimerTaskManager mTimerTaskManager = new TimerTaskManager();

	private final String RETRY_TASK_KEY = "#retry#";
}
