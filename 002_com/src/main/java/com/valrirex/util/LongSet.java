package com.valrirex.util;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class LongSet implements Serializable {
    protected String setStr;
    protected Range[] ranges;

    public LongSet(String setStr) throws IllegalArgumentException {
        this.setStr = setStr;
        StringTokenizer rangeTok = new StringTokenizer(setStr, ",");
        Vector rangeStrs = new Vector();
        try {
            while (rangeTok.hasMoreTokens()) {
                rangeStrs.addElement(((String)rangeTok.nextElement()).trim());
            }
            ranges = new Range[rangeStrs.size()];
            for (int i = 0; i < ranges.length; i++) {
                ranges[i] = strToRange((String)rangeStrs.elementAt(i));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("LongSet.<init>: invalid format: setStr="+setStr);
        }
    }

    public boolean inSet(long val) throws IllegalArgumentException {
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].inRange(val)) return true;
        }
        return false;
    }

    public boolean inSet(String valStr) {
        long val = -1;
        try {
                val = Long.parseLong(valStr);
        } catch (NumberFormatException nfe) {
                return false;
        }
        return inSet(val);
}
    
    protected Range strToRange(String rangeStr) {
        Range result = null;
        if (rangeStr.equals("*")) {
            result = new Range(Long.MIN_VALUE, Long.MAX_VALUE);
        } else if (rangeStr.indexOf("-") != -1) {
            StringTokenizer tok = new StringTokenizer(rangeStr, "-");
            long begin = -1;
            long end = -1;
            try {
                begin = Long.parseLong(tok.nextToken().trim());
                end = Long.parseLong(tok.nextToken().trim());
            } catch (Exception e) {
                throw new IllegalArgumentException("LongSet.strToRange: invalid format: rangeStr="+rangeStr);
            }
            result = new Range(begin, end);
        } else {
            long val = -1;
            try {
                val = Long.parseLong(rangeStr);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("LongSet.strToRange: invalid format: rangeStr="+rangeStr);
            }
            result = new Range(val, val);
        }
        return result;
    }

    public String toString() {
        return setStr;
    }

    protected static class Range implements Serializable {
        long begin, end;

        Range(long begin, long end) {
            this.begin = begin;
            this.end = end;
        }

        boolean inRange(long val) {
            return val >= begin && val <= end;
        }
        
        public String toString() {
            return "Range: "+begin+".."+end;
        }
    }

}
