package skt.tmall.mobile.hardware;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * 모션센서 이벤트 처리
 */
public class MotionManagerV2 {
	static MotionManagerV2 instance = null;
	Activity activity;
	Vibrator vibe; //진동효과

	public static MotionManagerV2 getInstance(Activity activity) {
		if (instance == null) {
			instance = new MotionManagerV2(activity);
		} else {
			instance.activity = activity;
		}
		return instance;
	}

	public MotionManagerV2(Activity activity) {
		this.activity = activity;
		vibe = (Vibrator) activity.getApplicationContext().getSystemService(Activity.VIBRATOR_SERVICE);
	}

	/*
	 * x,y,z축성분의 이전 위치 데이터 lastX, lastY, lastZ
	 * x,y,z축성분의 현재 위치 데이터 x,y,z
	 * 마지막으로 위치가 갱신된 시간 lastTime
	 * 물체의 이동 속도 speed
	 */
	private float lastX, lastY, lastZ, x, y, z, speed;
	private SensorManager mSensorManager;
	private long lastTime;
	private long lastShakeJudgeTime = 0;
	private final int TIME_FOR_SHAKE_STOP = 5000; //Shake 스톱을 판단할 5초 기준 ms단위

	public void start() {
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
			Sensor accelerormeterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorManager.registerListener(mSensorListener, accelerormeterSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		lastShakeJudgeTime = System.currentTimeMillis();
		lastTime = System.currentTimeMillis();
		// The first sample only sets the baseline: a speed computed from NaN is never > 50.
		lastX = lastY = lastZ = Float.NaN;
	}

	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
			mSensorManager = null;
		}
	}

	private SensorEventListener mSensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (System.currentTimeMillis() - lastShakeJudgeTime > TIME_FOR_SHAKE_STOP) {
				stop();
				HBComponentManager.getInstance().loadScript("javascript:try{shakeStop();}catch(e){}");
				return;
			}

			// 모션으로 인식하게 되면 이벤트 콜백을 웹뷰에 전달한다.

			// 이동된 위치가 미리 설정한 값보다 크면 이벤트를 실행한다.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				long now = System.currentTimeMillis();
				long gabOfTime = (now - lastTime); // 변화를 체크하는 간격

				// 변화를 체크하는 간격을 조정한다.
				if (gabOfTime > 1000) {
					lastTime = now;

					// x,y,z축에 대한 값을 받아온다.
					x = event.values[SensorManager.DATA_X];
					y = event.values[SensorManager.DATA_Y];
					z = event.values[SensorManager.DATA_Z];

					//이동된 거리를 speed에 넣는다. 10000은 speed를 조정하는 임의의 값이며 체감을 위해 조절하면 됨.
					speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gabOfTime * 10000;

					Trace.i("MotionManagerV2", "gabOfTime = " + gabOfTime + " speed = " + speed);

					//speed가 일정값을 넘으면 shakeStart 스크립트를 실행한다.
					if (speed > 50) {
						lastShakeJudgeTime = System.currentTimeMillis();

						HBComponentManager.getInstance().loadScript("javascript:try{shakeStart();}catch(e){}");

						// 진동기능 request
						vibe.vibrate(1000); // 1초간 진동
					}

					// 변화값을 체크하고 lastX에 x값을 대입한다.
					lastX = event.values[0];
					lastY = event.values[1];
					lastZ = event.values[2];
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
