/*
 * Receives Baidu push notification broadcasts and unpacks the custom JSON inside the message's
 * public_msg extra. It then hands the fields to PushManager. onReceive only filters by action, and
 * the static handleMessage does all the parsing, so handleMessage can also be called directly with
 * any intent that carries that extra.
 */
package com.skplanet.renvadex.global.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.pushservice.message.PublicMsg;
import com.skplanet.renvadex.global.preferences.Defines;

import org.json.JSONObject;

import skt.tmall.mobile.push.PushManager;
import skt.tmall.mobile.push.domain.PushContentsData;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class BaiduPushReceiver extends BroadcastReceiver {
	private static final String TAG = BaiduPushReceiver.class.getSimpleName();
	private final String PUSH_MESSAGE_DATA = "pushMessageData";
	private String BAIDU_RECEIVER = "com.baidu.android.pushservice.action.notification.SHOW";
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		Trace.d(TAG, "onReceive - intent : " + intent);
		// A null intent, or a broadcast with any other action, is ignored.
		if (intent != null && BAIDU_RECEIVER.equals(intent.getAction())) {
			mContext = context;
			handleMessage(context, intent);
		}
	}

	public static void handleMessage(Context context, Intent intent) {
		try {
			Trace.e(TAG, "handleMessage domain: " + Defines.getDomain() + "\nintent: " + intent);
			Bundle extras = intent.getExtras();
			if (null != extras) {

				Object object = extras.get("public_msg");

				PublicMsg publicMsg = null;
				// Without a public_msg extra there is nothing to parse, so the method returns
				// before PushManager is called.
				if (null == object) {
					Trace.e(TAG, "Baidu push data is null");
					return;
				} else {
					publicMsg = (PublicMsg) object;
					Trace.e(TAG, "publicMsg = " + publicMsg.toString());
				}

				// A custom content string that is not a JSON object throws JSONException, which
				// the outer catch logs.
				JSONObject jsonData = new JSONObject(publicMsg.mCustomContent);
				// optString gives an empty string for an absent key, so missing fields arrive as
				// "" rather than null.
				String msgID = jsonData.optString("msgID");
				String msgType = jsonData.optString("msgType");
				String msg = jsonData.optString("msg");
				String badge = jsonData.optString("badge");

				String orgMsg = jsonData.optString("orgMsg");
				// A JSON null value comes back from optString as the text "null", and that text is
				// turned into an empty string here.
				if (orgMsg == null || "null".equals(orgMsg)) orgMsg = "";

				String writerMemNo = jsonData.optString("writerNo");
				if (writerMemNo == null) writerMemNo = "";

				PushContentsData contentsData = new PushContentsData();
				contentsData.setNotiTitle(jsonData.optString("notiTitle"));
				contentsData.setNotiMessage(jsonData.optString("notiMessage"));
				// Silent mode comes from the app's stored setting, not from the payload, and it is
				// false when the setting was never stored.
				contentsData.setSilent(UtilSharedPreferences.getBoolean(context, "BOOLEAN_SETTING_IS_SILENT", false));

				contentsData.setDetailUrl(jsonData.optString("detailUrl"));
				contentsData.setErrCode(jsonData.optString("errCode"));
				contentsData.setErrMsg(jsonData.optString("errMsg"));

				contentsData.setBannerUrl(jsonData.optString("bannerUrl"));
				contentsData.setThumbnailUrl(jsonData.optString("thumbnailUrl"));
				contentsData.setWarnMessage(jsonData.optString("warnMessage"));
				contentsData.setDirectPushVersion(jsonData.optString("isPushVer"));
				// Only the exact string "1" turns direct push on; "0", "true" or a missing key all
				// give false.
				contentsData.setDirectPushYN("1".equals(jsonData.optString("isDirectPush")));
				contentsData.setMemNo(jsonData.optString("memNo"));
				contentsData.setPopupType("02");
				contentsData.setRootType(jsonData.optString("roomType"));
				contentsData.setPushNotiCallToLog(jsonData.optString("pushNotiCallToLog"));
				contentsData.setPushNotiCallToLogTimeOut(jsonData.optString("pushNotiCallToLogTimeOut"));
				contentsData.setDeviceId(jsonData.optString("deviceId"));

				PushManager.getInstance().handleMessage(context, msgID, msgType, msg, badge, orgMsg, contentsData, writerMemNo);
			}
		} catch (Exception e) {
			Trace.e(TAG, e);
		}
	}

}
