/*
 * Checks HeaderParser on one challenge with quoted values holding commas and escaped quotes,
 * spaces around =, an unquoted value ending in = signs, and a last pair with no comma before it.
 */
package com.valrirex.net.http.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class HeaderParserTest {

    @Test
    void keysAndQuotedValues() {
        HeaderParser p = new HeaderParser("Digest realm=\"a, \\\"b\\\"\",nonce = xyz==, qop=\"auth,auth-int\" stale=true");
        // The scheme word is key 0 and has no value; value lookup ignores the case of the key, and
        // an index past the end gives null.
        assertEquals("Digest", p.findKey(0));
        assertEquals("realm", p.findKey(1));
        assertEquals("a, \"b\"", p.findValue("REALM"));
        assertEquals("xyz==", p.findValue("nonce"));
        assertEquals("auth,auth-int", p.findValue("qop"));
        assertEquals("true", p.findValue("stale"));
        assertNull(p.findValue("opaque"));
        assertNull(p.findValue("Digest"));
        assertNull(p.findKey(9));
    }
}
