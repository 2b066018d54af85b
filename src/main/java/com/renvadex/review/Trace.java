/*
 * Logging entry points with empty bodies, so calls to d and e do nothing.
 */
package com.renvadex.review;

public class Trace {

	public static void d(String tag, String msg) {
	}

	public static void e(String tag, Exception e) {
	}

}
