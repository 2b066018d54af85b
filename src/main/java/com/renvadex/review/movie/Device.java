/*
 * Answers device-specific capability questions by checking Build.MODEL against fixed model-name
 * lists, plus one check on the SDK level. A model counts as listed when its name contains any list
 * entry, so one entry covers the variants that share that prefix.
 */
package com.renvadex.review.movie;

import android.os.Build;

public class Device {
	private static String[] NOT_SUPPORT_FRONT_CAMERA_DEVICES = { "SHW-M110", "SHW-M190", "IM-A730", "Nexus S", "IM-A600" };
	private static String[] MIRRORED_FRONT_CAMERA_DEVICES = { "Z710e" };
	private static String[] PLAY_ON_2_X_MODE_DEVICES = { "LG-SU880", "LG-SU660" };
	private static String[] NOT_SUPPORT_GRAPHICBUFFER_DEVICES = { "SHV-E300", "SHW-M380" };
	private static String[] RUN_ON_OMX_CODEC = { "LG-F300", "LG-F320" };

	public static boolean isVideoOrientationSupported() {
		return Build.VERSION.SDK_INT >= 14;
	}

	public static boolean isFrontCameraSupported() {
		boolean supported = true;

		// The scan stops at the first entry contained in Build.MODEL, and a model matching nothing
		// is treated as supported.
		for(String model : NOT_SUPPORT_FRONT_CAMERA_DEVICES) {
			if(Build.MODEL.contains(model)) {
				supported = false;
				break;
			}
		}

		return supported;
	}

	public static boolean isMirrorCamera() {
		boolean mirror = false;

		for(String model : MIRRORED_FRONT_CAMERA_DEVICES) {
			if(Build.MODEL.contains(model)) {
				mirror = true;
				break;
			}
		}

		return mirror;
	}

	public static boolean playOn2XMode() {
		boolean playOn2XMode = false;

		for(String model : PLAY_ON_2_X_MODE_DEVICES) {
			if(Build.MODEL.contains(model)) {
				playOn2XMode = true;
				break;
			}
		}

		return playOn2XMode;
    }

}
