/*
 * Tests PropertyFileParser and TypedProperties on property text where a "# @type" comment gives
 * the type, and optionally a range or set, of the property on the next line. A property with no
 * such comment is a string. =, : and a space all separate key from value, and other # or ! lines
 * are skipped. Errors are PropertyException messages beginning with "at" and a line number.
 */
package com.valrirex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PropertiesTest {

    private static final String FILE = "# server settings\n"
            + "name = seagull\n\n"
            + "# @type int range 1 10\n"
            + "threads: 4\n"
            + "! a comment\n"
            + "# @type float\n"
            + "ratio 0.5\n"
            + "# @type boolean\n"
            + "verbose=true\n"
            + "# @type string set red green\n"
            + "color=green\n";

    private static List<String> parse(String text) throws Exception {
        PropertyFileParser p = new PropertyFileParser(new ByteArrayInputStream(text.getBytes()));
        List<String> out = new ArrayList<>();
        // Each property parsed is rendered by toString as "type name=value".
        while (p.hasMore()) {
            out.add(p.getNext().toString());
        }
        return out;
    }

    @Test
    void parserListsTypedProperties() throws Exception {
        assertEquals(List.of("string name=seagull", "int threads=4", "float ratio=0.5",
                "boolean verbose=true", "string color=green"), parse(FILE));
    }

    @Test
    void typedPropertiesLoad() throws Exception {
        TypedProperties tp = new TypedProperties();
        tp.load(new ByteArrayInputStream(FILE.getBytes()));
        assertEquals(4, tp.getInt("threads"));
        // Comparing floats exactly is sound here, since 0.5 is exactly representable.
        assertEquals(0.5f, tp.getFloat("ratio"));
        assertTrue(tp.getBoolean("verbose"));
        assertEquals("seagull", tp.getProperty("name"));
        // name was read as a string, so getInt refuses it. A missing key gives the supplied
        // default.
        assertThrows(PropertyException.class, () -> tp.getInt("name"));
        assertEquals(9, tp.getInt("missing", 9));
    }

    @Test
    void constraintsAndTypesAreEnforced() {
        // A bad value is reported at the property line (11 is outside 1 to 10: "at 2"). A
        // malformed @type line is reported at its own line ("range 1" has no max: "at 1").
        assertError("# @type int range 1 10\nthreads=11\n", "at 2: value out of range: 11");
        assertError("# @type int range 1\nthreads=1\n", "at 1: illegal range");
        // The reversed float range is reported at the property line, with both bounds shown as
        // floats.
        assertError("# @type float range 2 1\nx=1.5\n", "at 2: invalid range: min=2.0, max=1.0");
        assertError("# @type string range a b\nx=a\n", "at 1: only numbers can have range");
        assertError("# @type string set red green\ncolor=blue\n", "at 2: value not in set: blue");
        assertError("# @type int\nthreads=four\n", "at 2: invalid type: four");
        assertError("# @type long\nx=1\n", "at 1: unknown type: long");
        assertError("# @type int\n", "at 2: unexpected end of file");
        // A line with no separator and no value is refused as an invalid format.
        assertError("justakey\n", "at 1: invalid format: justakey");
    }

    private static void assertError(String text, String msg) {
        assertEquals(msg, assertThrows(PropertyException.class, () -> parse(text)).getMessage());
    }
}
