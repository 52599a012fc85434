package com.valrirex.util;

import java.io.Serializable;

/**
 * an identity that can be handled worldwide
 */
public class GUID implements Serializable {

    /** the canonical all-zero GUID string */
    public static final String ZERO_GUID_STR = "00000000-0000-0000-0000-000000000000";

    /** a GUID with all-zero values */
    public static final GUID ZERO_GUID = new GUID(0L, 0L);

    /** the high 8 bytes */
    private long hi8;

    /** the low 8 bytes */
    private long lo8;

    /**
     * make a GUID from raw bytes
     * @param b the byte buffer
     */
    public GUID(byte[] b) {
        if (b.length != 16)
            throw new IllegalArgumentException("Invalid GUID bytes, should be 16 bytes: b.length="+b.length);
        // Big-endian packing: b[0] becomes the top byte of hi8 and b[15] the bottom byte of lo8.
        // The & 0xFF stops sign extension, without which a byte of 0x80 (-128) would set every bit
        // above it.
        hi8 = ((long)(b[0] & 0xFF) << 56) |
              ((long)(b[1] & 0xFF) << 48) |
              ((long)(b[2] & 0xFF) << 40) |
              ((long)(b[3] & 0xFF) << 32) |
              ((long)(b[4] & 0xFF) << 24) |
              ((long)(b[5] & 0xFF) << 16) |
              ((long)(b[6] & 0xFF) << 8) |
              ((long)(b[7] & 0xFF) << 0);
        lo8 = ((long)(b[8] & 0xFF) << 56) |
              ((long)(b[9] & 0xFF) << 48) |
              ((long)(b[10] & 0xFF) << 40) |
              ((long)(b[11] & 0xFF) << 32) |
              ((long)(b[12] & 0xFF) << 24) |
              ((long)(b[13] & 0xFF) << 16) |
              ((long)(b[14] & 0xFF) << 8) |
              ((long)(b[15] & 0xFF) << 0);
    }

    /** 
     * make a GUID from two longs
     * @param hi8 the upper 64 bits
     * @param lo8 the lower 64 bits
     */
    protected GUID(long hi8, long lo8) {
        this.hi8 = hi8;
        this.lo8 = lo8;
    }

    /**
     * parse a GUID from a string of the form 
     * <pre>
     *   "aa4911d4-6cd8-11d3-c586-00805f95fd5b".
     * </pre>
     * @param s a GUID string
     * @exception IllegalArgumentException is thrown if the String was invalid
     */
    public static GUID parseString(String s) throws IllegalArgumentException {
        long hi8, lo8;
        try {
            // Each chunk is at most 12 hex digits, so parseLong cannot overflow.
            // "aa4911d4-6cd8-11d3-c586-00805f95fd5b" gives hi8 0xaa4911d46cd811d3 and lo8
            // 0xc58600805f95fd5b. A short or null string fails inside the try and comes out as
            // IllegalArgumentException.
            hi8 = (Long.parseLong(s.substring(0,8),16) << 32) |
                  (Long.parseLong(s.substring(9,13),16) << 16) |
                  (Long.parseLong(s.substring(14,18),16));
            lo8 = (Long.parseLong(s.substring(19,23),16) << 48) |
                  (Long.parseLong(s.substring(24,36),16));
        } catch (RuntimeException re) {
            throw new IllegalArgumentException("Invalid GUID string format: \""+s+"\"");
        }
        return new GUID(hi8, lo8);
    }

    /**
     * parse a GUID from a string of the form 
     * <pre>
     *   "aa4911d46cd811d3c58600805f95fd5b".
     * </pre>
     * @see #toRawHex()
     * @param rawHex a raw hex string
     * @exception RuntimeException is thrown if the String was invalid
     */
    public static GUID parseRawHex(String rawHex) throws IllegalArgumentException {
        long hi8, lo8;
        try {
            // The value is parsed in 8-digit pieces because 16 digits with the top bit set, such
            // as "ffffffffffffffff", exceed Long.MAX_VALUE and parseLong rejects them.
            hi8 = (Long.parseLong(rawHex.substring(0,8),16) << 32) | 
                  (Long.parseLong(rawHex.substring(8,16),16));
            lo8 = (Long.parseLong(rawHex.substring(16,24),16) << 32) | 
                  (Long.parseLong(rawHex.substring(24,32),16));
        } catch (RuntimeException re) {
            throw new RuntimeException("Invalid hex string: \""+rawHex+"\"");
        }
        return new GUID(hi8, lo8);
    }

