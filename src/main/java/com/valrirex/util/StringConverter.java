/*
 * Builds an object of the requested class from a string and returns it. Each wrapper class and its
 * primitive type are handled alike, and both return the wrapper. A String is returned as is, and
 * an unsupported class throws IllegalArgumentException.
 */
package com.valrirex.util;

import java.math.BigDecimal;

/**
 *
 * Utility class providing string parsing methods to concrete objects.
 *
 */
public final class StringConverter {
  public static Object convert(final String strVal, final Class clazz) {
    Object value = null;
    if (clazz == Boolean.class || clazz == Boolean.TYPE) {
      // new Boolean yields true only for "true", ignoring case; any other text gives false.
      value = new Boolean(strVal);
    } else if (clazz == Byte.class || clazz == Byte.TYPE) {
      // The numeric constructors throw NumberFormatException on text they cannot parse, such as
      // "300" for Byte.
      value = new Byte(strVal);
    } else if (clazz == Character.class || clazz == Character.TYPE) {
      if (strVal.length() != 1) {
        throw new IllegalArgumentException(strVal + " does not fit " +
        "in a char");
      } else {
        value = new Character(strVal.charAt(0));
      }
    } else if (clazz == Double.class || clazz == Double.TYPE) {
      value = new Double(strVal);
    } else if (clazz == Float.class || clazz == Float.TYPE) {
      value = new Float(strVal);
    } else if (clazz == Integer.class || clazz == Integer.TYPE) {
      value = new Integer(strVal);
    } else if (clazz == Long.class || clazz == Long.TYPE) {
      value = new Long(strVal);
    } else if (clazz == Short.class || clazz == Short.TYPE) {
      value = new Short(strVal);
    } else if (clazz == String.class) {
      value = strVal;
    } else if (clazz == StringBuffer.class) {
      value = new StringBuffer(strVal);
    } else if (clazz == BigDecimal.class) {
      value = new BigDecimal(strVal);
    } else {
      throw new IllegalArgumentException("cannot convert into " + clazz);
    }
    return value;
  }
}
