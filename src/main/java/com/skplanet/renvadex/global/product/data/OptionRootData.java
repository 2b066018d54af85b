/*
 * Declares an empty data class with no fields or methods.
 */
package com.skplanet.renvadex.global.product.data;

public class OptionRootData {
}
