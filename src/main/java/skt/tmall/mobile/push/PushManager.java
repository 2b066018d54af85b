/*
 * Turns incoming push payloads into what the user sees: a chat toast, a chat notification, a
 * system notification or a popup activity, after optional A/B-test tracking and a check that the
 * message targets this device. handleMessage is the entry point; ordinary messages go
 * generateNotification, then an optional thumbnail download, then generateNotificationWithBanner,
 * then an optional banner download, and finally generatePopup or generateNotificationInternal. The
 * downloads run on AsyncTask workers, and the chain resumes in onPostExecute. The single shared
 * instance holds the lazily built ImageDownloader, the isShowingPopup flag read by the banner
 * task, and a reference to the popup activity. Once a notification is posted, or a labelled popup
 * is shown, sendPushNotiCallUrl fires a Volley request to the payload's logging URL.
 */
package skt.tmall.mobile.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.abtest.ABTest;
import com.cysanix.abtest.Plab;
import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.toc11.Toc11Manager;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;

import skt.tmall.mobile.push.domain.PushContentsData;
import skt.tmall.mobile.util.ImageDownloader;
import skt.tmall.mobile.util.Trace;

public class PushManager {

    /**
     * Created lazily by the first getInstance call and never cleared in this class, so every
     * caller shares the same downloader, popup flag and activity reference.
     */
    private static PushManager instance = null;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }

        return instance;
    }

    private PushManager() {}

    /**
     * Shared by getImageDownloader and both download tasks. Whichever of them runs first creates
     * it in CORRECT mode.
     */
    private ImageDownloader mImageDownloader = null;

    /**
     * Set from outside through setShowingPopup. BannerDownloadTask reads it so that a second popup
     * is not launched while one is already on screen; in that case the message becomes a system
     * notification instead.
     */
    private boolean isShowingPopup = false;
    public void setShowingPopup(boolean flag) {
        isShowingPopup = flag;
    }

    /**
     * Only stored and returned here; callers decide when to set or clear it.
     */
    private PushMessageActivity pushMessageActivity = null;
    public PushMessageActivity getPushMessageActivity(){
        return pushMessageActivity;
    }
    public void setPushMessageActivity(PushMessageActivity activity){
        pushMessageActivity = activity;
    }

    public ImageDownloader getImageDownloader() {
        if (mImageDownloader == null) {
            mImageDownloader = new ImageDownloader();
            mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
        }

        return mImageDownloader;
    }

    /**
     * Whitespace is not trimmed, so " " counts as non-empty and returns false, while null and ""
     * return true.
     */
    protected boolean isEmptyString(final String str) {
        if(str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * The A/B tracking block runs before any validation, so it also runs for messages that are
     * later dropped. data must be non-null because getTestId is called on it unchecked. After
     * tracking, the method rejects missing ids or types, parses the badge, drops messages aimed at
     * another device, and dispatches on msgType.
     */
    public void handleMessage(final Context context, String msgID, String msgType, String msg, String badge, final String orgMsg , final PushContentsData data, final String writerMemNo) {
        // AB TEST
        if(data.getTestId() != null && !"".equals(data.getTestId())) {
            // The try covers both branches, so a failure in tracking is only logged and the
            // message is still shown.
            try {
                // If the ABTest library has not been initialized yet, its configuration is fetched
                // first and all tracking happens in the response callback. That tracking is
                // asynchronous and can finish after the notification is already posted.
                if(ABTest.isInited() == false){
                    String url = "http://preload.shop.example/MW/App/preload/app_preload_v3.js";

                    // Debug builds read the configuration from a different endpoint.
                    if (Trace.isDebug) {
                        url = "http://203.0.113.10:8080/v1/project/11st_android";
                    }

                    StringRequest request = new StringRequest(url, Trace.isDebug ? "utf-8" : "UTF-8",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject json = new JSONObject(response);

                                        // Debug builds pass the whole response to init, while
                                        // release builds pass only its "abTestInfo" object.
                                        // optJSONObject yields null when that key is absent or is
                                        // not an object.
                                        if (Trace.isDebug) {
                                            Plab.DEBUG_MODE = true;
                                        }

                                        String deviceId = DeviceIdUtilRenvadex.getDeviceId(context);
                                        if (Trace.isDebug) {
                                            ABTest.init(deviceId, context, "11st_android", json);
                                        } else {
                                            ABTest.init(deviceId, context, "11st_android", json.optJSONObject("abTestInfo"));
                                        }

                                        // Member age, sex and number are attached only for
                                        // logged-in users; anonymous users are tracked by device
                                        // id alone.
                                        if (Auth.getInstance().isLogin()) {
                                            ABTest.setAge(Auth.getInstance().getAge());
                                            ABTest.setSex(Auth.getInstance().getSex());
                                            ABTest.setMemberNo(Auth.getInstance().getMemberNo());
                                        }

                                        // The test id and the delay hour (custom dimension 25) are
                                        // attached to the current screen context before the
                                        // variation is requested and the event is sent, so the
                                        // event carries them.
                                        GATracker.setABTestForCurrentScreen(data.getTestId());
                                        GATracker.setCustomDimentionForCurrentScreenForEvent(25, String.valueOf(data.getDelayPushHour()));
                                        GALastStampManager.getInstance().getCurrentStamp().setAbTest(data.getTestId());
                                        ABTest.getVariation(data.getTestId(), false);

                                        // The event name records whether the user can actually see
                                        // notifications from the app: "push_impressed" when
                                        // enabled, "push_blocked" otherwise. The message id is
                                        // sent as a one-element list.
                                        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                                            GATracker.sendClickEvent("push_impressed", data.getNotiTitle(), -1, -1, Arrays.asList(new String[]{ msgID }) );
                                        } else {
                                            GATracker.sendClickEvent("push_blocked", data.getNotiTitle(), -1, -1, Arrays.asList(new String[]{ msgID }) );
                                        }

                                        // Flushing after the events pushes the queued A/B data out
                                        // now rather than waiting for the library's own schedule.
                                        ABTest.flush();
                                    } catch (Exception e) {
                                        Trace.e("11st-PushManager", e);
                                    }
                                }
                            }, new Response.ErrorListener() {

                        // Errors are ignored, so if the configuration cannot be fetched, no A/B
                        // tracking happens for this message.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    VolleyInstance.getInstance().getRequestQueue().add(request);
                }else{
                    // The library is already initialized, so the same tracking as in the callback
                    // runs synchronously here.
                    GATracker.setABTestForCurrentScreen(data.getTestId());
                    GATracker.setCustomDimentionForCurrentScreenForEvent(25, String.valueOf(data.getDelayPushHour()));
                    GALastStampManager.getInstance().getCurrentStamp().setAbTest(data.getTestId());
                    ABTest.getVariation(data.getTestId(), false);

                    if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                        GATracker.sendClickEvent("push_impressed", data.getNotiTitle(), -1, -1, Arrays.asList(new String[]{ msgID }) );
                    } else {
                        GATracker.sendClickEvent("push_blocked", data.getNotiTitle(), -1, -1, Arrays.asList(new String[]{ msgID }) );
                    }

                    ABTest.flush();
                }
            }catch (Exception e){
                Trace.e(e);
            }
        }

        if (Trace.isDebug) {
            Trace.d("11st-PushManager", "handleMessage. msgID: " + msgID + ", msgType: " + msgType + ", msg: " + msg + ", badge: " + badge);
        }

        // Messages without an id or type are logged and dropped. The id is needed later as the
        // PendingIntent request code and the notification id via hashCode.
        if (isEmptyString(msgID) || isEmptyString(msgType)) {
            Trace.e("11st-PushManager",
                    "Invalid parameters. msgID: " + msgID + ", msgType: " + msgType
                            + ", msg: " + msg + ", badge: " + badge);
            return;
        }

        // The badge defaults to 0 when missing or not an integer. For example, "3" gives 3, while
        // "abc" gives 0 plus a warning. A 0 badge leaves the notification count unset further
        // down.
        int nBadge = 0;
        if (!isEmptyString(badge)) {
            try {
                nBadge = Integer.valueOf(badge);
            } catch (NumberFormatException e) {
                Trace.w("11st-PushManager", "Invalid badge. badge: " + badge);
            }
        }

        // A payload that names a device is shown only when that id equals this device's id. A null
        // or empty device id means the message is shown on any device.
        if(data.getDeviceId()!=null && !"".equals(data.getDeviceId())){
            if(data.getDeviceId().equals(DeviceIdUtilRenvadex.getDeviceId(context)) == false){
                Trace.e("11st-PushManager", "don't show - push device id : " + data.getDeviceId() + ", current device id : " + DeviceIdUtilRenvadex.getDeviceId(context));
                return;
            }
        }

        // msgType "40" takes the chat path. msg becomes the notification title (the sellerNm
        // parameter) and orgMsg the body text. With no Intro activity, or a paused one, a
        // notification is posted; while Intro is in the foreground, a toast is shown instead.
        if ("40".equals(msgType)) {
            if(Intro.instance == null){
                generate11TocNotification(context, msgID, msgType, msg, orgMsg ,data);
            }else if(Intro.instance.paused){//not in app
                generate11TocNotification(context, msgID, msgType, msg, orgMsg ,data);
            }else{//in app
                // The toast receives the payload's root type as room type, msgID as room id and
                // msg as room name.
                show11TocToast(context, data.getRootType(), msgID, msg, writerMemNo, Auth.getInstance().getMemberNo() ,orgMsg);
            }

        } else {
            // Every other type goes through the image and notification chain with isPopup false.
            generateNotification(context, msgID, msgType, nBadge, data, false);
        }
    }



    /**
     * Does nothing when the data is null or has no logging URL. The timeout field is in seconds
     * and falls back to 10 when it is missing or not numeric, because parseInt throws on both. It
     * is then converted to milliseconds, so "5" becomes 5000. The response is only logged.
     */
    private void sendPushNotiCallUrl(final Context context, PushContentsData pushContentsData) {
        if(pushContentsData!=null) {
            try{
                String reqUrl = pushContentsData.getPushNotiCallToLog(); //서버에 전송
                if(reqUrl!=null && reqUrl.length()!=0){
                    int timeout = 10; //default
                    try{
                        timeout = Integer.parseInt(pushContentsData.getPushNotiCallToLogTimeOut());
                    }catch(Exception e){
                        Trace.e("11st-PushManager", e);
                    }

                    timeout = timeout*1000; //초 -> millisecond

                    Trace.d("11st-PushManager", "Request URL="+reqUrl +", Ori url="+reqUrl + ", timeout="+timeout);

                    StringRequestWithCookie request = new StringRequestWithCookie(context, reqUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Trace.d("11st-PushManager", "Response="+response);
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Trace.e("11st-PushManager", "Response failed", error);
                        }
                    });
                    // One retry is allowed with Volley's default backoff multiplier, so the
                    // logging URL can be requested up to twice, each attempt bounded by the
                    // computed timeout.
                    request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VolleyInstance.getInstance().getRequestQueue().add(request);
                }
            }catch(Exception e){
                Trace.e("11st-PushManager", e);
            }
        }
    }

    /**
     * First stage of the chain. The "http" prefix test also matches "https". With such a URL, the
     * thumbnail is downloaded off the main thread and the task's onPostExecute continues with
     * generateNotificationWithBanner. Otherwise the next stage runs immediately without a
     * thumbnail.
     */
    protected void generateNotification(final Context context, final String msgID, final String msgType, final int badge, final PushContentsData pushContentsData, final boolean isPopup) {
        if(context==null || pushContentsData == null) {
            return;
        }
        String iconUrl = pushContentsData.getThumbnailUrl();
        if(iconUrl!=null && iconUrl.startsWith("http")) {
            new ThumbnailDownloadTask(context, msgID, msgType, badge, pushContentsData,false).execute();
        } else {
            generateNotificationWithBanner(context, msgID, msgType, badge, pushContentsData, null, isPopup);
        }
    }

    /**
     * Second stage, which may receive a null thumbnail. With a banner URL, BannerDownloadTask
     * carries the thumbnail along and later chooses between popup and notification using isPopup
     * and isShowingPopup. Without a banner, the choice is made here from the popup type: "01"
     * opens the popup, and any other value, including null, posts a system notification.
     */
    protected void generateNotificationWithBanner(final Context context, final String msgID, final String msgType, final int badge, final PushContentsData	 pushContentsData, Bitmap bitmap, final boolean isPopup) {
        if(context==null || pushContentsData == null) {
            return;
        }
        String bannerUrl = pushContentsData.getBannerUrl();
        if(bannerUrl!=null && bannerUrl.startsWith("http")) {
            new BannerDownloadTask(context, msgID, msgType, badge, pushContentsData, isPopup, bitmap).execute();
        } else {
            String displayType = pushContentsData.getPopupType();
            if ("01".equals(displayType)) {
                generatePopup(context, msgID, msgType, badge, pushContentsData, bitmap, null);
            }else{
                generateNotificationInternal(context, msgID, msgType, badge, pushContentsData, bitmap, null);
            }
        }
    }

    /**
     * Notification id 11 and PendingIntent request code 11 are fixed, so each new chat
     * notification replaces the previous one. FLAG_CANCEL_CURRENT discards the old PendingIntent
     * so that tapping opens Intro with the newest message's extras. The ringer mode picks the
     * alert: vibrate mode gives vibration, normal mode gives the default notification sound, and
     * any other mode (silent) still sets the vibrate flag.
     */
    public void generate11TocNotification(final Context context, String msgId, String msgType, String sellerNm, String message, PushContentsData data) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(sellerNm);
        builder.setSmallIcon(R.mipmap.splashsmall);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        // The ticker shows "title:message", for example "Shop:Hello".
        builder.setTicker(sellerNm + ":" + message);

        Intent intent = new Intent(context, Intro.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("start_option", "push");
        intent.putExtra("msgID", msgId);
        intent.putExtra("msgType", msgType);
        intent.putExtra("pushContensData",data);

        android.app.PendingIntent contentIntent = android.app.PendingIntent.getActivity(context, 11, intent, android.app.PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);

        Notification mNotification = builder.build();
        // Overrides the timestamp set by the builder with the moment of posting.
        mNotification.when = System.currentTimeMillis();
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(11, mNotification);
    }

    /**
     * Final stage for system notifications. A blank or whitespace-only title falls back to the app
     * name. msgID.hashCode() serves as both the notification id and the PendingIntent request
     * code. A repeated msgID therefore replaces its notification and, through FLAG_UPDATE_CURRENT,
     * refreshes the intent extras, while different ids normally get separate entries. Below API 16
     * a custom RemoteViews layout is built here; newer systems delegate to PushNotificationUtil,
     * and only that path uses the warning message. Unless the method returns early, the logging
     * URL is always called afterwards.
     */
    public void generateNotificationInternal(Context context, String msgID, String msgType, int badge, PushContentsData pushContentsData, Bitmap thumNail, Bitmap banner) {
        if(context==null || pushContentsData == null) {
            return;
        }
        String notiTitle = pushContentsData.getNotiTitle();
        if (notiTitle == null || notiTitle.trim().length() == 0) {
            notiTitle = context.getString(R.string.app_name);
        }
        String notiMsg = pushContentsData.getNotiMessage();
        String warnMsg = pushContentsData.getWarnMessage();

        Intent notificationIntent = new Intent(context, Intro.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("start_option", "push");
        notificationIntent.putExtra("testId", pushContentsData.getTestId());
        notificationIntent.putExtra("msgID", msgID);
        notificationIntent.putExtra("msgType", msgType);
        notificationIntent.putExtra("pushContensData",pushContentsData);
        int sdkVersion = Build.VERSION.SDK_INT;
        android.app.PendingIntent contentIntent = android.app.PendingIntent.getActivity(context, msgID.hashCode(), notificationIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        if(sdkVersion<Build.VERSION_CODES.JELLY_BEAN) { // custom notification under 4.1 (JELLY_BEAN)
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
            contentView.setTextViewText(R.id.title, notiTitle);
            contentView.setTextViewText(R.id.text, notiMsg);
            // The layout's image keeps its default content when no thumbnail was downloaded.
            if(thumNail!=null) {
                contentView.setImageViewBitmap(R.id.image, thumNail);
            }
            Notification notification = new Notification();
            notification.icon = R.mipmap.splashsmall;
            notification.tickerText = notiTitle;
            notification.when = System.currentTimeMillis();

            // The count is applied only when positive, so the default badge of 0 leaves it unset.
            if(badge>0) {
                notification.number = badge;
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // A non-silent payload follows the ringer mode: vibrate mode vibrates, normal mode
            // plays the notification sound, and silent mode only flashes lights. A silent payload
            // replaces the defaults with lights alone, instead of adding to them, and sets
            // FLAG_SHOW_LIGHTS.
            if(!pushContentsData.isSilent()){
                AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                if(mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                } else if(mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                }
            }else{
                notification.defaults = Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            notification.contentIntent = contentIntent;
            notification.contentView = contentView;
            notify(context, notification, msgID.hashCode());
        } else {
            PushNotificationUtil.notificationWithBigPicture(context, notiTitle, notiMsg, warnMsg, thumNail, banner, msgID.hashCode(), contentIntent, badge, pushContentsData);
        }
        sendPushNotiCallUrl(context, pushContentsData); //서버에 전송
    }



    /**
     * Posting with an id that is already shown replaces that notification instead of adding
     * another.
     */
    void notify(Context context, Notification notification, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Opens PushMessageActivity in a new task, passing the payload. Bitmaps are not put into the
     * intent. Each one is written as a PNG to a fixed file name in the external cache directory,
     * and only its path is passed, so a later popup overwrites the earlier files. PNG is lossless,
     * so the quality argument of 100 has no effect.
     */
    protected void generatePopup(Context context, String msgID, String msgType, int badge, PushContentsData pushContentsData, Bitmap thumNail, Bitmap banner) {
        if (context == null || pushContentsData == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, PushMessageActivity.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushContensData", pushContentsData);
        if(thumNail != null){
            File parent = context.getExternalCacheDir();
            File f = new File(parent.getPath()+"/thumbnail");
            try{
                f.createNewFile();
                FileOutputStream fos = new FileOutputStream(f.getPath());
                thumNail.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                // The path is added only after the file was written and closed. After an
                // IOException the popup opens without that image.
                intent.putExtra("thumbnail", f.getPath());
            } catch (IOException e) {
                Trace.e(e);
            }
        }

        if(banner != null){
            File parent = context.getExternalCacheDir();
            File f = new File(parent.getPath()+"/banner");
            try{
                f.createNewFile();
                FileOutputStream fos = new FileOutputStream(f.getPath());
                banner.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                intent.putExtra("banner", f.getPath());
            } catch (IOException e) {
                Trace.e(e);
            }
        }
        // A failed launch is logged but does not stop the method. The follow-up notification or
        // log call below runs either way.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Trace.e("11st-PushManager", "Error on generatePopup.", e);
        } catch (Exception e) {
            Trace.e("11st-PushManager", "Error on generatePopup.", e);
        } finally {
            Trace.d("11st-PushManager", "Success to generatePopup.");
        }
        sendPopupWithNotification(context, msgID, msgType, badge, pushContentsData);
    }

    /**
     * 팝업 노출과 동시에 노티피케이션까지 발생되는 경우 처리 함수
     */
    private void sendPopupWithNotification(final Context context, String msgID, String msgType, int badge, PushContentsData pushContentsData) {
        //버튼라벨이 있는 메세지는 로그만 전송하고 노티피케이션은 보내지 않는다.
        boolean isHideBottomLayout = false;
        // The literal string "null" counts as no label just like an empty or null value, so in
        // those cases a notification is posted alongside the popup. generateNotificationInternal
        // sends the log call itself, so the log URL is requested once on either branch.
        String pushPopupBtnLabel = pushContentsData.getPushPopupBtnLabel();
        if(pushPopupBtnLabel != null && pushPopupBtnLabel.length() > 0 && !pushPopupBtnLabel.equals("null")) {
            isHideBottomLayout = true;
        }

        if(!isHideBottomLayout) {
            generateNotificationInternal(context, msgID, msgType, badge, pushContentsData, null, null);
        }else{
            sendPushNotiCallUrl(context, pushContentsData);
        }
    }

    /**
     * The toast is posted to the main looper so it is shown on the UI thread whichever thread
     * delivered the push. The try covers only the posting; an exception thrown later inside run is
     * not caught here.
     */
    private void show11TocToast(final Context context, String roomType, String roomId, String roomNm, String writerMemNo, String userId, String msg) {
        try{
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                @Override
                public void run() {
                    Toc11Manager.getInstance().showToast(context, roomType, roomId, roomNm, writerMemNo, userId, msg);
                }
            });
        }catch(Exception e){
            Trace.e("11st-PushManager", e);
        }
    }

    /**
     * An inner, non-static class, so it shares the outer singleton's downloader and popup flag.
     * The context is held weakly: a null context at construction makes onPostExecute do nothing. A
     * context that was collected in the meantime comes back as null, and the next stage then
     * returns early. A failed download yields a null bitmap, and the chain continues without a
     * thumbnail.
     */
    class ThumbnailDownloadTask extends AsyncTask<String, Integer, Bitmap> {

        String msgID;
        String msgType;
        int badge;
        PushContentsData pushContentsData;
        boolean isPopup = false;
        private final WeakReference<Context> contextReference;

        public ThumbnailDownloadTask(Context context, String msgID, String msgType, int badge, PushContentsData	 pushContentsData, boolean isPopup) {
            if (context != null) {
                contextReference = new WeakReference<Context>(context);
            } else {
                contextReference = null;
            }
            this.msgID = msgID;
            this.msgType = msgType;
            this.badge = badge;
            this.pushContentsData = pushContentsData;
            this.isPopup = isPopup;

            // Creates the shared downloader here as well, so the task works even if
            // getImageDownloader was never called.
            if (mImageDownloader == null) {
                mImageDownloader = new ImageDownloader();
                mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            if(pushContentsData!=null) {
                return mImageDownloader.downloadBitmap(pushContentsData.getThumbnailUrl());
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (contextReference != null) {
                Context context = contextReference.get();

                if(isPopup && !isShowingPopup) {
                    generateNotificationWithBanner(context, msgID, msgType, badge, pushContentsData, bitmap, isPopup);
                } else {
                    generateNotificationWithBanner(context, msgID, msgType, badge, pushContentsData, bitmap, isPopup);
                }
            }
        }
    }

    /**
     * Final asynchronous stage, carrying the thumbnail from the previous one. A popup is launched
     * only when the caller asked for one and no popup is currently showing; otherwise both bitmaps
     * go to a system notification. Any exception from either path is caught and logged, so a
     * failure here does not escape onPostExecute.
     */
    class BannerDownloadTask extends AsyncTask<String, Integer, Bitmap> {

        String msgID;
        String msgType;
        int badge;
        PushContentsData pushContentsData;
        boolean isPopup = false;
        private Bitmap thumNail;
        private final WeakReference<Context> contextReference;

        public BannerDownloadTask(Context context, String msgID, String msgType, int badge, PushContentsData	 pushContentsData, boolean isPopup, Bitmap bitmap) {
            if (context != null) {
                contextReference = new WeakReference<Context>(context);
            } else {
                contextReference = null;
            }
            this.msgID = msgID;
            this.msgType = msgType;
            this.badge = badge;
            this.pushContentsData = pushContentsData;
            this.isPopup = isPopup;
            this.thumNail = bitmap;
            if (mImageDownloader == null) {
                mImageDownloader = new ImageDownloader();
                mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // A null result just means a notification or popup without a banner, since the later
            // stages accept null bitmaps.
            if(pushContentsData!=null) {
                return mImageDownloader.downloadBitmap(pushContentsData.getBannerUrl());
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                if (contextReference != null) {
                    Context context = contextReference.get();

                    if(isPopup && !isShowingPopup) {
                        generatePopup(context, msgID, msgType, badge, pushContentsData, thumNail, bitmap);
                    } else {
                        generateNotificationInternal(context, msgID, msgType, badge, pushContentsData, thumNail, bitmap);
                    }
                }
            } catch (Exception e) {
                Trace.e("11st-PushManager", e);
            }
        }
    }
}
