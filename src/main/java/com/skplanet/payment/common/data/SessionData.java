/*
 * Holds session values in a static map shared across the process, keyed by fixed names.
 */
package com.skplanet.payment.common.data;

import java.util.HashMap;
import java.util.Map;

public class SessionData {

    private static Map<String, String> sessionValues = new HashMap<String, String>();

    public static void setNFilterKey(String key) {
        sessionValues.put("NFILTER", key);
    }

    public static void setAppSetCookies(String cookies) {
        // A null value removes the entry instead of storing null.
        if (cookies == null) {
            sessionValues.remove("APP_SET_COOKIES");
        } else {
            sessionValues.put("APP_SET_COOKIES", cookies);
        }
    }
}
