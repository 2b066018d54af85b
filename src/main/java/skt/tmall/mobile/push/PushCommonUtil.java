package skt.tmall.mobile.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.skplanet.renvadex.global.R;

import skt.tmall.mobile.manager.HBConfigManager;
import skt.tmall.mobile.util.Trace;

public final class PushCommonUtil {
	
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * GCM 공통
	 */
    public static final String DISPLAY_MESSAGE_ACTION = PushCommonUtil.class.getPackage().getName() + ".DISPLAY_MESSAGE";
    public static final String REGISTER_RESULT_ACTION = PushCommonUtil.class.getPackage().getName() + ".REGISTER_RESULT";
    
    public static boolean mIsRunning = false;

    /**
     * Notifies UI to display a message.
     * 
     * @param context application's context.
     * @param message message to be displayed.
     */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Notifies Activity of PushAdapter register result.
	 */
	public static void broadcastRegisterResult(Context context, int resultCode) {
	    Intent intent = new Intent(REGISTER_RESULT_ACTION);
	    // The result is delivered only through the "resultCode" int extra.
	    intent.putExtra("resultCode", resultCode);
	    context.sendBroadcast(intent);
	}
	
	/**
	 * 단말 식별 키
	 */
	public static String getDeviceId(Context context) {
	    return HBConfigManager.getInstance().getDeviceID(context);
	}
	
	/**
	 * 앱 버전코드 반환
	 */
	public static String getVersionCode(Context context) {
	    String verstionCode;
	    
	    try {
	        verstionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } 
	    catch (PackageManager.NameNotFoundException e) {
	        verstionCode = "";
	        Trace.e("shop-PushCommonUtilities", "Fail to getVersionCode." + e);
        }
	    
	    return verstionCode;
	}
	
	/**
     * GCM 단말등록 공지 
     * Initial use key를 저장할 Custom SharedPreference를 반환한다.
     */
    private static SharedPreferences getCustomGCMPreferences(Context context) {
        // A separate private preferences file, so it does not share keys with the app's default
        // preferences.
        return context.getSharedPreferences("skt.tmall.mobile.gcm", Context.MODE_PRIVATE);
    }
    
    /**
     * GCM 단말등록 공지 
     * Initial use key를 저장한다.
     */
    public static void setInitialUse(Context context, boolean isInitialUse) {
        SharedPreferences prefs = getCustomGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is spelled "setInitalUse" and must match isContainsInitialUse. Renaming it would
        // make previously stored flags invisible. commit() writes synchronously.
        editor.putBoolean("setInitalUse", isInitialUse);
        editor.commit();
    }
    
    /**
     * GCM 단말등록 공지 
     * Initial use key 존재 유무를 반환한다.
     */
    public static boolean isContainsInitialUse(Context context) {
        SharedPreferences prefs = getCustomGCMPreferences(context);
        return prefs.contains("setInitalUse");
    }
    
	
    /**
     * 유효성 체크
     */
	public static void checkValidation(Context context) {
        checkNotNull(context, SENDER_ID, "SENDER_ID");
	}
	
	/**
	 * Checks whether the value is non-null.
	 * 
	 * @param reference an object reference.
	 * @param name the name of the reference.
	 * 
	 * @throws NullPointerException if {@code reference} is {@code null}.
	 */
	private static void checkNotNull(Context context, Object reference, String name) {
	    if (reference == null) {
	        throw new NullPointerException(
	                context.getString(R.string.error_config, name));
	    }
	}
}
