/*
 * Tests ArgParser against one pattern string, both through main, whose printed report ToolOutput
 * captures, and through parse, whose Arguments are read back with typed getters. The assertions
 * show that user must be given, army must be an integer, shutdown is a flag and p may be left out.
 */
package com.valrirex.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArgParserTest {

    private static final String PATTERN = "$user* $p #army %shutdown";

    @Test
    void mainPrintsArgumentsAndCounts() throws Throwable {
        // main takes the pattern first and then the command line. "file1" is left over as the
        // single plain argument, so main reports one argument and three options.
        String out = ToolOutput.of(ArgParser::main, PATTERN,
                "-user", "seagull", "-army", "42", "-shutdown", "file1");
        assertTrue(out.startsWith("Arguments: arg 0: 'file1' "), out);
        assertTrue(out.contains("user: 'seagull'") && out.contains("army: '42'"), out);
        assertTrue(out.endsWith("num args: 1\nnum opts: 3\n"), out);
        // A missing option value is printed as an ArgParseException instead of escaping from main.
        assertTrue(ToolOutput.of(ArgParser::main, PATTERN, "-user")
                .endsWith("ArgParseException: no value given for option: -user\n"));
    }

    @Test
    void typedOptionsAreRead() throws Exception {
        // The second constructor argument is the expected count of plain arguments. It is 0 here;
        // with 1, a trailing "f" is needed and "f g" is refused.
        Arguments a = new ArgParser(PATTERN, 0).parse("-army 7 -user x -shutdown");
        assertEquals(7, a.getIntOpt("army"));
        assertTrue(a.getBoolOpt("shutdown"));
        // p was not given, so getOpt returns the default.
        assertEquals("dflt", a.getOpt("p", "dflt"));
    }

    @Test
    void patternViolationsAreRefused() {
        ArgParser ap = new ArgParser(PATTERN, 1);
        assertParseError(ap, "-user x -army many f", "many is not an integer");
        assertParseError(ap, "-user x -user y f", "option occurred more than once: -user");
        assertParseError(ap, "-army 1 f", "user has no value");
        assertParseError(ap, "-user x f g", "wrong number of arguments");
        // A pattern entry with no mark before the name is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new ArgParser("user"));
    }

    private static void assertParseError(ArgParser ap, String args, String msg) {
        assertEquals(msg, assertThrows(ArgParseException.class, () -> ap.parse(args)).getMessage());
    }
}
