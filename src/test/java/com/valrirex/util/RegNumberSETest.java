/*
 * Tests CivicRegNumberSE and OrgRegNumberSE, which take six digits, a dash, and three or four more
 * digits. Given three, main prints the number after "->" with a control digit added; a given
 * fourth digit must match the computed one. With no argument, the civic main prints ten random
 * numbers, each checked by parsing it back.
 */
package com.valrirex.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RegNumberSETest {

    @Test
    void civicMainAddsControlDigitOrPrintsTenRandom() throws Throwable {
        assertEquals("->811218-9876\n", ToolOutput.of(CivicRegNumberSE::main, "811218-987"));
        // Each line is "->" plus eleven characters. substring(2, 12) drops the control digit, so
        // the constructor must compute it again and toString must give back the whole number.
        String[] lines = ToolOutput.of(CivicRegNumberSE::main).split("\n");
        assertEquals(10, lines.length);
        for (String l : lines) {
            assertTrue(l.matches("->\\d{6}-\\d{4}"), l);
            assertEquals(l.substring(2), new CivicRegNumberSE(l.substring(2, 12)).toString());
        }
    }

    @Test
    void civicRefusesBadDatesLengthsDigitsAndControlDigits() {
        // A month of 13, an extra digit, a letter and a control digit of 5 instead of 6 are each
        // refused.
        assertThrows(IllegalArgumentException.class, () -> new CivicRegNumberSE("811318-987"));
        assertThrows(IllegalArgumentException.class, () -> new CivicRegNumberSE("811218-98761"));
        assertThrows(IllegalArgumentException.class, () -> new CivicRegNumberSE("811218-98a"));
        assertThrows(IllegalArgumentException.class, () -> new CivicRegNumberSE("811218-9875"));
        assertTrue(new CivicRegNumberSE("811218-9876").isMale());
    }

    @Test
    void orgMainAddsControlDigitAndRefusesWrongOne() throws Throwable {
        assertEquals("->556036-0793\n", ToolOutput.of(OrgRegNumberSE::main, "556036-079"));
        assertEquals("5560360793", new OrgRegNumberSE("556036-0793").toStringNoDash());
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new OrgRegNumberSE("556036-0794"));
        // The message names the expected control digit, 3, computed from 556036-079.
        assertTrue(e.getMessage().endsWith("control digit should be 3"));
        // This number is refused even though its length and characters have the usual form.
        assertThrows(IllegalArgumentException.class, () -> new OrgRegNumberSE("551036-079"));
        assertThrows(IllegalArgumentException.class, () -> new OrgRegNumberSE("556036-07931"));
        assertThrows(IllegalArgumentException.class, () -> new OrgRegNumberSE("55603a-079"));
        // Twenty random numbers must each parse back to the same string.
        for (int i = 0; i < 20; i++) {
            String n = OrgRegNumberSE.random().toString();
            assertEquals(n, new OrgRegNumberSE(n).toString());
        }
    }
}
