/*
 * Schedules and cancels one-shot wake-up alarms described in JSON, each delivered to
 * LocalAlarmReceiver at a wall-clock time. An alarm is identified by its eventid: the same id
 * yields the same PendingIntent request code. So addAlarm with an existing id replaces that alarm,
 * and removeAlarm with the id cancels it.
 */
package com.skplanet.renvadex.global.localalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class LocalAlarmManager {
	private static LocalAlarmManager instance;
	private final String TAG = "LocalAlarmManager";
	
	public static LocalAlarmManager getInstance(){
		if(instance == null){
			instance = new LocalAlarmManager();
		}
		
	    return instance;
	}

    /**
     * Reads the keys eventid, message, date and eventurl. optString turns a missing key into an
     * empty string, so an absent date fails in parse with ParseException. That exception reaches
     * the caller, as does JSONException for malformed input.
     */
    public void addAlarm(Context context, String strJson) throws JSONException, ParseException {
    	Trace.i(TAG, "addAlarm - " + strJson);
    	
    	JSONObject json = new JSONObject(strJson);
    	
        String eventId = null;
        String message = null;
        String date = null;
        String eventurl = null;
        eventId = json.optString("eventid");
        message = json.optString("message");
        date = json.optString("date");
        eventurl = json.optString("eventurl");
    	
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, LocalAlarmReceiver.class);
        i.putExtra("eventid", eventId);
        i.putExtra("message", message);
        i.putExtra("date", date);
        i.putExtra("eventurl", eventurl);
        
        // date must be 14 digits, from year through seconds, and is read in the device's default
        // time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        Date dateDate = sf.parse(date);
        int intEventId = eventId.hashCode();
        
        // FLAG_UPDATE_CURRENT swaps in the new extras if a PendingIntent with this request code
        // already exists.
        PendingIntent pi = PendingIntent.getBroadcast(context, Math.abs(intEventId), i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, dateDate.getTime(), pi);
    }
    
    public void removeAlarm(Context context, String strJson) throws JSONException {
    	Trace.i(TAG, "removeAlarm - " + strJson);
    	
    	JSONObject json = new JSONObject(strJson);
    	
        String eventId = null;
        eventId = json.optString("eventid");
        
        // Extras are not part of PendingIntent matching, so an intent with only the same target
        // class and request code finds the one addAlarm created.
        Intent i = new Intent(context, LocalAlarmReceiver.class);
        i.putExtra("eventid", eventId);
        
        int intEventId = eventId.hashCode();
        
        PendingIntent pi = PendingIntent.getBroadcast(context, Math.abs(intEventId), i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi); 
    }
}
