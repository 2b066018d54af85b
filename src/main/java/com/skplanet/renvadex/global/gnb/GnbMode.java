/*
 * Holds one public, mutable static int, GNB_HEIGHT, starting at 1.
 */
package com.skplanet.renvadex.global.gnb;

public class GnbMode {
	public static int GNB_HEIGHT = 1;
}
