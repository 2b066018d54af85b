/*
 * Checks that PhoneNumberHelper reads the line number from TelephonyManager and rewrites it as
 * plain local digits once READ_PHONE_STATE is granted.
 */
package com.skplanet.payment.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberHelperTest {

    @Test
    public void givesTheLineNumberInLocalForm() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("+82-10-1234-5678");

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // In "+82-10-1234-5678" the country code 82 becomes a leading 0 and the dashes go, giving
        // "01012345678".
        assertEquals("01012345678", PhoneNumberHelper.getPhoneNumber(app));
        shadowOf(telephony).setLine1Number("(02)555-0100p12");
        // Parentheses, dashes and the letter p are dropped, and the digits after p are kept.
        assertEquals("02555010012", PhoneNumberHelper.getPhoneNumber(app));
    }
}
