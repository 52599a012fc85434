package com.valrirex.util;

/**
 * Base64 decoding.
 */
public final class Base64 {

  private Base64() {}

  /**
   * Decodes Base64 (MIME) encoded bytes; line breaks are skipped.
   *
   * @param data the encoded bytes
   * @return the decoded bytes
   */
  public static byte[] decode(byte[] data) {
    // Characters outside the Base64 alphabet, such as line breaks, are ignored.
    return java.util.Base64.getMimeDecoder().decode(data);
  }
}
