/*
 * Receives the broadcast that SmsReceiver sends, whose "syrup_pay_sms_msg" extra is the sender, a
 * colon, then the body. It splits off the sender, and if the sender contains "3388" it takes the
 * first six-digit number from the body. That number goes to the listener given at construction.
 */
package com.skplanet.payment.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsAuthReceiver extends BroadcastReceiver {

    /**
     * A non-digit must stand on each side, so a run of seven or more digits, or six digits at the
     * very start or end of the body, is not matched; e.g. "code 123456 ok" yields 123456, but
     * "123456 is your code" yields nothing.
     */
    private static final Pattern authNumberPattern =
            Pattern.compile("[^0-9]([0-9]{6})[^0-9]");

    private SmsAuthListener listener;

    public SmsAuthReceiver(final SmsAuthListener l) {
        listener = l;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final Bundle bundle = intent.getExtras();
        final String smsMsg = intent.getStringExtra("syrup_pay_sms_msg");

        if (bundle != null && !TextUtils.isEmpty(smsMsg)) {

            // Splitting on every colon and rejoining from index 1 keeps colons inside the body:
            // "3388:Code: 123456." gives sender "3388" and body "Code: 123456.", which matches
            // 123456.
            final String[] checks = smsMsg.split("[:]");

            final String countryCode = checks[0];

            final StringBuilder smsBodyBuilder = new StringBuilder();

            for (int i = 1; i < checks.length; i++) {
                if (i != 1) {
                    smsBodyBuilder.append(":");
                }

                smsBodyBuilder.append(checks[i]);
            }

            final String smsBody = smsBodyBuilder.toString();

            if (!TextUtils.isEmpty(countryCode) &&
                    !TextUtils.isEmpty(smsBody) &&
                    countryCode.contains("3388")) {

                final Matcher m = authNumberPattern.matcher(smsBody);

                // Only the first match is reported, and a message with no match produces no
                // callback.
                if (m.find()) {
                    if (listener != null) {
                        listener.onSmsAuthNumberReceive(m.group(1));
                    }
                }
            }
        }
    }

    public interface SmsAuthListener {
        void onSmsAuthNumberReceive(String authNumber);
    }
}
