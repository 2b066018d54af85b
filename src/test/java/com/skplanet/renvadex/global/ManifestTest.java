/*
 * Checks that every broadcast receiver in the manifest can be created the way the system creates
 * it, by class name through AppComponentFactory.
 */
package com.skplanet.renvadex.global;

import android.app.AppComponentFactory;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    /** A broadcast such as an incoming SMS makes the system create the receivers it names, with no arguments. */
    @Test
    public void theSystemCanCreateEveryReceiverTheManifestDeclares() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // GET_RECEIVERS makes the package info include its receivers array.
        ActivityInfo[] receivers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        // Without this, an empty array would let the loop pass without checking anything.
        assertTrue(receivers.length > 0);
        for (ActivityInfo receiver : receivers) {
            // The default factory loads the class by name and calls its no-argument constructor.
            // The receiver's name is the failure message.
            assertNotNull(receiver.name, new AppComponentFactory().instantiateReceiver(app.getClassLoader(), receiver.name, new Intent()));
        }
    }
}
