/*
 * Tests how Cookie parses a Set-Cookie header relative to the URL that sent it, and how a parsed
 * cookie decides which later URLs it applies to. The cases cover domain matching, the default
 * path, the secure flag, expiry, and identity by name, domain and path.
 */
package com.valrirex.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ProtocolException;
import java.net.URL;

import org.junit.jupiter.api.Test;

class CookieTest {

    /**
     * Keeps only the first cookie of the array Cookie.parse returns for a header.
     */
    static Cookie parse(String header, String url) throws Exception {
        return Cookie.parse(header, new URL(url))[0];
    }

    @Test
    void domain() throws Exception {
        // The domain attribute is matched ignoring case and covers the domain and every subdomain,
        // but not a host that merely ends in the same letters.
        Cookie c = parse("a=1; domain=Example.com", "http://www.example.com/");
        assertTrue(c.validWithURL(new URL("http://example.com/")));
        assertTrue(c.validWithURL(new URL("http://deep.www.EXAMPLE.com/x")));
        assertFalse(c.validWithURL(new URL("http://badexample.com/")));

        // Without a domain attribute the cookie stays with the exact host, not its subdomains.
        Cookie hostOnly = parse("a=1", "http://www.example.com/");
        assertFalse(hostOnly.validWithURL(new URL("http://sub.www.example.com/")));

        // A domain the host is not part of, or a bare top-level label with or without a leading
        // dot, raises ProtocolException.
        assertThrows(ProtocolException.class, () -> parse("a=1; domain=other.org", "http://www.example.com/"));
        assertThrows(ProtocolException.class, () -> parse("a=1; domain=.com", "http://www.example.com/"));
        assertThrows(ProtocolException.class, () -> parse("a=1; domain=com", "http://www.example.com/"));
    }

    @Test
    void pathAndSecure() throws Exception {
        Cookie c = parse("a=1", "http://h.example/dir/page.html");
        // The default path is the request path up to and including its last slash; a URL with no
        // path gives "/".
        assertEquals("/dir/", c.getPath());
        assertTrue(c.validWithURL(new URL("http://h.example/dir/sub/x")));
        assertFalse(c.validWithURL(new URL("http://h.example/other")));
        assertEquals("/", parse("a=1", "http://h.example").getPath());

        Cookie secure = parse("s=1; path=/; secure", "https://h.example/");
        // A secure cookie matches only https URLs.
        assertFalse(secure.validWithURL(new URL("http://h.example/")));
        assertTrue(secure.validWithURL(new URL("https://h.example/")));
    }

    @Test
    void expiry() throws Exception {
        // An expires date in the past makes the cookie expired; a future date or no expires at all
        // does not.
        assertTrue(parse("a=1; expires=Sat, 09-Jun-2001 10:18:14 GMT", "http://h.example/").hasExpired());
        assertFalse(parse("a=1; expires=Thu, 09-Jun-2089 10:18:14 GMT", "http://h.example/").hasExpired());
        assertFalse(parse("a=1", "http://h.example/").hasExpired());
    }

    @Test
    void equalOnNameDomainAndPath() throws Exception {
        Cookie c = parse("a=1; path=/p", "http://h.example/");
        // Equality ignores the value and the case of the host, comparing name, domain and path
        // only; toExternalForm leaves out the path attribute.
        assertEquals(c, parse("a=2; path=/p", "http://H.example/"));
        assertEquals(c.hashCode(), parse("a=2; path=/p", "http://h.example/").hashCode());
        assertNotEquals(c, parse("a=1; path=/q", "http://h.example/"));
        assertNotEquals(c, parse("b=1; path=/p", "http://h.example/"));
        assertEquals("a=1", c.toExternalForm());
    }
}
