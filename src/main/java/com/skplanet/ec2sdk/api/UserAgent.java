/*
 * Builds the User-Agent string that describes the app, device kind, OS release and locale, and
 * caches it in a static field. getUserAgent builds it once from Conf.getMainContext() on the first
 * call, while the string is still null or empty, and returns the cached value after that.
 */
package com.skplanet.ec2sdk.api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.utils.CommonUtils;

import java.util.Locale;

public class UserAgent {
    private static String userAgent;
    private String deviceName = "androidphone";
    private Context application;

    private static final String sSdkName = "android_" + CommonUtils.getAppName();

    UserAgent(Context application) {
        // Keeps the application context, not the given context, so a cached instance does not hold
        // on to a shorter-lived context.
        this.application = application.getApplicationContext();
    }

    private String getDeviceName() {
        TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        // A device with no phone radio is reported as "androidpad"; because this changes the
        // field, a later call on the same object also returns "androidpad".
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            deviceName = "androidpad";
        }
        return deviceName;
    }

    private Locale getLocale() {
        Locale locale;
        // From API 24 the first entry of the configuration's locale list is used, and on older
        // releases the single locale field is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return application.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = application.getResources().getConfiguration().locale;
            return locale;
        }
    }

    @Override
    public String toString() {
        return String.format("%1$s (%2$s,android/%3$s,%4$s-%5$s) %6$s/%7$s",
                "TalkPlus/1.0",
                getDeviceName(),
                Build.VERSION.RELEASE,
                getLocale().getLanguage(),
                getLocale().getCountry(),
                sSdkName,
                "1.06.11.00");
    }

    public static String getUserAgent(){
        if(TextUtils.isEmpty(userAgent)){
            userAgent = new UserAgent(Conf.getMainContext()).toString();
        }

        return userAgent;
    }
}
