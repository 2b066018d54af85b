/*
 * Wraps a reflected Field for exclusion strategies; the precondition check rejects a null field at
 * construction.
 */
package com.skplanet.payment.external.libs.google.gson;

import com.skplanet.payment.external.libs.google.gson.internal.$Gson$Preconditions;

import java.lang.reflect.Field;

public final class FieldAttributes {
  private final Field field;

  public FieldAttributes(Field f) {
    $Gson$Preconditions.checkNotNull(f);
    this.field = f;
  }
}
