/*
 * Follows one GCM message end to end. The message goes from GCMCustomBroadcastReceiver to the
 * service intent it starts, then through GCMIntentService to a posted notification. From there it
 * goes to the intent in the notification's PendingIntent, then the PushMessageActivity built from
 * that intent's data, and last to the Intro intent started by a tap. Each stage is fed the output
 * of the one before it.
 */
package skt.tmall.mobile.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import skt.tmall.mobile.push.PushMessageActivity;
import skt.tmall.mobile.push.domain.PushContentsData;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GCMIntentServiceTest {

    /** A GCM message reaches the service through the receiver, is posted, and its popup shows it. */
    @Test
    public void aPushMessageIsPostedAndItsPopupShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("msgID", "m-1");
        message.putExtra("msgType", "10");
        message.putExtra("notiTitle", "Weekend sale");
        message.putExtra("notiMessage", "Half price on shoes");
        message.putExtra("detailUrl", "https://global.m.mall.example/MW/sale.tmall");

        // The receiver is called directly; it must start GCMIntentService, checked through the
        // next started service.
        new GCMCustomBroadcastReceiver().onReceive(app, message);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's intent handling on the test thread, so the notification
        // is posted before the next line.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();

        // The notification id must be the hashCode of the msgID extra, here "m-1".
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("m-1".hashCode());
        assertEquals("Weekend sale", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price on shoes", posted.extras.getString(Notification.EXTRA_TEXT));

        // getSavedIntent returns the intent wrapped in the notification's PendingIntent.
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("push", opened.getStringExtra("start_option"));
        // The extra key pushContensData is spelled as the app uses it; the popup is built with
        // only this extra.
        PushContentsData data = opened.getParcelableExtra("pushContensData");
        PushMessageActivity popup = Robolectric.buildActivity(PushMessageActivity.class,
                new Intent(app, PushMessageActivity.class).putExtra("pushContensData", data)).setup().get();
        assertEquals("Half price on shoes",
                ((TextView) popup.findViewById(R.id.tv_made_push_message)).getText().toString());

        // Tapping the small content area must start Intro with the message's detailUrl as its URL
        // extra.
        popup.findViewById(R.id.rl_made_push_content_small).performClick();
        Intent detail = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intro.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://global.m.mall.example/MW/sale.tmall", detail.getStringExtra("URL"));
    }
}
