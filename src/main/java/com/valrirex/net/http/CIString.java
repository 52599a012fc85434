package com.valrirex.net.http;

/**
 * Immutable case-insensitive String objects.
 * CIString provides a case insensitive String wrapper for use
 * as keys in Hashtables.
 */

final class CIString {

    private String string;
    private int    hash;

    // cache for lower case conversions
    private static final char[] lc = new char[256];
    static {
        // Caches lower case for chars 0-255, avoiding Character.toLowerCase calls for the common
        // Latin range.
        for (char idx = 0; idx < 256; idx++) {
            lc[idx] = Character.toLowerCase(idx);
        }
    }

    public CIString(String string) {
        // Must not be null: calcHashCode calls length() on it.
        this.string = string;
        // Computed once; the string is final in effect, so the cached hash never goes stale.
        hash = calcHashCode(string);
    }

    /**
     * get the original (case-sensitive) string
     */
    public final String getString() {
        return string;
    }

    /**
     * get the (cached) hash code of this object
     */
    public int hashCode() {
        return hash;
    }

    /**
     * calculate the hash code of a <code>String</code> object
     */
    private static final int calcHashCode(String str) {

        int hash = 0;
        char[] llc = lc;
        int len = str.length();

        for (int idx = 0; idx < len; idx++) {
            char c = str.charAt(idx);
            // Same formula as String.hashCode over lower-cased chars. "Host" and "HOST" both hash
            // like "host", keeping equal keys in one bucket.
            hash = 31 * hash + (c < 256 ? llc[c] : Character.toLowerCase(c));
        }

        return hash;
    }

    /**
     * check whether this <code>CIString</code> is equal to another object.
     * @param obj is an instance of String or CIString.
     */
    public boolean equals(Object obj) {

        if (obj != null) {

            if (obj instanceof CIString) {

                return string.equalsIgnoreCase( ((CIString)obj).string );

            } else if (obj instanceof String) {

                // A plain String argument also compares ignoring case. String.equals gives false
                // for a CIString, so tables should be both keyed and queried with CIString.
                return string.equalsIgnoreCase((String)obj);
            }
        }
        return false;
    }

    public String toString() {
        return string;
    }
}
