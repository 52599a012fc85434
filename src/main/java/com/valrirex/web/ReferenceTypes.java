package com.valrirex.web;

/**
 * Bit constants to define reference characteristics.
 *
 *
 * @see Reference
 */
public interface ReferenceTypes
{
    /**
     * PLAIN is zero: a reference with none of the other characteristics.
     */
    public static final byte           PLAIN     = 0x00;
    public static final byte           REDIRECT  = 0x01;
    public static final byte           COMPOSITE = 0x02;
    public static final byte           INLINE    = 0x03;
}
