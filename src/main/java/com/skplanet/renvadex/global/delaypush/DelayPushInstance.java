package com.skplanet.renvadex.global.delaypush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.push.PushManager;
import skt.tmall.mobile.push.domain.PushContentsData;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

/**
 * A single shared instance, created on first use.
 */
public class DelayPushInstance {
	
	private static DelayPushInstance instance = null;

	public static DelayPushInstance getInstance(){
		if(instance == null){
			instance = new DelayPushInstance();
		} 
		return instance;
	}
	
	
	/**
	 * 저장해 두었던 push를 지운다.
	 * @param context
	 * @param msgId
	 */
	public void cancelAlarm(Context context, String msgId) {
		Intent intent = new Intent(context, DelayPushReceiver.class);
		intent.putExtra("msgId", msgId);
		
		// msgId 를 requestCode 로 쓴다.
		int intMsgId = Integer.parseInt(msgId);
		PendingIntent sender = PendingIntent.getBroadcast(context, intMsgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				
		// Cancel alarms
		am.cancel(sender);
	}

	
	/**
	 * 예약했던 push가 있다면 상태바에 보여준다.(한개만 보여준다)
	 * -push를 보여준 데이터는 삭제한다. (예약됬다가 보여진 push한건의 데이터만)
	 * @param context
	 * @param msgId
	 */
	public void sendReservedPushAndRemove(Context context, String msgId){
		
		try{
			// Records are joined by LINE_DIVIDER and fields by WORD_DIVIDER. Field 0 is msgId,
			// fields 1 to 5 go to handleMessage, and field 6 is the JSON payload.
			final String LINE_DIVIDER = "IIIII";
			final String WORD_DIVIDER = "_____";
			
			String reservedData = UtilSharedPreferences.getString(context, "DELAY_PUSH_INSTANCE", "");
			String[] allData = reservedData.split(LINE_DIVIDER);
			
			String nextRemains ="";
			for(int i = 0; i < allData.length; i++){
				String input = allData[i];
				
				String[] singleData = input.split(WORD_DIVIDER);
				// Every record with this msgId is shown and dropped, even when its payload fails
				// to parse. A record with fewer than 7 fields fails inside the inner try and is
				// dropped too.
				if(singleData[0].equals(msgId)){ // 하나의 데이터
					// 즉, 현재 예약한 걸 알리라는 거다.
					try {
						JSONObject jObj;
						jObj = new JSONObject(singleData[6]);
						PushContentsData pathInfo = new PushContentsData();
						pathInfo.setData(jObj);
						pathInfo.setDelayPushHour(1);
						PushManager.getInstance().handleMessage(context, singleData[0], singleData[1], singleData[2],
								singleData[3], singleData[4], pathInfo, singleData[5]);
					}
					 catch (Exception e) {
							Trace.e(e);
					}
					
					// 현재 메시지는 남겨두지 않음.
				} else{ 
					// 예약한 상태로 남아있음 현재 메시지가 아닌 건
					if( nextRemains.equals("") == false){
						nextRemains += LINE_DIVIDER;
					}
					nextRemains += allData[i];
				}
			}
			// The store is rewritten even when nothing matched. It becomes empty once every record
			// is consumed.
			UtilSharedPreferences.putString(context, "DELAY_PUSH_INSTANCE", nextRemains);
		}catch(Exception e){
			Trace.e(e);
		}
	}
	
	
	/**
	 * push 저장소에 있던 예약 데이터 보여주는 식으로 수정
	 * @param context
	 */
	public void sendPushIfThereIsWaitingOne(Context context){
		
		final String LINE_DIVIDER = "IIIII";
		final String WORD_DIVIDER = "_____";
		
		//push를 가져온다.
		String reservedData = UtilSharedPreferences.getString(context, "DELAY_PUSH_INSTANCE", "");
		String[] allData = reservedData.split(LINE_DIVIDER);
		
		try{
			// Splitting an empty store still yields one empty element, so index 0 always exists.
			if(allData.length > 0){
				String[] currentData = allData[0].split(WORD_DIVIDER);
				
				// A record with fewer than 7 fields is not shown, but the loop below still removes
				// it.
				if(currentData.length >= 7){ // instanceId 추가해서 7개 
					// 즉, 현재 예약한 걸 알리라는 거다.
					try {
						JSONObject jObj;
						jObj = new JSONObject(currentData[6]);
						PushContentsData pathInfo = new PushContentsData();
						pathInfo.setData(jObj);
						// 알림 시간 메시지가 왔을 경우에는 알려줘야하는 시간이 왔으므로 delayPushHour는 세팅할 필요 없음.
						PushManager.getInstance().handleMessage(context, currentData[0], currentData[1], currentData[2],
								currentData[3], currentData[4], pathInfo, currentData[5]);
						
						// 현재 보여줄 메시지는 알림시간이 되었으므로 알람은 취소한다.
						cancelAlarm(context, currentData[0]);
					}
					 catch (Exception e) {
							Trace.e(e);
					}
				}
			}
		} catch(Exception e){
			Trace.e(e);
		}
		
		try {
			//보여주기만 하고 남아있어야하는 놈은 0번째가 사라져있음 
			String nextRemains = "";
			// The first record is always dropped, whether it was shown or not. For example, A
			// IIIII B IIIII C becomes B IIIII C.
			for(int i = 1; i < allData.length; i++){
				if(i > 1){
					nextRemains += LINE_DIVIDER;
				}
				nextRemains += allData[i];
			}
			UtilSharedPreferences.putString(context, "DELAY_PUSH_INSTANCE", nextRemains);
		
		} catch (Exception e) {
			Trace.e(e);
		}
		
		
	}
	
	/**
	 * 네트워크 확인.
	 * 1. 임의의 주소에 접속시도해서 응답이 오면 true, 아니라면 false
	 * 2. 네트워크 연결이 되지 않았으면 false
	 */
	public void checkNetworkAvailable(final NetworkAvailableCallback callback){
		// Any successful response counts as online, and the body is ignored.
		String testUrl = "http://shop.example/MW/App/preload/app_preload_v2.js";
		StringRequest stringRequest =  new StringRequest(testUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                    	try {
                    		if(callback != null) callback.onResult(true);
						} catch (Exception e) {
							Trace.e(e);
						}
			    }
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if(callback != null) callback.onResult(false);
			}
		});
		 VolleyInstance.getInstance().getRequestQueue().add(stringRequest);
	}

	public interface NetworkAvailableCallback {		
		public void onResult(boolean b);
	}
}
