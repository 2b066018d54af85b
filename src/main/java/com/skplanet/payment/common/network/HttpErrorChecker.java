/*
 * Treats HTTP status 400 and above as errors; lower codes, 0 included, do not.
 */
package com.skplanet.payment.common.network;

public class HttpErrorChecker {

    public static boolean isErrorStatus(int httpStatus) {
        return (httpStatus >= 400); // 200 : OK, 201 : Created
    }
}
