/*
 * Reads the device's own line number and rewrites it in Korean domestic form without brackets,
 * dashes, plus signs or p characters. It returns an empty string when the API level is below 23,
 * READ_PHONE_STATE is not granted, or the number is null or empty.
 */
package com.skplanet.payment.common.utils;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneNumberHelper {

    public static String getPhoneNumber(final Context context) {
        String result = "";

        //API 23 이상에서 READ_PHONE_STATE 권한이 있을 때만 getLine1Number 조회
        if (Build.VERSION.SDK_INT >= 23) {
            PackageManager pm = context.getPackageManager();
            int permissionCheck = pm.checkPermission(permission.READ_PHONE_STATE, context.getPackageName());

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                String phoneNumber = tm.getLine1Number();

                if (!TextUtils.isEmpty(phoneNumber)) {
                    result = phoneNumber.replace("(", "").replace(")", "").replace("-", "");

                    // The international prefix becomes a leading zero, e.g. "+82-10-1234-5678"
                    // becomes "+821012345678" after the first replaces, then "01012345678".
                    if (result.startsWith("+82")) {
                        result = "0" + result.substring(3);
                    }

                    // This runs after the +82 check, so numbers with other country codes only lose
                    // the plus sign and keep their country digits.
                    result = result.replace("+", "").replace("p", "").replace("P", "");
                }
            }
        }

        return result;
    }
}
