// Stand-in for the GCM client library's service: turns registration and message intents into the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender ids are ignored here; the GCM client library's constructor keeps them for
     * registering again on retry.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    /**
     * Here nothing releases a wake lock after handling, as the library's version does for intents
     * started through its receiver.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
                String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldId);
            } else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                onRecoverableError(context, error);
            } else {
                onError(context, error);
            }
        } else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            if (GCMRegistrar.VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
                String total = intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED);
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    /** Whether the registration should be retried; this stand-in never retries on its own. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
