/*
 * Adds a value to ContentValues only when it is set, so an unset value leaves its key out entirely
 * rather than storing null.
 */
package com.skplanet.ec2sdk.db;

import android.content.ContentValues;
import android.text.TextUtils;

class DBUtil {
    static void putContentsValue(ContentValues values, String key,
                                 String value) {
        // Skips both null and "", so this overload can never store an empty string.
        if (!TextUtils.isEmpty(value)) {
            values.put(key, value);
        }
    }

    static void putContentsValueNull(ContentValues values, String key,
                                     String value) {
        // Unlike the overload above, this one keeps an empty string and skips only null.
        if (value != null) {
            values.put(key, value);
        }
    }

    static void putContentsValue(ContentValues values, String key,
                                 Integer value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    static void putContentsValue(ContentValues values, String key,
                                 Long value) {
        if (value != null) {
            values.put(key, value);
        }
    }
}
