/*
 * Tests MotionManagerV2 against a fake accelerometer. start registers one listener, a strong
 * reading vibrates the phone for 1000 ms, and a reading that arrives after more than five quiet
 * seconds unregisters the listener. The sleeps use real time because the manager reads the wall
 * clock, so the spacing between events is part of what is tested.
 */
package skt.tmall.mobile.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MotionManagerV2Test {

    /** A sharp move vibrates the phone; five seconds without one stop the listening (it reads the wall clock). */
    @Test
    public void aShakeVibratesAndQuietStopsListening() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // A fake accelerometer is added so that start has a sensor to register with.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);

        MotionManagerV2 motion = new MotionManagerV2(activity);
        motion.start();
        assertEquals(1, shadowSensors.getListeners().size());

        Thread.sleep(1100);
        // A still reading, 0 on all three axes, must not cause a vibration.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 0f}).build());
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertFalse(shadowOf(vibrator).isVibrating());

        Thread.sleep(1100);
        // A reading of 15, 12 and 9.8 is far from the resting 0, 0, 9.8 and must count as a shake.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{15f, 12f, 9.8f}).build());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());

        // 5.1 seconds of real time passes the five-second quiet limit, and the next event, a phone
        // at rest, is the one on which listening stops.
        Thread.sleep(5100);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        assertTrue(shadowSensors.getListeners().isEmpty());
    }
}
