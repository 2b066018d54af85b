/*
 * Reports a fixed count of one hundred product cell types to its callers.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

public class PCellType {
	public static int getTypeCount() {
		return 100;
	}
}
