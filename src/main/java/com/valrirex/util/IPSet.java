package com.valrirex.util;

import java.util.StringTokenizer;

/**
 * this class represents a set of IP ranges.
 * An IP set has the following syntax:
 *
 * <pre>
 *   ip-set ::= range ', ' *
 *   range  ::= ip '-' ip      |
 *              ip '*'         |
 *              ip
 *   ip     ::= ipbyte '.' ipbyte '.' ipbyte '.' ipbyte
 *   ipbyte ::= 0-255
 * </pre>
 *
 * examples:
 *   "203.*.*.*, 255.*.*.*"            // match all addresses beginning with 203 or 255
 *   "203.0.113.3, 203.0.113.4"        // match addresses 203.0.113.3, 203.0.113.4
 *   "203.0.113.10-203.0.113.20, 203.0.113.30-203.0.113.40"
 *
 */
public class IPSet extends LongSet {

    /**
     * make an IPSet
     */
    public IPSet(String ipSetStr) throws IllegalArgumentException {
        super(ipSetStr);
    }

    /**
     * see if the given IP address is in the contained set of ranges
     * @return true if the given IP address was in our set
     */
    public boolean inSet(String ipAddress) throws IllegalArgumentException {
        // A malformed address throws IllegalArgumentException rather than returning false. The
        // scan stops at the first matching range.
        long val = ipToLong(ipAddress);
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].inRange(val))
                return true;
        }
        return false;
    }

    /**
     * make a range out of the given rangeStr
     * @param rangeStr a String representation of a range in the syntax specified by this class
     */
    protected Range strToRange(String rangeStr) {
        Range result = null;
        if (rangeStr.indexOf("*") != -1) {
            result = new Range(ipToLong(StringUtil.replace(rangeStr, "*", "0")),
                               ipToLong(StringUtil.replace(rangeStr, "*", "255")));
        } else if (rangeStr.indexOf("-") != -1) {
            StringTokenizer tok = new StringTokenizer(rangeStr, "-");
            String begin = null;
            String end = null;
            try {
                begin = tok.nextToken().trim();
                end = tok.nextToken().trim();
            } catch (Exception e) {
                throw new IllegalArgumentException("IPSet.strToRange: invalid format: rangeStr="+rangeStr);
            }
            result = new Range(ipToLong(begin), ipToLong(end));
        } else {
            // simple value
            long val = ipToLong(rangeStr);
            result = new Range(val, val);
        }
        return result;
    }

    /**
     * given a dot separated IP address 
     * <pre>
     *   "203.0.113.78", 
     * </pre>
     * make a long value out of it.
     */
    private static long ipToLong(String ipAddress) {
        long val = 0L;
        long weight = 1L << 24;
        try {
            StringTokenizer tok = new StringTokenizer(ipAddress, ".");
            while (tok.hasMoreTokens()) {
                val += Long.parseLong(tok.nextToken()) * weight;
                weight >>= 8;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("IPSet.ipToLong: invalid format: ipAddress="+ipAddress);
        }
        return val;
    }
}
