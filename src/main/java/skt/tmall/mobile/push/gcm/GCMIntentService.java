/*
 * Handles GCM callbacks. Registration, unregistration and error events show a status message and
 * broadcast a numeric result through PushCommonUtil. Incoming pushes go to handleMessage, which
 * unpacks the intent extras into a PushContentsData and passes it, with the raw message fields, to
 * PushManager. handleMessage is static and needs only a context and an intent.
 */
package skt.tmall.mobile.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.preferences.Defines;

import skt.tmall.mobile.push.PushCommonUtil;
import skt.tmall.mobile.push.PushManager;
import skt.tmall.mobile.push.domain.PushContentsData;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

/**
 * GCM인텐트서비스.
 * 
 * @see com.google.android.gcm.GCMBaseIntentService
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Trace.i("11st-GCMIntentService", "Device registered: regId = " + registrationId);

		String message = getString(R.string.gcm_registered);
		PushCommonUtil.displayMessage(context, message);

		// Registration success broadcasts 200; failures use -201 from onError and -202 from
		// onUnregistered.
		PushCommonUtil.broadcastRegisterResult(context, 200);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Trace.e("11st-GCMIntentService", "Device unregistered");

		String message = getString(R.string.gcm_unregistered);

		PushCommonUtil.displayMessage(context, message);
		// -202 is broadcast only while the registrar still marks the device as registered on the
		// server; otherwise the callback is only logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			PushCommonUtil.broadcastRegisterResult(context, -202);
		} else {
			Trace.i("11st-GCMIntentService", "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Trace.i("11st-GCMIntentService", "Received message");

		// Failures in displaying or parsing are logged and not rethrown.
		try {
			String message = getString(R.string.gcm_message);
			PushCommonUtil.displayMessage(context, message);

			handleMessage(context, intent);
		} catch (Exception e) {
			Trace.e(e);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Trace.i("11st-GCMIntentService", "Received deleted messages notification");

		String message = getString(R.string.gcm_deleted, total);
		PushCommonUtil.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Trace.i("11st-GCMIntentService", "Received error: " + errorId);

		String message = getString(R.string.gcm_error, errorId);
		PushCommonUtil.displayMessage(context, message);
		PushCommonUtil.broadcastRegisterResult(context, -201);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Trace.i("11st-GCMIntentService", "Received recoverable error: " + errorId);

		String message = getString(R.string.gcm_recoverable_error, errorId);
		PushCommonUtil.displayMessage(context, message);

		// Returns the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Reads the push payload from the intent extras. An intent without extras does nothing, and
	 * any exception is logged.
	 */
	public static void handleMessage(Context context, Intent intent) {
		try {
			
			Trace.e("11st-GCMIntentService", "handleMessage domain: " + Defines.getDomain() + "\nintent: " + intent);
			
			// make a content data object.
			PushContentsData pushContentData = null;
			Bundle extras = intent.getExtras();

			if (extras != null) {
				String msgID = extras.getString("msgID");						//!< 메시지 ID.
				String msgType = extras.getString("msgType");					//!< 메시지 타입.
				String msg = extras.getString("msg");							//!< 메시지 본문.
				String badge = extras.getString("badge");						//!< app badge 숫자 값.
				String orgMsg = extras.getString("orgMsg");						//!< 본문 이전 푸시 본문
				String writerMemNo = extras.getString("writerNo");				//!< 작성자
				// A missing orgMsg or the literal text "null" both become "", and a missing
				// writerNo becomes "", so PushManager never gets null for these two.
				if (orgMsg == null || "null".equals(orgMsg))
					orgMsg = "";
				if (writerMemNo == null)
					writerMemNo = "";

				pushContentData = new PushContentsData();

				pushContentData.setNotiTitle(extras.getString("notiTitle"));	//!< 푸쉬 제목.
				pushContentData.setNotiMessage(extras.getString("notiMessage"));//!< 푸쉬 메시지.
				// The silent flag comes from the stored user setting, not from the push.
				pushContentData.setSilent(UtilSharedPreferences.getBoolean(context, "BOOLEAN_SETTING_IS_SILENT", false));
				pushContentData.setDetailUrl(extras.getString("detailUrl"));	//!< 푸쉬 Detail 페이지.
				pushContentData.setErrCode(extras.getString("errCode"));		//!< 에러 코드.
				pushContentData.setErrMsg(extras.getString("errMsg"));			//!< 에러 메세지.
				pushContentData.setBannerUrl(extras.getString("bannerUrl"));	//!< Rich Push 팝업 이미지
				pushContentData.setThumbnailUrl(extras.getString("thumbnailUrl"));//!< Rich Push 이미지 링크
				pushContentData.setWarnMessage(extras.getString("warnMessage"));//!< Rich Push 주의메세지
				pushContentData.setDirectPushVersion(extras.getString("isPushVer"));	// DirectPush Version
				// True only when the extra is exactly "1"; a missing or different value gives
				// false.
				pushContentData.setDirectPushYN("1".equals(extras.getString("isDirectPush")) == true);	// DirectPush 여부
				pushContentData.setMemNo(extras.getString("memNo"));			// DirectPush memNo
				// Every push built here gets popup type "02", whatever its extras hold.
				pushContentData.setPopupType("02");								// popup type
				// The root type is filled from the "roomType" extra.
				pushContentData.setRootType(extras.getString("roomType"));		// roomType
				pushContentData.setPushNotiCallToLog(extras.getString("pushNotiCallToLog"));
				pushContentData.setPushNotiCallToLogTimeOut(extras.getString("pushNotiCallToLogTimeOut"));
				pushContentData.setDeviceId(extras.getString("deviceId"));		// DeviceId
				// msgID, msgType, msg, badge and the normalized orgMsg and writerMemNo are passed
				// separately from the content object.
				PushManager.getInstance().handleMessage(context, msgID, msgType, msg, badge, orgMsg, pushContentData, writerMemNo);
			}

		} catch (Exception e) {
			Trace.e("11st-GCMIntentService", e);
		}
	}
}
