/*
 * Posts a system notification that opens another installed app when tapped. Each of the three
 * public methods builds the notification text, resolves that app's launch intent by a fixed
 * package name, retries with the same name plus ".beta", and posts nothing if neither package
 * resolves. They differ only in icon, intent extras and launch flags. All three use notification
 * id 11 and PendingIntent request code 11 with FLAG_CANCEL_CURRENT, so a new notification from any
 * of them replaces the one shown before and cancels its pending intent. Sound or vibration follows
 * the current ringer mode.
 */
package com.skplanet.ec2sdk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.skplanet.ec2sdk.R;

public class PushUtil {

    /**
     * msg becomes the title and orgMsg the body; the ticker joins them, e.g. "New order" and
     * "Check it" give "New order:Check it".
     */
    public static void sendSellerNotification(Context context, String msgId, String msgType, String msg, String orgMsg, String roomType) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(msg);
        builder.setSmallIcon(R.drawable.tp_ic_s_seller_ec2);
        builder.setContentText(orgMsg);
        builder.setAutoCancel(true);
        builder.setTicker(msg + ":" + orgMsg);

        PackageManager packageManager = context.getPackageManager();
        String packageName = "com.renvadex.seller";
        Intent intent = getPackageIntent(context, packageName);

        // The fallback lookup runs only when the release package has no launch intent.
        if (intent == null) {
            intent = getPackageIntent(context, packageName + ".beta");
        }

        // When neither package resolves, the method returns without posting anything.
        if (intent != null) {
            intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_TYPE", msgType);
            intent.putExtra("INTENT_EXTRA_NOTIFICATION_MSG_ID", msgId);
            intent.putExtra("roomType", roomType);
            // setFlags replaces any flags the launch intent already carried; with NEW_TASK plus
            // CLEAR_TASK the target app's existing task is cleared before the activity starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 11, so only
            // the newest extras are delivered on tap.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 11, intent, PendingIntent
                    .FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);

            Notification mNotification = builder.build();
            // Timestamp is set on the built notification, after build(), so it is the posting
            // time.
            mNotification.when = System.currentTimeMillis();

            AudioManager mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
            // Vibrate mode gets vibration; normal mode gets the default notification sound; every
            // other ringer mode, silent included, falls to the else branch and gets vibration.
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                mNotification.defaults |= Notification.DEFAULT_SOUND;
                // Sets the default notification ringtone URI explicitly alongside the
                // DEFAULT_SOUND flag.
                mNotification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
            // Same id 11 as the other two methods, so this replaces whichever of their
            // notifications is showing.
            notificationManager.notify(11, mNotification);
        }
    }

    /**
     * Same flow as sendSellerNotification, but with no launch flags set on the intent and
     * different extra keys.
     */
    public static void sendShockingDealNotification(Context context, String msgId, String msgType, String msg, String subMessage, String roomType) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(msg);
        builder.setSmallIcon(R.drawable.tp_ic_s_deal11st_ec2);
        builder.setContentText(subMessage);
        builder.setAutoCancel(true);
        builder.setTicker(msg + ":" + subMessage);

        PackageManager packageManager = context.getPackageManager();
        String packageName = "com.renvadex.deals";
        Intent intent = getPackageIntent(context, packageName);

        if (intent == null) {
            // Falls back to the ".beta" variant, e.g. "com.renvadex.deals.beta".
            intent = getPackageIntent(context, packageName + ".beta");
        }

        // No setFlags or addFlags here, so the intent keeps only the flags
        // getLaunchIntentForPackage returned.
        if (intent != null) {
            //ON_NEW_INTENT_ACTION의 타입에 따라 할 행동을 결정한다.
            intent.putExtra("ON_NEW_INTENT_ACTION", "ACTION_SHOW_11_TOC");
            // The receiving app reads these PUSHED_MESSAGE_* keys; renaming them breaks the
            // handoff.
            intent.putExtra("PUSHED_MESSAGE_MSG_ID", msgId);
            intent.putExtra("PUSHED_MESSAGE_MSG_TYPE", msgType);
            intent.putExtra("PUSHED_MESSAGE_MSG_ROOM_TYPE", roomType);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 11, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);

            Notification mNotification = builder.build();
            mNotification.when = System.currentTimeMillis();

            AudioManager mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                mNotification.defaults |= Notification.DEFAULT_SOUND;
                mNotification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
            notificationManager.notify(11, mNotification);
        }
    }

    /**
     * 11번가 앱으로 연결되는 푸시 알림을 띄운다.
     */
    public static void sendRenvadexNotification(Context context, String msgId, String sellerNm, String message) {
        // Fixed value sent as the "msgType" extra; callers cannot choose it.
        String msgType = "40";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(sellerNm);
        builder.setSmallIcon(R.drawable.tp_ic_s_11st_ec2);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setTicker(sellerNm + ":" + message);

        PackageManager packageManager = context.getPackageManager();
        String packageName = "com.renvadex";
        Intent intent = getPackageIntent(context, packageName);

        if (intent == null) {
            intent = getPackageIntent(context, packageName + ".beta");
        }

        if (intent != null) {
            // addFlags keeps the launch intent's own flags; CLEAR_TOP with SINGLE_TOP reuses a
            // running top activity instead of stacking a new one.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
            // Extras read by the launched app; "start_option" marks the launch as coming from a
            // push.
            intent.putExtra("start_option", "push");
            intent.putExtra("msgID", msgId);
            intent.putExtra("msgType", msgType);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 11, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);

            Notification mNotification = builder.build();
            mNotification.when = System.currentTimeMillis();

            AudioManager mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                mNotification.defaults |= Notification.DEFAULT_SOUND;
                mNotification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
            notificationManager.notify(11, mNotification);
        }
    }

    /**
     * Returns null when the package is not installed or has no launcher activity; any exception is
     * printed and also yields null, which the callers treat as "try the next package".
     */
    private static Intent getPackageIntent(Context context, String packageName) {
        Intent intent = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            intent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }
}
