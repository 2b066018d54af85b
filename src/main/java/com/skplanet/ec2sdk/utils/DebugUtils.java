/*
 * Provides a single static log entry point, gated on Conf.DEBUG.
 */
package com.skplanet.ec2sdk.utils;

import com.skplanet.ec2sdk.Conf;

public class DebugUtils {
	public static void log(Object log) {
		if (Conf.DEBUG) {
		}
	}
}
