/*
 * Turns bytes into text and back. encode copies printable characters, doubles each backslash, and
 * writes every other byte as a backslash, 'x' and two uppercase hex digits. decode reverses this:
 * it reads such an escape as one byte and any other backslash pair as its second character.
 */
package com.valrirex.util;

import java.io.ByteArrayOutputStream;

/**
 *
 * Utility class for encoding binary data into a string (ASCII) representation
 * and decoding string (ASCII) representation into binary data.
 *
 */
public class StringBinaryUtil {

  private static char[] hex = {
    '0', '1', '2', '3',
    '4', '5', '6', '7',
    '8', '9', 'A', 'B',
    'C', 'D', 'E', 'F'
  };

  public static void encode(byte[] data, StringBuffer buf) {
    doEncode(data, buf, false);
  }

  public static byte[] decode(CharSequence chars) {
    return doDecode(chars);
  }

  private static void doEncode(byte[] data, StringBuffer buf, 
				 boolean convertAll) {
    int len = data.length;
    for (int i = 0; i < len; i++) {
      if (convertAll) {
        doEncodeAsEscapedHex(data, i, buf);
      } else {
    	  // Masking maps each byte to a char from 0 to 255; 0x00-0x1F and 0x7F-0x9F are ISO
    	  // controls and get escaped.
    	  char c = (char)(data[i] & 0xFF);
	if (isPrintable(c)) {
	  if (c == '\\') {
	    buf.append(c);
	  }
	  buf.append(c);
	}
	else {
	  doEncodeAsEscapedHex(data, i, buf);
	}
      }
    }
  }

  private static void doEncodeAsEscapedHex(byte[] data, int i, 
					   StringBuffer buf) {
    buf.append("\\x");
    // The byte is sign-extended to int, but the 0x0F mask keeps a single nibble, so byte 0xFF
    // gives "FF".
    buf.append(hex[(data[i] >>> 4) & 0x000F]);
    buf.append(hex[(data[i] >>> 0) & 0x000F]);
  }

  private static boolean isPrintable(char c) {
    return Character.isDefined(c) && !Character.isISOControl(c);
  }

  public static byte[] doDecode(CharSequence chars) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int len = chars.length();
    for (int x=0; x < len; ) {
      char aChar = chars.charAt(x++);
      if (aChar == '\\') {
      	// A trailing lone backslash or a cut-short escape makes charAt run past the end and throw.
      	aChar = chars.charAt(x++);
        if (aChar == 'x') {
          int value = 0;
          for (int j = 0; j < 2; j++) {
            aChar = chars.charAt(x++);
            // Two digits build one byte: "0A" gives 0*16+10 = 10.
            value = (value << 4) + getHexValue(aChar);
          }
          out.write(value);
        } else {
          // ByteArrayOutputStream.write(int) stores only the low 8 bits of the char.
          out.write(aChar);
        }
      } else {
        out.write(aChar);
      }
    } // end for
    return out.toByteArray();
  }

  /**
   * Accepts both letter cases, although encode only emits uppercase; any other character is
   * rejected.
   */
  private static int getHexValue(char aChar) {
    switch (aChar) {
    case '0':
    case '1':
    case '2':
    case '3':
    case '4':
    case '5':
    case '6':
    case '7':
    case '8':
    case '9':
      return aChar - '0';
    case 'a':
    case 'b':
    case 'c':
    case 'd':
    case 'e':
    case 'f':
      return 10 + aChar - 'a';
    case 'A':
    case 'B':
    case 'C':
    case 'D':
    case 'E':
    case 'F':
      return 10 + aChar - 'A';
    default:
      throw new IllegalArgumentException("Malformed \\xnn encoding.");
    }
  }

  public static void main(String[] args) {
    byte[] orgBytes = {'\\', '\\', 'x', '0', '3', '1'};
    StringBuffer encodedBuf = new StringBuffer();
    encode(orgBytes, encodedBuf);
    System.out.println("    org: " + encodedBuf);
    decode(encodedBuf);
  }
}
