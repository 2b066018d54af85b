package com.skplanet.imgproc;

public class Utility {

	/**
	 * Fills rgb from the NV21 frame in native code. Buffer sizes are not checked in Java.
	 */
	static native void nDecodeNV21toRGB(int[] rgb, byte[] nv21, int width, int height);

	public static void decodeNV21toRGB(int[] rgb, byte[] nv21, int width, int height) {
		nDecodeNV21toRGB(rgb, nv21, width, height);
	}

}
