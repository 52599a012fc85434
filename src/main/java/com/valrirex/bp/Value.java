/*
 * Read and write access to a blueprint's editable value.
 */
package com.valrirex.bp;

public interface Value
{
  Object getValue();
  void setValue(Object value);

}
