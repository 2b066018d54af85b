package com.skplanet.renvadex.global.baidu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Baidu registration id under key "baiduRegId" in the private preference file
 * "com.baidu.push". An unset id reads as "".
 */
public class BaiduRegister {
    /**
     * {@link SharedPreferences} 에서 기기에 할당된 Registration ID를 가져옵니다.
     * @param context
     *            Context
     * @return 기기에 할당된 registration ID 또는 빈문자열
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("baiduRegId", "");

        return registrationId;
    }

    /**
     * {@link SharedPreferences} 에 기기에 할당된 Registration ID를 저장합니다.
     * @param context
     *            Context
     * @param regId
     *            Registration ID
     * @return 이전 Registration ID 또는 빈문자열
     */
    static String setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String oldRegistrationId = prefs.getString("baiduRegId", "");

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("baiduRegId", regId);
        // commit() writes synchronously, so the new id is stored before the previous one is
        // returned.
        editor.commit();
        return oldRegistrationId;
    }

    /**
     * {@link SharedPreferences} 에서 기기에 할당된 Registration ID를 삭제합니다.
     * @param context
     *            Context
     * @return 이전 Registration ID 또는 빈문자열
     */
    static String clearRegistrationId(Context context) {
        // Clearing stores "" instead of removing the key, so a cleared id and a never-set id both
        // read as "".
        return setRegistrationId(context, "");
    }

    /**
     * {@link SharedPreferences} 객체를 가져옵니다.
     * @param context
     *            Context
     * 
     * @return {@link SharedPreferences} 객체
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences("com.baidu.push",
                Context.MODE_PRIVATE);
    }
}
