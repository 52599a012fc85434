/*
 * Tests VersionRange, IPSet and LongSet. Each is built from a pattern string and asked whether a
 * value falls in it. VersionRange's main prints the call and its result.
 */
package com.valrirex.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RangeTest {

    @Test
    void versionRangeMain() throws Throwable {
        assertEquals("\"1.2.*\".inRange(1.2.7) => true\n", ToolOutput.of(VersionRange::main, "1.2.*", "1.2.7"));
        assertEquals("\"1.2\".inRange(1.3) => false\n", ToolOutput.of(VersionRange::main, "1.2", "1.3"));
    }

    @Test
    void versionRangeRules() {
        // "2.5" accepts 1.9.9 and 2.5 but not 2.5.1. Non-numeric or empty versions are out of
        // range, and a negative part is refused at construction.
        VersionRange r = new VersionRange("2.5");
        assertTrue(r.inRange("1.9.9"));
        assertTrue(r.inRange("2.5"));
        assertFalse(r.inRange("2.5.1"));
        assertFalse(r.inRange("2.x"));
        assertFalse(r.inRange(""));
        assertTrue(new VersionRange("*").inRange("99.1"));
        assertThrows(IllegalArgumentException.class, () -> new VersionRange("1.-2"));
    }

    @Test
    void ipSetRanges() {
        // Patterns are separated by commas. * matches any octet, and a dash gives an inclusive
        // range that needs both ends.
        IPSet s = new IPSet("203.*.*.*, 10.0.0.5, 192.168.1.10-192.168.1.20");
        assertTrue(s.inSet("203.1.2.3"));
        assertTrue(s.inSet("10.0.0.5"));
        assertFalse(s.inSet("10.0.0.6"));
        assertTrue(s.inSet("192.168.1.20"));
        assertFalse(s.inSet("192.168.1.21"));
        // A malformed address throws, while LongSet answers false for a non-number.
        assertThrows(IllegalArgumentException.class, () -> s.inSet("a.b.c.d"));
        assertThrows(IllegalArgumentException.class, () -> new IPSet("1.2.3.4-"));
    }

    @Test
    void longSetRanges() {
        LongSet s = new LongSet("0-20, 50, 100-102");
        assertTrue(s.inSet(20));
        assertFalse(s.inSet(21));
        assertTrue(s.inSet("101"));
        assertFalse(s.inSet("x"));
        // * matches every long, down to MIN_VALUE.
        assertTrue(new LongSet("*").inSet(Long.MIN_VALUE));
        assertThrows(IllegalArgumentException.class, () -> new LongSet("1-x"));
    }
}
