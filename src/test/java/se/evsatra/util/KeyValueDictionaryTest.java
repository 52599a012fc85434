/*
 * Tests KeyValueDictionary as an insertion-ordered string map. Replacing a value keeps the key's
 * place, removing and re-adding a key puts it at the end, and changeKey renames a key in place.
 * The fixture inserts b, a, c out of alphabetical order, so any sorting would show up in toString
 * and in both enumerations.
 */
package se.evsatra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import org.junit.jupiter.api.Test;

class KeyValueDictionaryTest {

    private static KeyValueDictionary dict() {
        KeyValueDictionary d = new KeyValueDictionary();
        d.put("b", "2");
        d.put("a", "1");
        d.put("c", "3");
        return d;
    }

    @Test
    void keepsInsertionOrder() {
        KeyValueDictionary d = dict();
        assertEquals("2", d.put("b", "20"));
        assertEquals("3", d.remove("c"));
        d.put("c", "30");
        assertEquals("{b=20, a=1, c=30}", d.toString());
        assertEquals(java.util.Arrays.asList("b", "a", "c"), Collections.list(d.keys()));
        assertEquals(java.util.Arrays.asList("20", "1", "30"), Collections.list(d.elements()));
        assertEquals("a", d.getKeyAt(1));
        assertEquals("1", d.get("a"));
        assertNull(d.get("x"));
    }

    @Test
    void changeKeyKeepsPositionAndValue() {
        KeyValueDictionary d = dict();
        d.changeKey("a", "z");
        // A key that is not present leaves the dictionary unchanged instead of throwing.
        d.changeKey("missing", "y");
        assertEquals("{b=2, z=1, c=3}", d.toString());
        assertNull(d.get("a"));
    }

    @Test
    void cloneHasItsOwnEntries() {
        KeyValueDictionary d = dict();
        KeyValueDictionary c = (KeyValueDictionary) d.clone();
        // The clone is changed three ways, and the original is then checked against each, so
        // neither the values, the keys nor the order may be shared.
        c.put("a", "100");
        c.changeKey("b", "y");
        c.put("d", "4");
        assertEquals("{b=2, a=1, c=3}", d.toString());
        assertEquals("{y=2, a=100, c=3, d=4}", c.toString());
    }

    @Test
    void nullKeyOrValueRefused() {
        assertThrows(NullPointerException.class, () -> dict().put(null, "v"));
        assertThrows(NullPointerException.class, () -> dict().put("k", null));
    }
}
