package com.skplanet.renvadex.global.localalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

import skt.tmall.mobile.manager.HBSchemeManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalAlarmReceiverTest {

    /** A page's app://localalarm/add sets the alarm; when it fires, the event's message is posted. */
    @Test
    public void anAlarmAddedByAPageIsPostedWhenItFires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The date uses the yyyyMMddHHmmss form that the assertion below parses.
        String json = "{\"eventid\":\"sale-9\",\"message\":\"The sale starts\",\"date\":\"20990101090000\",\"eventurl\":\"http://m.shop.example/MW/sale.tmall\"}";
        HBSchemeManager.getInstance().openHybridScheme(null, "app://localalarm/add/" + URLEncoder.encode(json, "utf-8"), activity);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The expected trigger time is the same date parsed with SimpleDateFormat, which uses the
        // JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).parse("20990101090000").getTime(), alarm.getTriggerAtMs());
        // Sends the alarm's PendingIntent by hand instead of advancing time to 2099.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is looked up by "sale-9".hashCode().
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("sale-9".hashCode());
        assertEquals("The sale starts", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
