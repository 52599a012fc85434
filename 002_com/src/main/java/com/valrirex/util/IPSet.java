package com.valrirex.util;

import java.util.StringTokenizer;

public class IPSet extends LongSet {
    public IPSet(String ipSetStr) throws IllegalArgumentException {
        super(ipSetStr);
    }
    
    public boolean inSet(String ipAddress) throws IllegalArgumentException {
        long val = ipToLong(ipAddress);
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].inRange(val)) return true;
        }
        return false;
    }
    
    protected LongSet.Range strToRange(String rangeStr) {
        LongSet.Range result = null;
        if (rangeStr.indexOf("*") != -1) {
            result = new LongSet.Range(ipToLong(StringUtil.replace(rangeStr, "*", "0")),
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
            result = new LongSet.Range(ipToLong(begin), ipToLong(end));
        } else {
            long val = ipToLong(rangeStr);
            result = new LongSet.Range(val, val);
        }
        return result;
    }
    
    private static long ipToLong(String ipAddress) {
        long val = 0;
        long weight = 256*256*256; // start at most significant of 4 octets
        try {
            StringTokenizer tok = new StringTokenizer(ipAddress, ".");
            while (tok.hasMoreTokens()) {
                val += Long.parseLong(tok.nextToken()) * weight;
                weight >>= 8; //divide by 256
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("IPSet.ipToLong: invalid format: ipAddress="+ipAddress);
        }
        return val;
    }
}
