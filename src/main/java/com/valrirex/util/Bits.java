package com.valrirex.util;

public class Bits {

    /**
     * extract an integer of len bytes 
     * @param buf the buffer containing the bytes
     * @param pos the offset within buf where the int is located
     * @param len the number of bytes to make up the int
     * @return the int value represented by these bytes
     */
    public static int extractInt(byte[] buf, int pos, int len) {
        int intVal = 0;
        /* the most significant byte comes first */
        int shift = (len - 1) * 8;
        for (int i = 0; i < len; i++) {
            // The & 0xFF stops a negative byte from sign-extending over higher bytes. For example,
            // {0x01, 0x02} with len 2 gives 258. With len 4 and a leading byte of 0x80 or more,
            // the result is negative, so use intToUnsignedLong for the unsigned value.
            intVal |= (buf[pos+i] & 0xFF) << shift;
            shift -= 8;
        }
        return intVal;
    }

    /**
     * insert an integer as len bytes 
     * @param val the int to insert
     * @param len the number of bytes to make up the int
     * @param buf the buffer containing the bytes
     * @param pos the offset within buf where the int is to be located
     */
    public static void insertInt(int val, int len, byte[] buf, int pos) {
        /* store the most significant byte first */
        int shift = (len - 1) * 8;
        for (int i = 0; i < len; i++) {
            // The closing & 0xFF is needed because >> keeps the sign bit when shift is 24 and the
            // top byte is 0x80 or more.
            buf[pos+i] = (byte) ((val & (0xFF << shift)) >> shift & 0xFF);
            shift -= 8;
        }
    }

    /**
     * convert an int to an unsigned long
     * <br>
     * Java doesn't have an unsigned int, so we unsign it by making it a long.
     */
    public static long intToUnsignedLong(int i) {
        return i & 0xFFFFFFFFL;
    }

    /**
     * convert a short to an int
     * <br>
     * Java doesn't have an unsigned short, so we unsign it by making it an int.
     */
    public static int shortToUnsignedInt(short s) {
        return s & 0xFFFF;
    }

    /**
     * convert a byte to an int
     * <br>
     * Java doesn't have an unsigned byte, so we unsign it by making it an int.
     */
    public static int byteToUnsignedInt(byte b) {
        return b & 0xFF;
    }

    /**
     * create a random 32-bit int.
     * @return a random int value covering the whole 32-bit range.
     */
    public static int random32Bit() {
        long x = (long) (Math.random() * 0xFFFFFFFFL);
        return (int) x;
    }
}
