/*
 * Checks that HttpAuthenticationHandler keeps proxy and server credentials apart. A server entry
 * for the configured HTTP proxy's host and port must not be sent preemptively, while a proxy entry
 * for that address goes into Proxy-Authorization.
 */
package com.valrirex.net.http.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valrirex.net.http.HttpRequest;

import java.net.PasswordAuthentication;
import java.net.URL;

import org.junit.jupiter.api.Test;

class HttpAuthenticationHandlerTest {

    @Test
    void proxyAndServerAuthenticationsAreCachedApart() throws Exception {
        HttpAuthenticationHandler h = new HttpAuthenticationHandler();
        h.addToCache(new BasicAuthentication(false, new URL("http://127.0.0.1:8080/"), "r",
            new PasswordAuthentication("server", "s".toCharArray())));
        // Points the JVM-wide proxy settings at the same host and port as the cached server entry;
        // finally clears them so no other test sees them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8080");
        try {
            HttpRequest req = new HttpRequest("GET", "http://www.nowhere.org/");
            h.setPreemtiveAuthHeader(req);
            // The only cached entry is a server entry for the proxy's address, and it must not be
            // used for the proxy hop or for this request's host.
            assertNull(req.getHeader("Authorization"));
            BasicAuthentication proxy = new BasicAuthentication(true, "127.0.0.1", 8080, "r",
                new PasswordAuthentication("proxy", "p".toCharArray()));
            h.addToCache(proxy);
            h.setPreemtiveAuthHeader(req);
            assertEquals(proxy.getHeaderValue(), req.getHeader("Proxy-Authorization"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
