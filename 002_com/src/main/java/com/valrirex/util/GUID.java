package com.valrirex.util;

import java.io.Serializable;

public class GUID implements Serializable {
    
    public static final String ZERO_GUID_STR = "00000000-0000-0000-0000-000000000000";
    public static final GUID ZERO_GUID = new GUID(0, 0);
    
    private long lo8; // least significant bits
    private long hi8; // most significant bits
    
    public GUID(byte[] b) {
        if (b.length != 16) throw new IllegalArgumentException("Invalid GUID bytes, should be 16 bytes: b.length="+b.length);
        hi8 = ((long)(0xFFL&b[0])<<56 | (long)(0xFFL&b[1])<<48 | (long)(0xFFL&b[2])<<40 | (long)(0xFFL&b[3])<<32 |
               (long)(0xFFL&b[4])<<24 | (long)(0xFFL&b[5])<<16 | (long)(0xFFL&b[6])<< 8 | (long)(0xFFL&b[7])<< 0);
        lo8 = ((long)(0xFFL&b[8])<<56 | (long)(0xFFL&b[9])<<48 | (long)(0xFFL&b[10])<<40 | (long)(0xFFL&b[11])<<32 |
               (long)(0xFFL&b[12])<<24 | (long)(0xFFL&b[13])<<16 | (long)(0xFFL&b[14])<< 8 | (long)(0xFFL&b[15])<< 0);
    }
    
    protected GUID(long hi8, long lo8) {
        this.hi8 = hi8;
        this.lo8 = lo8;
    }
    
    public static GUID parseString(String s) throws IllegalArgumentException {
        long hi8, lo8;
        try {
            hi8 =  ((Long.parseLong(s.substring( 0,  8), 16))<<32) |
                   ((Long.parseLong(s.substring( 9, 13), 16))<<16) |
                    (Long.parseLong(s.substring(14, 18), 16));
            lo8 =  ((Long.parseLong(s.substring(19, 23), 16))<<48) |
                    (Long.parseLong(s.substring(24, 36), 16));
        } catch (RuntimeException re) {
            throw new IllegalArgumentException("Invalid GUID string format: \""+s+"\"");
        }
        return new GUID(hi8, lo8);
    }
    
    public static GUID parseRawHex(String s) throws IllegalArgumentException {
        long hi8, lo8;
        try {
            hi8 =   Long.parseLong(s.substring( 0,  8), 16)<<32 |
                    Long.parseLong(s.substring( 8, 16), 16);
            lo8 =   Long.parseLong(s.substring(16, 24), 16)<<32 |
                    Long.parseLong(s.substring(24, 32), 16);
        } catch (RuntimeException re) {
            throw new RuntimeException("Invalid hex string: \""+s+"\"");
        }
        return new GUID(hi8, lo8);
    }
    
    public byte[] toBytes() {
        byte[] b = new byte[16];
        b[ 0] = (byte)(hi8>>>56);
        b[ 1] = (byte)(hi8>>>48);
        b[ 2] = (byte)(hi8>>>40);
        b[ 3] = (byte)(hi8>>>32);
        b[ 4] = (byte)(hi8>>>24);
        b[ 5] = (byte)(hi8>>>16);
        b[ 6] = (byte)(hi8>>>8);
        b[ 7] = (byte)(hi8>>>0);
        b[ 8] = (byte)(lo8>>>56);
        b[ 9] = (byte)(lo8>>>48);
        b[10] = (byte)(lo8>>>40);
        b[11] = (byte)(lo8>>>32);
        b[12] = (byte)(lo8>>>24);
        b[13] = (byte)(lo8>>>16);
        b[14] = (byte)(lo8>>>8);
        b[15] = (byte)(lo8>>>0);
        return b;
    }
    
    public String toRawHex() {
        StringBuffer sb = new StringBuffer("00000000000000000000000000000000");
        String s = null;
        
        s = Long.toHexString(hi8);
        sb.replace(16-s.length(), 16, s);
        
        s = Long.toHexString(lo8);
        sb.replace(32-s.length(), 32, s);
        
        return sb.toString();
    }
    
    /**
     * Reverse the byte order of the three time fields held in hi8
     * (the 4-byte field and both 2-byte fields).
     */
    public void flipTimeFields() {
        byte[] b = new byte[8];
        
        /* backup and swap the time fields in hi8 */
        b[ 3] = (byte)(hi8>>>56);
        b[ 2] = (byte)(hi8>>>48);
        b[ 1] = (byte)(hi8>>>40);
        b[ 0] = (byte)(hi8>>>32);
        b[ 5] = (byte)(hi8>>>24);
        b[ 4] = (byte)(hi8>>>16);
        b[ 7] = (byte)(hi8>>>8);
        b[ 6] = (byte)(hi8>>>0);
        hi8 = ((long)(0xFFL&b[0])<<56 | (long)(0xFFL&b[1])<<48 | (long)(0xFFL&b[2])<<40 | (long)(0xFFL&b[3])<<32 |
               (long)(0xFFL&b[4])<<24 | (long)(0xFFL&b[5])<<16 | (long)(0xFFL&b[6])<< 8 | (long)(0xFFL&b[7])<< 0);
    }
    
    public boolean equals(Object o) {
        if (o instanceof GUID) {
            GUID g = ((GUID)o);
            return (hi8 == g.hi8) && (lo8 == g.lo8);
        }
        return false;
    }
    
    public int hashCode() {
        long sq = hi8^lo8;
        return ((int)sq)^((int)(sq>>32));
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer("00000000-0000-0000-0000-000000000000");
        String s = null;
        
        s = Integer.toHexString((int)(hi8>>32));
        sb.replace( 8-s.length(),  8, s);
        
        s = Integer.toHexString((int)(hi8>>16)&0xFFFF);
        sb.replace(13-s.length(), 13, s);
        
        s = Integer.toHexString((int)(hi8)&0xFFFF);
        sb.replace(18-s.length(), 18, s);
        
        s = Integer.toHexString((int)(lo8>>48)&0xFFFF);
        sb.replace(23-s.length(), 23, s);
        
        s = Long.toHexString((lo8)&0xFFFFFFFFFFFFL);
        sb.replace(36-s.length(), 36, s);
        
        return sb.toString();
    }
    
}
