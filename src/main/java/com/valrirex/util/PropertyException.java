package com.valrirex.util;

/**
 * Thrown when a property is malformed or of the wrong type.
 */
public class PropertyException extends Exception {

  /**
   * PropertyFileParser puts the line number in front of the message.
   */
  public PropertyException(String msg) {
    super(msg);
  }
}
