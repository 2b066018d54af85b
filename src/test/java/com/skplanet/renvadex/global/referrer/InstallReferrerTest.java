/*
 * Checks that the install-referrer receiver turns a referrer holding a percent-encoded app link
 * into a VIEW activity for that link, and starts nothing for an ordinary campaign referrer.
 */
package com.skplanet.renvadex.global.referrer;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void anAppLinkReferrerOpensItsLinkAndOthersNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // The referrer arrives percent-encoded, and the started intent must carry its decoded
        // form, as the assertion on the data string checks.
        intent.putExtra("referrer", "gelevenst%3A%2F%2FloadUrl%3Furl%3Dhome");
        new InstallReferrer().onReceive(app, intent);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("gelevenst://loadUrl?url=home", started.getDataString());

        // The same intent is reused with only the extra replaced, and getNextStartedActivity
        // consumes what it returns, so null here also means the first run queued just one
        // activity.
        intent.putExtra("referrer", "utm_source=store");
        new InstallReferrer().onReceive(app, intent);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
