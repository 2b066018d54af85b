// Stand-in for the GCM client library: registration makes a local id and hands it to the app's GCM receiver; no Google service is involved.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    static final String EXTRA_TOTAL_DELETED = "total_deleted";
    static final String VALUE_DELETED_MESSAGES = "deleted_messages";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private GCMRegistrar() {
    }

    /** The id stored by the last registration, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString("regId", "");
    }

    /**
     * Registers with the given senders: the result comes back as a registration broadcast to this
     * package, which the app's GCMBroadcastReceiver passes to its GCMBaseIntentService.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        if (senderIds == null || senderIds.length == 0) {
            intent.putExtra(EXTRA_ERROR, "MISSING_SENDER");
        } else {
            intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        }
        context.sendBroadcast(intent);
    }

    /** Whether the app marked this registration as known to its own server. */
    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean("onServer", false);
    }

    /** Nothing is held between calls, so there is nothing to release. */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString("regId", regId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
