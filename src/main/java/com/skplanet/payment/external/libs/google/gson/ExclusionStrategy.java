/*
 * Decides exclusions: returning true skips the given field or whole class.
 */
package com.skplanet.payment.external.libs.google.gson;

public interface ExclusionStrategy {
  boolean shouldSkipField(FieldAttributes f);
  boolean shouldSkipClass(Class<?> clazz);
}
