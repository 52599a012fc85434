package com.valrirex.util;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * VersionRange encapsulates a range of version numbers.
 *
 */
public class VersionRange implements Serializable {

  protected int[] rangeParts;
  protected String rangeStr;
  protected int WILDCARD = Integer.MAX_VALUE;

  public VersionRange(String rangeStr) throws IllegalArgumentException {
    if (rangeStr == null || rangeStr.length() == 0) {
      throw new IllegalArgumentException("rangeStr="+rangeStr);
    }
    this.rangeStr = rangeStr;
    rangeParts = separateParts(rangeStr, true);
  }

  public boolean inRange(String versionStr) {
    if (versionStr == null || versionStr.length() == 0) return false;
    int[] versionParts = null;
    try {
      versionParts = separateParts(versionStr, false);
    }
    catch (IllegalArgumentException iae) {
      return false;
    }
    for (int i=0; i < versionParts.length; i++) {
      if (i >= rangeParts.length) return false;
      if (rangeParts[i] == WILDCARD) return true;
      if (versionParts[i] < rangeParts[i]) return true;
      if (versionParts[i] > rangeParts[i]) return false;
    }
    return true;
  }

  protected int[] separateParts(String versionStr, boolean acceptWild) 
					throws IllegalArgumentException {
    Vector tmp = new Vector();
    StringTokenizer tok = new StringTokenizer(versionStr, ".");
    while (tok.hasMoreTokens()) {
      String part = tok.nextToken();
      if (acceptWild && part.equals("*")) {
	tmp.addElement(new Integer(WILDCARD));
	break;
      }
      else {
	try {
	  tmp.addElement(new Integer(part));
	}
	catch (NumberFormatException nfe) {
	  throw new IllegalArgumentException("versionStr="+versionStr);
	}
      }
    }
    if (tmp.size() == 0) {
      throw new IllegalArgumentException("versionStr="+versionStr);
    }
    int[] parts = new int[tmp.size()];
    for (int i=0; i < parts.length; i++) {
      parts[i] = ((Integer) tmp.elementAt(i)).intValue();
      if (parts[i] < 0) {
	throw new IllegalArgumentException("versionStr="+versionStr);
      }
    }
    return parts;
  }

  @Override
  public String toString() { return rangeStr; }

  public static void main(String[] args) throws Throwable {
    VersionRange vr = new VersionRange(args[0]);
    System.out.println("\""+vr+"\".inRange("+args[1]+") => "+vr.inRange(args[1]));
  }

}
