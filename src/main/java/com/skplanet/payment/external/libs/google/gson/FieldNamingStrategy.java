/*
 * Contract for turning a reflected field into its serialized name.
 */
package com.skplanet.payment.external.libs.google.gson;

import java.lang.reflect.Field;

public abstract interface FieldNamingStrategy
{
  public abstract String translateName(Field field);
}
