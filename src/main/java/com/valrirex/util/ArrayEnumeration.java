/*
 * Walks an array from front to back, handing out one element per nextElement call. An instance
 * cannot be rewound, so each new pass needs a new enumeration.
 */
package com.valrirex.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration over the elements of an array.
 */
public class ArrayEnumeration implements Enumeration {

  /** An enumeration without elements. */
  public static final Enumeration EMPTY = new ArrayEnumeration(new Object[0]);

  private Object[] array;
  /**
   * Position of the next element to return; it equals array.length once every element has been
   * returned.
   */
  private int index;

  public ArrayEnumeration(Object[] array) {
    this.array = array;
    index = 0;
  }

  public boolean hasMoreElements() {
    return index < array.length;
  }

  public Object nextElement() {
    if (index >= array.length) {
      throw new NoSuchElementException();
    }
    return array[index++];
  }
}
