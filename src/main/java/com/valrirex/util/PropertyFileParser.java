/*
 * Reads a line-based property file and returns one TypedProperty for each "key = value" line. An
 * optional "# @type" line just before that line declares the value's type and a free, range or set
 * constraint. The constructor reads ahead to the first non-blank line. Each getNext call resets
 * the per-property fields, parses any type line and then the key-value line, checks the
 * constraint, and skips trailing blank and comment lines, so hasMore turns false once only those
 * remain. Every error throws a PropertyException that carries the current line number.
 */
package com.valrirex.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * The PropertyFileParser parses a property file with optional
 * type information and creates a series of TypedProperty
 * objects out of them.
 *
 */
public class PropertyFileParser {

  private final static char COMMENT1 = '#';
  private final static char COMMENT2 = '!';

  private final static String TYPE_PREFIX = "# @type";

  /**
   * FREE, RANGE and SET equal their indexes in CONSTRAINTS, which matchConstraints relies on.
   */
  private final static int INVALID = -1;
  private final static int FREE    = 0;
  private final static int RANGE   = 1;
  private final static int SET     = 2;

  private final static String[] CONSTRAINTS = { "free", "range", "set" };

  /**
   * currLine is the trimmed look-ahead line, null at end of input; lineNum counts the lines read,
   * so it is the 1-based number of currLine.
   */
  private BufferedReader reader;
  private String currLine;
  private int lineNum;

  /**
   * Filled by parseTypeInfo and parseValue for the property being built, and reset at the start of
   * each getNext call.
   */
  private String key;
  private Object value;
  private String strValue;
  private int type;
  private int constraint;
  private Vector valids;

  public PropertyFileParser(InputStream istream) throws IOException {
    reader = new BufferedReader(new InputStreamReader(istream));
    lineNum = 0;
    nextLine();
    skipWhiteSpace();
  }

  public synchronized boolean hasMore() { return currLine != null; }

  public synchronized TypedProperty getNext() throws IOException, 
  PropertyException {
    // Without a type line, a property is a STRING with no constraint.
    type = TypedProperty.STRING;
    constraint = FREE;
    valids = null;
    value = null;
    boolean typeFound = false;
    while (true) {
      // A type line with no key-value line after it is an error; otherwise end of input just
      // yields null.
      if (currLine == null) { /* End of file */
        if (typeFound) {
          reportError("unexpected end of file");
        }
        return null;
      }
      skipWhiteSpace();
      // The blank lines ran to the end of input; looping back lets the end-of-file check handle
      // it.
      if (currLine == null) {
        continue;
      }
      // This test must come before COMMENT1, since every type line also starts with '#'.
      if (currLine.startsWith(TYPE_PREFIX)) {
        if (typeFound) {
          reportError("# @type unexpected");
        }
        typeFound = true;
        parseTypeInfo();
        nextLine();
      }
      else if (currLine.charAt(0) == COMMENT1) {
        nextLine();
      }
      else if (currLine.charAt(0) == COMMENT2) {
        nextLine();
      }
      else {
        /* Key = value line */
        parseValue();
        verifyConstraints();
        nextLine();
        // Consumes blanks and comments after the property but stops at a type line, which belongs
        // to the next property.
        while (currLine != null) {
          if (currLine.equals("")) nextLine();
          else if (currLine.startsWith(TYPE_PREFIX)) break;
          else if (currLine.charAt(0) == COMMENT1) nextLine();
          else if (currLine.charAt(0) == COMMENT2) nextLine();
          else break;
        }
        return new TypedProperty(type, key, value);
      }
    }
  }

  private void nextLine() throws IOException {
    lineNum++;
    currLine = reader.readLine();
    if (currLine != null) {
      currLine = currLine.trim();
    }
  }

  private void skipWhiteSpace() throws IOException {
    while (currLine != null && currLine.equals("")) {
      nextLine();
    }
  }

