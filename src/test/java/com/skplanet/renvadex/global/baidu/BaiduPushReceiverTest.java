/*
 * Checks that BaiduPushReceiver turns the push service's notification broadcast into a
 * notification posted by the app itself. The title and text come from the message's custom JSON
 * content.
 */
package com.skplanet.renvadex.global.baidu;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.message.PublicMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaiduPushReceiverTest {

    /** The push service's notification broadcast becomes the app's own notification. */
    @Test
    public void aBaiduNotificationIsPostedByTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        PublicMsg message = new PublicMsg();
        // In the custom JSON, msgID sets the notification's id, notiTitle its title and
        // notiMessage its text, as the checks below show.
        message.mCustomContent = "{\"msgID\":\"b-7\",\"msgType\":\"10\",\"notiTitle\":\"New arrivals\",\"notiMessage\":\"Spring coats\"}";
        // The broadcast is limited to the app's package, so only the app's own receivers get it.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.SHOW")
                .setPackage(app.getPackageName()).putExtra("public_msg", message));
        // The receiver runs on the main looper, which has to be drained before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // The notification id is the msgID's String.hashCode().
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("b-7".hashCode());
        assertEquals("New arrivals", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spring coats", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