    /** get a byte array representation of this GUID. @return an array of 16 bytes */
    public byte[] toBytes() {
        // This is the exact inverse of the byte[] constructor, so new GUID(g.toBytes()).equals(g)
        // holds.
        byte[] b = new byte[16];
        b[0]  = (byte) (hi8 >>> 56);
        b[1]  = (byte) (hi8 >>> 48);
        b[2]  = (byte) (hi8 >>> 40);
        b[3]  = (byte) (hi8 >>> 32);
        b[4]  = (byte) (hi8 >>> 24);
        b[5]  = (byte) (hi8 >>> 16);
        b[6]  = (byte) (hi8 >>> 8);
        b[7]  = (byte) (hi8 >>> 0);
        b[8]  = (byte) (lo8 >>> 56);
        b[9]  = (byte) (lo8 >>> 48);
        b[10] = (byte) (lo8 >>> 40);
        b[11] = (byte) (lo8 >>> 32);
        b[12] = (byte) (lo8 >>> 24);
        b[13] = (byte) (lo8 >>> 16);
        b[14] = (byte) (lo8 >>> 8);
        b[15] = (byte) (lo8 >>> 0);
        return b;
    }

    /** 
     * get a String representation of this GUID. This representation
     * does not follow the format "aa4911d4-6cd8-11d3-c586-00805f95fd5b",
     * but uses less space instead
     */
    public String toRawHex() {
        StringBuffer sb = new StringBuffer("00000000000000000000000000000000");
        String s = null;
        s = Long.toHexString(hi8);
        // Long.toHexString drops leading zeros and treats the value as unsigned, so its digits are
        // right-aligned over the zero template. For example, hi8 0x1f leaves "000000000000001f".
        sb.replace(16 - s.length(), 16, s);
        s = Long.toHexString(lo8);
        sb.replace(32 - s.length(), 32, s);
        return sb.toString();
    }

    /** 
     * see if this GUID equals another object.
     * @param o the object to compare to
     * @return true if Object is a GUID with the same value as ourself 
     */
    public boolean equals(Object o) {
        if (o instanceof GUID) {
            GUID other = (GUID) o;
            return (hi8 == other.hi8 && lo8 == other.lo8);
        } else {
            return false;
        }
    }

    /** get our hash code */
    public int hashCode() {
        // Equal GUIDs always hash equal, and ZERO_GUID hashes to 0.
        long sq = hi8 ^ lo8;
        return (((int)sq) ^ ((int)(sq >> 32)));
    }

    /** get a String representation of this GUID. The String will have a format like "aa4911d4-6cd8-11d3-c586-00805f95fd5b" */
    public String toString() {
        StringBuffer sb = new StringBuffer(ZERO_GUID_STR);
        String s = null;
        // The int cast keeps the top 32 bits of hi8, and toHexString reads them as unsigned, so a
        // negative hi8 still gives 8 digits. Each later field is masked to its width and padded in
        // the same way.
        s = Integer.toHexString((int)(hi8 >> 32));
        sb.replace(8-s.length(), 8, s);
        s = Integer.toHexString((int)(hi8 >> 16) & 0xFFFF);
        sb.replace(13-s.length(), 13, s);
        s = Integer.toHexString((int)hi8 & 0xFFFF);
        sb.replace(18-s.length(), 18, s);
        s = Integer.toHexString((int)(lo8 >> 48) & 0xFFFF);
        sb.replace(23-s.length(), 23, s);
        s = Long.toHexString(lo8 & 0xFFFFFFFFFFFFL);
        sb.replace(36-s.length(), 36, s);
        return sb.toString();
    }

    /**
     * Reverse the byte order of each of the three time fields
     * (4, 2 and 2 bytes) in the upper 64 bits of this GUID.
     */
    public void flipTimeFields() {
        byte[] b = new byte[8];
        /* backup and swap the time fields in hi8 */
        b[3] = (byte)(hi8 >>> 56);
        b[2] = (byte)(hi8 >>> 48);
        b[1] = (byte)(hi8 >>> 40);
        b[0] = (byte)(hi8 >>> 32);
        b[5] = (byte)(hi8 >>> 24);
        b[4] = (byte)(hi8 >>> 16);
        b[7] = (byte)(hi8 >>> 8);
        b[6] = (byte)(hi8 >>> 0);
        // Example: hi8 0x0011223344556677 becomes 0x3322110055447766, and lo8 is untouched.
        // Calling this twice restores the value. This changes the object and its hashCode, so do
        // not call it while the instance is a hash key.
        hi8 = ((long)(b[0] & 0xFF) << 56) |
              ((long)(b[1] & 0xFF) << 48) |
              ((long)(b[2] & 0xFF) << 40) |
              ((long)(b[3] & 0xFF) << 32) |
              ((long)(b[4] & 0xFF) << 24) |
              ((long)(b[5] & 0xFF) << 16) |
              ((long)(b[6] & 0xFF) << 8) |
              ((long)(b[7] & 0xFF) << 0);
    }
}
