package com.valrirex.util;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
   Set of longs (64 bits), represented by a string. Format of that string
   is a succession of comma-separated entries, each being either a value
   range composed of a lower bound, a "-", and an upper bound (each bound
   included in range), a single value, or "*" which denotes every value.<p>
   Example: "0-20,50,100-102" means:<p>
   <ul>
   <li>values 0-20, and
   <li>50, and
   <li>100,101,102
   </ul>
**/
public class LongSet implements Serializable
{
    protected String setStr;
    protected Range[] ranges;

    /**
       Constructs the set based on value ranges
       separated by ",".
       @param setStr The string
       @exception IllegalArgumentException When the format of the string
                  is not correct.
    **/
    public LongSet(String setStr) throws IllegalArgumentException {
	this.setStr = setStr;
	// An empty string yields no ranges, and inSet is then always false. Consecutive commas give no
	// empty tokens. Any parse failure below is rethrown as IllegalArgumentException naming the
	// whole string.
	StringTokenizer rangeTok = new StringTokenizer(setStr, ",");
	Vector rangeStrs = new Vector();
	try {
	    while (rangeTok.hasMoreTokens()) {
		// Tokens are trimmed, so "1, 5" parses. Spaces around a range dash are trimmed in
		// strToRange.
		rangeStrs.addElement(((String)rangeTok.nextElement()).trim());
	    }
	    // Extract all ranges
	    this.ranges = new Range[rangeStrs.size()];
	    for (int i=0; i<ranges.length; i++)
		ranges[i] = strToRange((String)rangeStrs.elementAt(i));
	}
	catch (Exception e) {
	    throw new IllegalArgumentException("LongSet.<init>: invalid format: "+
					       "setStr="+setStr);
	}
    } // LongSet(String)

    /**
       Determines if the passed value is in this set. <p>

       @param val The value to check.
       @return <tt>true</tt> if value found in set
    **/
    public boolean inSet(long val) throws IllegalArgumentException {
	// Ranges may overlap or repeat; the first matching one ends the scan.
	for (int i=0; i<ranges.length; i++) {
	    if (ranges[i].inRange(val))
		return true;
	}
	return false;
    } // inSet(long)

    /**
        Determines of this set matches the passed value
        (in a string-format). If the string is not in number-format,
        <tt>false</tt> is always returned.
        @return <tt>true</tt> if string matches the set
    **/
    public boolean inSet(String valStr) {
	long val = -1;
	try {
	    // Long.parseLong(null) also throws NumberFormatException, so a null or non-numeric string
	    // returns false.
	    val = Long.parseLong(valStr);
	}
	catch (NumberFormatException nfe) {
	    // This is ok...just return false (a valStr can be
	    // something else and not a number)
	    return false;
	}
	return inSet(val);
    } // inSet(String)

    /**
       Converts the range string into a Range object,
       that is a pair of longs. If just one value (long)
       is passed, the longs representing the pair will
       be the same, like so:<p>
       <tt>Range r = strToRange("12345");</tt><p>
       will be returned which is a range containing the long
       <tt>12345</tt>.
    **/
    protected Range strToRange(String rangeStr) {
	Range result = null;
	if (rangeStr.equals("*"))
	    result = new Range(Long.MIN_VALUE, Long.MAX_VALUE);
	else if (rangeStr.indexOf("-", 1) != -1) {
	    // The search starts at index 1 so that a leading minus counts as a sign. "-5" is one
	    // value, and "-5--2" covers -5 to -2.
	    int dash = rangeStr.indexOf("-", 1);	// a "-" in front is a sign
	    long begin = -1, end = -1;
	    try {
		begin = Long.parseLong(rangeStr.substring(0, dash).trim());
		end = Long.parseLong(rangeStr.substring(dash + 1).trim());
	    }
	    catch (Exception e) {
		throw new IllegalArgumentException("LongSet.strToRange: invalid format: "+
						   "rangeStr="+rangeStr);
	    }
	    // The bounds are not reordered. A range like "9-3" has begin above end and matches no
	    // value.
	    result = new Range(begin, end);
	}
	else {
	    long val = -1;
	    try {
		val = Long.parseLong(rangeStr);
	    }
	    catch (NumberFormatException nfe) {
		throw new IllegalArgumentException("LongSet.strToRange: invalid format: "+
						   "rangeStr="+rangeStr);
	    }
	    result = new Range(val, val);
	}
	return result;
    } // strToRange(String)

    public String toString() {
	return setStr;
    } // toString()

    protected static class Range implements Serializable
    {
	long begin;
	long end;

	Range(long begin, long end) {
	    this.begin = begin;
	    this.end = end;
	} // Range(long,long)

	boolean inRange(long val) {
	    // Both bounds are inclusive, so "*" (MIN_VALUE..MAX_VALUE) matches every long.
	    return (val >= begin && val <= end);
	} // inRange(long)

	public String toString() {
	    return "Range: "+begin+".."+end;
	} // toString()
    } // Range

} // LongSet
