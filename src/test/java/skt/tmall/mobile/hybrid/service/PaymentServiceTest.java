/*
 * Checks that HBProcessUtil's start and stop helpers both target PaymentService, reading each call
 * back from Robolectric's record of services the activity started or stopped. The plain
 * Application in Config keeps the app's own application startup out of the test.
 */
package skt.tmall.mobile.hybrid.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import skt.tmall.mobile.hybrid.util.HBProcessUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentServiceTest {

    /** Started before a payment app is opened, stopped when the payment comes back. */
    @Test
    public void theServiceRunsWhileAPaymentAppIsOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HBProcessUtil.startSerivce(activity, PaymentService.class);
        assertEquals(PaymentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // The stop check reads only the stopped-service record, so it does not depend on the start
        // having run the service.
        HBProcessUtil.stopSerivce(activity, PaymentService.class);
        assertEquals(PaymentService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
