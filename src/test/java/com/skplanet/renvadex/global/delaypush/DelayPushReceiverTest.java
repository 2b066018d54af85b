/*
 * Checks the receiver that shows reserved ("delay") pushes kept in shared preferences under
 * DELAY_PUSH_INSTANCE. Each test stores two records joined by "IIIII", sends a broadcast and polls
 * the notification manager's shadow until the push's notification appears, its id being the
 * message id's hash code. It then checks that the stored string holds only the record that was not
 * shown.
 */
package com.skplanet.renvadex.global.delaypush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import skt.tmall.mobile.util.UtilSharedPreferences;
import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DelayPushReceiverTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Records are fields joined by "_____", the first being the message id (101 and 102) and the
     * last a JSON body with the notification's title and message.
     */
    private static final String FIRST = "101_____10_____msg_____0__________1_____{\"notiTitle\":\"Flash sale\",\"notiMessage\":\"Starts now\"}";
    private static final String SECOND = "102_____10_____msg_____0__________1_____{\"notiTitle\":\"Coupon\",\"notiMessage\":\"Ends today\"}";

    /**
     * Polls up to 300 times, each step idling the main looper 100 ms and sleeping 100 ms of real
     * time, so background work can post the notification; returns null if none appeared.
     */
    private static Notification await(Application app, String msgId) throws InterruptedException {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 300 && shadowOf(manager).getNotification(msgId.hashCode()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return shadowOf(manager).getNotification(msgId.hashCode());
    }

    /** The alarm for one reserved push shows that push once the shop answers, and keeps the others. */
    @Test
    public void theAlarmShowsItsReservedPushAndKeepsTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UtilSharedPreferences.putString(app, "DELAY_PUSH_INSTANCE", FIRST + "IIIII" + SECOND);
        // An explicit broadcast naming only message 102, so only SECOND should be shown and
        // removed.
        app.sendBroadcast(new Intent(app, DelayPushReceiver.class).putExtra("msgId", "102"));

        assertEquals("Coupon", await(app, "102").extras.getString(Notification.EXTRA_TITLE));
        // After 102 is shown the store keeps just FIRST, with no "IIIII" separator left over.
        assertEquals(FIRST, UtilSharedPreferences.getString(app, "DELAY_PUSH_INSTANCE", ""));
    }

    /** Unlocking the phone shows the first waiting push and drops it from the store. */
    @Test
    public void unlockingShowsTheFirstWaitingPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UtilSharedPreferences.putString(app, "DELAY_PUSH_INSTANCE", FIRST + "IIIII" + SECOND);
        // The unlock broadcast names no message: the first record in the store, 101, is the one
        // shown.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));

        assertEquals("Starts now", await(app, "101").extras.getString(Notification.EXTRA_TEXT));
        // FIRST was removed, leaving SECOND alone in the store.
        assertEquals(SECOND, UtilSharedPreferences.getString(app, "DELAY_PUSH_INSTANCE", ""));
    }
}
