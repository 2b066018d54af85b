package com.skplanet.imgproc;

public class Utility {

	/**
	 * Fills rgb (opaque ARGB) from the NV21 frame: the Y plane, then one V,U pair per 2x2 block.
	 * Buffer sizes are not checked.
	 */
	static void nDecodeNV21toRGB(int[] rgb, byte[] nv21, int width, int height) {
		int frameSize = width * height;
		for (int j = 0; j < height; j++) {
			int uv = frameSize + (j >> 1) * width;
			for (int i = 0; i < width; i++) {
				int y = Math.max(0, (0xff & nv21[j * width + i]) - 16);
				int v = (0xff & nv21[uv + (i & ~1)]) - 128;
				int u = (0xff & nv21[uv + (i & ~1) + 1]) - 128;
				int y1192 = 1192 * y;
				int r = Math.min(262143, Math.max(0, y1192 + 1634 * v));
				int g = Math.min(262143, Math.max(0, y1192 - 833 * v - 400 * u));
				int b = Math.min(262143, Math.max(0, y1192 + 2066 * u));
				rgb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	public static void decodeNV21toRGB(int[] rgb, byte[] nv21, int width, int height) {
		nDecodeNV21toRGB(rgb, nv21, width, height);
	}

}
