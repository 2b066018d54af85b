/*
 * Builds and posts a system notification for one push message. notificationWithBigPicture scales
 * the thumbnail to the platform large-icon size, uses a big-picture style when a shrink image is
 * given and a big-text style otherwise, then picks sound, vibration or lights from the payload's
 * silent flag and the ringer mode. An A/B variation, looked up only when the payload has a test
 * id, decides whether the launcher icon replaces a missing thumbnail and whether the platform
 * right_icon view is hidden. The notification is posted under pushId, so a later post with the
 * same id replaces it.
 */
package skt.tmall.mobile.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.skplanet.renvadex.global.R;

import com.cysanix.abtest.ABTest;

import skt.tmall.mobile.push.domain.PushContentsData;
import skt.tmall.mobile.util.Trace;

public class PushNotificationUtil {
	
	/**
	 * Posts a push notification.
	 * 
	 * @param context	Context
	 * @param title		Title
	 * @param content	Content
	 * @param extra		Extra
	 * @param thumbnail thumbnail
	 * @param shrinkImage	shrinkImage
	 * @param pushId	Noti id(value of received intent message id.)
	 * @param intent	PendingIntent
	 * @param badgeCount	badgeCount
	 * @param pushData pushData
	 */
	public static void notificationWithBigPicture(Context context, String title, String content, String extra, Bitmap thumbnail, Bitmap shrinkImage, int pushId, PendingIntent intent, int badgeCount, PushContentsData pushData) {
		
        // Scaling to the android.R.dimen large-icon height and width makes the bitmap match the
        // slot the platform draws it in.
        if (thumbnail != null) {
     	   int height = (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
     	   int width = (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
     	   thumbnail = Bitmap.createScaledBitmap(thumbnail, width, height, true);
        }
        
        // Stays "A" when there is no test id or the ABTest lookup throws; the exception is only
        // logged.
        String variation = "A";
        
        try {
        	if(pushData.getTestId() != null) {
        		variation = ABTest.getVariation("\ud478\uc2dc\uc544\uc774\ucf58_0919", true);
        	}
        } catch (Exception e) {
        	Trace.e(e);
        }
        
        NotificationCompat.Builder builder ;
        if (shrinkImage != null) {
        	
        	builder = new NotificationCompat.Builder(context)
							 .setSmallIcon(R.drawable.ico_notification_default)
							 .setTicker(title)
							 .setContentTitle(title)
							 .setContentText(content)
							 .setAutoCancel(true);
        	
        	NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        	style.setBigContentTitle(title);
        	style.setSummaryText(content);
        	style.bigPicture(shrinkImage);
        	builder.setStyle(style);
        	
        } else {
        	
        	builder = new NotificationCompat.Builder(context)
							 .setSmallIcon(R.drawable.ico_notification_default)
							 .setTicker(title)
							 .setContentTitle(title)
							 .setContentText(content)
							 .setAutoCancel(true);
        	
        	// Extra text goes on a new line under the content, e.g. "Sale" and "Today" give
        	// "Sale\nToday"; a null or empty extra leaves the content alone.
        	String bigText = content;
     		if(extra != null && !"".equals(extra)){
     			bigText += "\n" + extra;
     		}
        	
     		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
     		style.setBigContentTitle(title);
     		style.bigText(bigText);
     		builder.setStyle(style);
        }
        
        // A thumbnail always wins; with no thumbnail, variation "B" uses the launcher icon and "A"
        // sets no large icon.
        if(thumbnail != null) {
        	builder.setLargeIcon(thumbnail);
        } else if("B".equals(variation)) {
        	Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			builder.setLargeIcon(bigIcon);
        }
        
        builder.setContentIntent(intent);
        builder.setWhen(System.currentTimeMillis());
        
        // Zero or negative counts leave the number unset.
        if (badgeCount > 0) {
        	builder.setNumber(badgeCount);
        }
        
        builder.setAutoCancel(true);
        
        // setPriority exists from API 16, so older devices keep the default priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	builder.setPriority(Notification.PRIORITY_MAX);
        }
        
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification notification = builder.build();
        
        // These fields are set on the built Notification. A silent payload replaces the defaults
        // with lights alone, dropping sound and vibration; otherwise the ringer mode picks
        // vibration, the default sound, or lights.
        if(pushData.isSilent()) {
        	notification.defaults = Notification.DEFAULT_LIGHTS;
        	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        } else {
        	AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        	
        	if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) { // 진동.
        		notification.defaults |= Notification.DEFAULT_VIBRATE;
        	} else if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){ // 소리.
        		notification.defaults |= Notification.DEFAULT_SOUND;
        		notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        	} else { // 무음.
        		notification.defaults |= Notification.DEFAULT_LIGHTS;
        	}
        }
        
        if("B".equals(variation) ) {
        	try {
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        			// The framework's right_icon id is looked up by name at run time; 0 means it
        			// was not found and the step is skipped. Any failure is logged and the
        			// notification is still posted.
        			int rightIconId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
        			
        			if(rightIconId != 0) {
        				if(notification.contentView != null) {
        					notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
        				}
        				
        				if(notification.bigContentView != null) {
        					notification.bigContentView.setViewVisibility(rightIconId, View.INVISIBLE);
        				}
        			}
        		}
        	} catch (Exception e) {
        		Trace.e(e);
        	}
        }
        
        mNotificationManager.notify(pushId, notification);
    }
}
