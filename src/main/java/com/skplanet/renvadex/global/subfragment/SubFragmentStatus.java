/*
 * Process-wide static flags for category and search state, starting at 0, 0 and true.
 */
package com.skplanet.renvadex.global.subfragment;

public class SubFragmentStatus {
	public static int categoryStatus = 0;
	public static int searchStatus = 0;
	public static boolean isCategoryChanged = true;
}
