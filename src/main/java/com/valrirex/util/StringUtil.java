package com.valrirex.util;

/**
 * String helpers.
 */
public final class StringUtil {

  private StringUtil() {}

  /**
   * Replaces every occurrence of a substring.
   *
   * @param s the string to search
   * @param from the substring to replace
   * @param to the replacement
   * @return s with every occurrence of from replaced by to
   */
  public static String replace(String s, String from, String to) {
    // Replacement is literal, not a regular expression.
    return s.replace(from, to);
  }
}
