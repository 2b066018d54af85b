/*
 * Handles an incoming SMS broadcast by decoding each PDU in the "pdus" extra into a message. Each
 * message is rebroadcast as action "SyrupPaySms.intent.MAIN", limited to this app's package. Its
 * "syrup_pay_sms_msg" extra holds the sender, a colon, then the body, which is the form
 * SmsAuthReceiver splits.
 */
package com.skplanet.payment.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.skplanet.payment.common.utils.Logger;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("_in_");
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");

            if (pdus != null) {
                // One broadcast is sent per PDU, so a message that arrives in several parts is not
                // joined before forwarding.
                for (int i = 0; i < pdus.length; i++) {
                    final SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[i]);
                    final String smsCountryCode = sms.getDisplayOriginatingAddress();
                    final String smsBody = sms.getMessageBody().toString();

                    Logger.logDebug("body : " + smsBody);

                    context.sendBroadcast(
                            new Intent("SyrupPaySms.intent.MAIN")
                            .setPackage(context.getPackageName())
                            .putExtra("syrup_pay_sms_msg",
                                    smsCountryCode + ":" + smsBody));
                }
            }
        }
    }
}