  private void parseTypeInfo() throws PropertyException {
    // For "# @type <type> range 1 10" the tokens are the type name, the constraint word and the
    // allowed values; the name and the word are lowercased, while the values keep their case.
    String line = currLine.substring(TYPE_PREFIX.length());
    StringTokenizer st = new StringTokenizer(line);
    if (st.hasMoreTokens()) {
      String tok = st.nextToken().toLowerCase();
      type = TypedProperty.matchTypes(tok);
      if (type == TypedProperty.INVALID) {
        reportError("unknown type: "+tok);
      }
    }
    else {
      reportError("type info missing");
    }
    if (st.hasMoreTokens()) {
      String tok = st.nextToken().toLowerCase();
      constraint = matchConstraints(tok);
      if (constraint == INVALID) {
        reportError("unknown constraint: "+tok);
      }
      if (constraint == RANGE) {
        if (type != TypedProperty.INTEGER && type != TypedProperty.FLOAT) {
          reportError("only numbers can have range");
        }
      }
      // Each remaining token is converted to the declared type: for "set" these are the allowed
      // values, for "range" the min and max, and for "free" they are collected but never checked.
      valids = new Vector();
      while (st.hasMoreTokens()) {
        tok = st.nextToken();
        try {
          valids.addElement(TypedProperty.convertFromString(tok, type));
        }
        catch (PropertyException se) {
          reportError("invalid constraint type: "+tok);
        }
      } /* while ... */
      if (constraint == RANGE) {
        if (valids.size() != 2) {
          reportError("illegal range");
        }
      }
    } /* if constraints found */
  } /* parseTypeInfo() ... */

  private void parseValue() throws PropertyException {
    int i = 0;
    // The key ends at the first '=', ':', space or tab; a line with none of these is rejected.
    while (i < currLine.length() &&
           currLine.charAt(i) != '=' &&
	   currLine.charAt(i) != ':' &&
           currLine.charAt(i) != ' ' && 
           currLine.charAt(i) != '\t') {
      i++;
    }
    if (i == currLine.length()) {
      reportError("invalid format: "+currLine);
    }
    key = currLine.substring(0, i).trim();
    // Skips the whole run of separators, so "port = : 8080" gives key "port" and value "8080",
    // while "a=b=c" gives value "b=c".
    while (i < currLine.length() &&
	   (currLine.charAt(i) == '=' ||
	    currLine.charAt(i) == ':' ||
	    currLine.charAt(i) == ' ' || 
	    currLine.charAt(i) == '\t')) {
      i++;
    }
    // With nothing after the separators, as in "key =", the value is the empty string, which is
    // converted like any other.
    if (i == currLine.length()) {
      strValue = "";
    }
    else {
      strValue = currLine.substring(i);
    }
    try {
      value = TypedProperty.convertFromString(strValue, type);
    }
    catch (PropertyException se) {
      reportError("invalid type: "+currLine.substring(i));
    }
  }

  private void verifyConstraints() throws PropertyException {
    if (constraint == FREE) return;
    if (valids == null) {
      reportError("internal error: valids null");
    }
    if (constraint == SET) {
      Enumeration e = valids.elements();
      while (e.hasMoreElements()) {
	// Membership uses equals on the converted objects, so a set declared with no values rejects
	// every value.
	if (e.nextElement().equals(value)) { return; }
      }
      reportError("value not in set: "+value);
    }
    else if (constraint == RANGE) {
      if (valids.size() != 2) {
	reportError("internal error: invalid range");
      }
      // Both bounds are inclusive: with range 1 10, the values 1 and 10 pass and 11 fails. The
      // casts need the conversion to have produced Integer or Float objects.
      if (type == TypedProperty.INTEGER) {
	int min = ((Integer) valids.elementAt(0)).intValue();
	int max = ((Integer) valids.elementAt(1)).intValue();
	if (min > max) {
	  reportError("invalid range: min="+min+", max="+max);
	}
	int val = ((Integer) value).intValue();
	if (val < min || val > max) {
	  reportError("value out of range: "+value);
	}
      }
      else if (type == TypedProperty.FLOAT) {
	float min = ((Float) valids.elementAt(0)).floatValue();
	float max = ((Float) valids.elementAt(1)).floatValue();
	if (min > max) {
	  reportError("invalid range: min="+min+", max="+max);
	}
	float val = ((Float) value).floatValue();
	if (val < min || val > max) {
	  reportError("value out of range: "+value);
	}
      }
    }
  }

  /**
   * Always throws, so no caller continues past a reported error.
   */
  private void reportError(String msg) throws PropertyException {
    throw new PropertyException("at "+lineNum+": "+msg);
  }

  private static int matchConstraints(String constraintStr) {
    for (int c=0; c < CONSTRAINTS.length; c++) {
      if (CONSTRAINTS[c].equals(constraintStr)) { return c; }
    }
    return INVALID;
  }

  /**
   * Prints each property parsed from the named file; exits with 1 on wrong usage and with 99 on
   * any error.
   */
  public static void main(String[] args) throws Throwable {
    if (args.length != 1) {
      System.out.println("usage: PropertyFileParser <filename>");
      System.exit(1);
    }
    try {
      FileInputStream fis = new FileInputStream(args[0]);
      PropertyFileParser parser = new PropertyFileParser(fis);
      while (parser.hasMore()) {
	System.out.println(parser.getNext());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println(e);
      System.exit(99);
    }
    System.exit(0);
  }

}
