/*
 * Checks DigestAuthentication against a fixed challenge and credentials. It must produce a known
 * response value and put uri, qop, nc and opaque into the Authorization header it adds to a
 * request. It must raise the nonce count each time the same challenge is answered again. For
 * challenges it cannot answer, setHeaders returns false.
 */
package com.valrirex.net.http.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrirex.net.http.HttpRequest;

import java.net.PasswordAuthentication;
import java.net.URL;

import org.junit.jupiter.api.Test;

class DigestAuthenticationTest {

    static final String CHALLENGE = "Digest realm=\"testrealm@host.com\", qop=\"auth,auth-int\", "
        + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"";

    /**
     * Returns a new object on each call, so no nonce count carries over from one use to the next.
     */
    static DigestAuthentication mufasa() throws Exception {
        return new DigestAuthentication(new URL("http://www.nowhere.org/dir/index.html"),
            "testrealm@host.com", "Digest", new PasswordAuthentication("Mufasa", "Circle Of Life".toCharArray()));
    }

    @Test
    void responseOfRfc2617() throws Exception {
        DigestAuthentication d = mufasa();
        HttpRequest req = new HttpRequest("GET", "http://www.nowhere.org/dir/index.html");
        assertTrue(d.setHeaders(req, new HeaderParser(CHALLENGE)));
        // Arguments are method, uri, qop, nonce count and client nonce; the expected hex is the
        // known answer for these inputs.
        assertEquals("6629fae49393a05397450978507c4ef1",
            d.response("GET", "/dir/index.html", "auth", "00000001", "0a4f113b"));

        HeaderParser sent = new HeaderParser(req.getHeader("Authorization"));
        // The uri is the path alone, not the full URL given to the request.
        assertEquals("/dir/index.html", sent.findValue("uri"));
        assertEquals("auth", sent.findValue("qop"));
        assertEquals("00000001", sent.findValue("nc"));
        assertEquals("5ccc069c403ebaf9f0171e9517f40e41", sent.findValue("opaque"));

        // Answering the same nonce again raises nc to 00000002, kept at eight hex digits.
        d.setHeaders(req, new HeaderParser(CHALLENGE));
        assertEquals("00000002", new HeaderParser(req.getHeader("Authorization")).findValue("nc"));
    }

    @Test
    void unsupportedChallengesAreRefused() throws Exception {
        HttpRequest req = new HttpRequest("GET", "http://www.nowhere.org/dir/index.html");
        // Refused: an unsupported algorithm, a qop offering only auth-int, and a challenge without
        // a nonce.
        assertFalse(mufasa().setHeaders(req, new HeaderParser("Digest realm=\"r\", nonce=\"n\", algorithm=SHA-512")));
        assertFalse(mufasa().setHeaders(req, new HeaderParser("Digest realm=\"r\", nonce=\"n\", qop=\"auth-int\"")));
        assertFalse(mufasa().setHeaders(req, new HeaderParser("Digest realm=\"r\"")));
    }
}
