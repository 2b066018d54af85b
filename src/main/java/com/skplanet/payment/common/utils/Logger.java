/*
 * Logging methods with empty bodies: callers still build their argument strings, but nothing is
 * written anywhere.
 */
package com.skplanet.payment.common.utils;

public class Logger {

    public static void logVerbose(String format) {
    }

    public static void logInfo(String format) {
    }

    public static void logWarning(String format) {
    }

    public static void logException(String msg, Throwable t) {
    }

    public static void logDebug(String format) {
    }
}
