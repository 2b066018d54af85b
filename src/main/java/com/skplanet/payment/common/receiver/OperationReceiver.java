/*
 * Forwards an integer operation command to a listener. The command comes from the
 * "syrup_pay_operation" extra of a received broadcast, and only command 100 is passed on. Nothing
 * happens until setListener has been given a listener.
 */
package com.skplanet.payment.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class OperationReceiver extends BroadcastReceiver {

    private OperationListener listener;

    public void setListener(final OperationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final Bundle bundle = intent.getExtras();
        // -1 is the default for a missing extra, so it also means "no command"; an intent that
        // really carries -1 is dropped as well.
        final int operationCommand = intent.getIntExtra("syrup_pay_operation", -1);

        if (bundle != null && operationCommand != -1) {

            if (listener == null) return;

            // Every value except 100 falls through without a call.
            switch (operationCommand) {
                case 100:
                    listener.onOperation(operationCommand);
                    break;
            }
        }
    }

    public interface OperationListener {
        void onOperation(int operationCommand);
    }
}
