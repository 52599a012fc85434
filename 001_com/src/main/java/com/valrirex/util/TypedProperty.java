package com.valrirex.util;

/**
 *
 * TypedProperty is a class for property file type information
 * and parsing.<p>
 *
 */
public class TypedProperty {

  public final static int INVALID = -1;
  public final static int STRING = 0;
  public final static int INTEGER = 1;
  public final static int FLOAT = 2;
  public final static int BOOLEAN = 3;

  public final static String[] TYPES = {
    "string", "int", "float", "boolean"
  };

  private int type;
  private String key;
  private Object value;

  public TypedProperty(int type, String key, Object value) 
				throws PropertyException {
    typeCheck(value, type);
    if (key == null) {
      throw new IllegalArgumentException("TypedProperty: key=null");
    }
    this.type = type;
    this.key = key;
    this.value = value;
  }

  public int getType() { return type; }

  public String getKey() { return key; }

  public Object getValue() { return value; }

  public static void typeCheck(Object value, int type) throws PropertyException {
    switch (type) {
    case STRING:
      if (value instanceof String) { return; }
      break;
    case INTEGER:
      if (value instanceof Integer) { return; }
      break;
    case FLOAT:
      if (value instanceof Float) { return; }
      break;
    case BOOLEAN:
      if (value instanceof Boolean) { return; }
      break;
    default:
      throw new IllegalArgumentException("TypedProperty.typeCheck: type="+type+
					 ": unknown");
    }
    throw new PropertyException("'"+value+"' not of type "+TYPES[type]);
  }

  public static Object convertFromString(String value, int type) 
					throws PropertyException {
    Object result = null;
    switch (type) {
    case STRING:
      result = value;
      break;
    case INTEGER:
      try {
	result = new Integer(value);
      }
      catch (NumberFormatException nfe) {
	throw new PropertyException("not a valid integer: "+value);
      }
      break;
    case FLOAT:
      try {
	result = new Float(value);
      }
      catch (NumberFormatException nfe) {
	throw new PropertyException("not a valid float: "+value);
      }
      break;
    case BOOLEAN:
      result = new Boolean(value);
      break;
    default:
      throw new IllegalArgumentException("TypedProperty.convertFromString: type="+type+
					 ": unknown");
    }
    return result;
  }

  public static int matchTypes(String typeStr) {
    for (int t=0; t < TYPES.length; t++) {
      if (TYPES[t].equals(typeStr)) { return t; }
    }
    return INVALID;
  }

  @Override
  public String toString() { return TYPES[type]+" "+key+"="+value; }

}
