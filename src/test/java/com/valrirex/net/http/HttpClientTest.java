/*
 * Runs HttpClient against a JDK HttpServer that is opened once on a loopback port for all tests,
 * with one context per feature. There is an echo of method, query, two headers and body; cookie
 * setting and reading; Basic and Digest authentication; and chunked, gzip, deflate and empty
 * responses. Most tests make a fresh client, so cookies and cached credentials are carried only
 * between requests of one client. The Basic context counts challenges in a static field, which the
 * authentication test resets before use.
 */
package com.valrirex.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valrirex.net.http.auth.HeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpClientTest {

    /**
     * 1050 characters of repeated text, sent plain, chunked and compressed, and compared in full
     * after decoding.
     */
    static final String TEXT = "The quick brown fox. ".repeat(50);
    static HttpServer server;
    static String base;
    /**
     * Number of requests that reached /basic without an Authorization header.
     */
    static int basicChallenges;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes method, raw query, X-Test, Content-Type and body, one per line, so tests can
        // check exactly what the client sent.
        server.createContext("/echo", ex -> send(ex, 200, (ex.getRequestMethod() + " "
            + ex.getRequestURI().getRawQuery() + "\nX-Test: " + ex.getRequestHeaders().getFirst("X-Test")
            + "\nContent-Type: " + ex.getRequestHeaders().getFirst("Content-Type") + "\n"
            + new String(ex.getRequestBody().readAllBytes())).getBytes()));
        server.createContext("/cookie/set", ex -> {
            // Two cookies with different paths; only the one for /cookie may come back on
            // /cookie/get.
            ex.getResponseHeaders().add("Set-Cookie", "session=abc; path=/cookie");
            ex.getResponseHeaders().add("Set-Cookie", "other=x; path=/elsewhere");
            send(ex, 200, new byte[0]);
        });
        // Concatenating with "" turns a missing Cookie header into the text null instead of
        // throwing.
        server.createContext("/cookie/get", ex ->
            send(ex, 200, ("" + ex.getRequestHeaders().getFirst("Cookie")).getBytes()));
        server.createContext("/basic", ex -> send(ex, 200, "basic ok".getBytes()))
            .setAuthenticator(new BasicAuthenticator("br") {
                // Counts before delegating: a request without credentials is the one
                // BasicAuthenticator answers with a 401.
                public Result authenticate(HttpExchange ex) {
                    if (ex.getRequestHeaders().getFirst("Authorization") == null) {
                        basicChallenges++;
                    }
                    return super.authenticate(ex);
                }
                public boolean checkCredentials(String user, String pw) {
                    return user.equals("u") && pw.equals("p");
                }
            });
        // Accepts only a Digest answer that checks out; otherwise it sends a 401 challenge
        // offering auth and auth-int with a fixed nonce and opaque.
        server.createContext("/digest", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && digestValid(new HeaderParser(auth), ex)) {
                send(ex, 200, "digest ok".getBytes());
            } else {
                ex.getResponseHeaders().set("WWW-Authenticate",
                    "Digest realm=\"dr\", qop=\"auth,auth-int\", nonce=\"n1\", opaque=\"o\"");
                send(ex, 401, new byte[0]);
            }
        });
        // A length of 0 makes the JDK server send the body with chunked transfer encoding.
        server.createContext("/chunked", ex -> {
            ex.getResponseHeaders().set("X-Kind", "chunked");
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(TEXT.getBytes());
            ex.close();
        });
        // Shared by /gzip and /deflate; the path chooses the compressor and the matching
        // Content-Encoding.
        HttpHandler encoded = ex -> {
            boolean gzip = ex.getRequestURI().getPath().equals("/gzip");
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // The stream is closed before toByteArray, so the compressor has written its trailer.
            try (OutputStream out = gzip ? new GZIPOutputStream(bout) : new DeflaterOutputStream(bout)) {
                out.write(TEXT.getBytes());
            }
            ex.getResponseHeaders().set("Content-Encoding", gzip ? "gzip" : "deflate");
            send(ex, 200, bout.toByteArray());
        };
        server.createContext("/gzip", encoded);
        // Declares gzip but sends no body, so HEAD and GET must both succeed with nothing to
        // decompress.
        server.createContext("/empty", ex -> {
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            send(ex, 200, new byte[0]);
        });
        server.createContext("/deflate", encoded);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "text/plain");
        // -1 tells the JDK server there is no body, since 0 would mean chunked.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /**
     * Recomputes the qop=auth response as md5(HA1:nonce:nc:cnonce:auth:HA2), with HA1 over user,
     * realm and password and HA2 over method and uri; the uri must equal the request URI as sent,
     * query included.
     */
    static boolean digestValid(HeaderParser p, HttpExchange ex) {
        String ha2 = md5(ex.getRequestMethod() + ":" + p.findValue("uri"));
        return "u".equals(p.findValue("username")) && "o".equals(p.findValue("opaque"))
            && ex.getRequestURI().toString().equals(p.findValue("uri"))
            && md5(md5("u:dr:p") + ":n1:" + p.findValue("nc") + ":" + p.findValue("cnonce")
                   + ":auth:" + ha2).equals(p.findValue("response"));
    }

    static String md5(String s) {
        try {
            // Signum 1 keeps the digest positive, and %032x restores leading zeros for 32
            // lowercase hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void getFormPostAndMultipartPost(@TempDir Path dir) throws IOException {
        HttpClient client = new HttpClient();
        // Query pairs are form-encoded, with space as +, and joined with &; the third array holds
        // request headers.
        HttpResponse r = client.get(base + "/echo",
            new NVPair[] {new NVPair("q", "a b"), new NVPair("n", "1")},
            new NVPair[] {new NVPair("X-Test", "yes")});
        assertEquals(200, r.getResponseCode());
        assertTrue(r.getContent().startsWith("GET q=a+b&n=1\nX-Test: yes\n"), r.getContent());

        // POST sends the pairs as the body, so the query is null and the & inside a value becomes
        // %26.
        r = client.post(base + "/echo", new NVPair[] {new NVPair("a", "1"), new NVPair("b", "x&y")}, null);
        assertTrue(r.getContent().startsWith("POST null\n"), r.getContent());
        assertTrue(r.getContent().endsWith("\na=1&b=x%26y"), r.getContent());

        Path file = Files.writeString(dir.resolve("hello.txt"), "file content");
        // Adding a file turns the POST into multipart/form-data; each part carries its name, and
        // the file part also carries the file's base name and the content type given.
        r = client.post(base + "/echo", new NVPair[] {new NVPair("f", "v")}, "upload",
                        file.toString(), "text/plain", null, null);
        String body = r.getContent();
        assertTrue(body.contains("Content-Type: multipart/form-data; boundary="), body);
        assertTrue(body.contains("name=\"f\"\r\n\r\nv\r\n"), body);
        assertTrue(body.contains("name=\"upload\"; filename=\"hello.txt\"\r\nContent-Type: text/plain\r\n\r\nfile content\r\n"), body);
    }

    @Test
    void cookiesAreSentBack() throws IOException {
        HttpClient client = new HttpClient();
        // The client stores cookies from the first response, and only session matches the /cookie
        // path of the next request.
        client.get(base + "/cookie/set");
        assertEquals("session=abc", client.get(base + "/cookie/get").getContent());
    }

    @Test
    void basicAndDigestAnswerChallenges() throws IOException {
        HttpClient client = new HttpClient();
        // One set of credentials answers both the Basic and the Digest challenges.
        client.setPasswordAuthentication(new PasswordAuthentication("u", "p".toCharArray()));
        basicChallenges = 0;
        assertEquals("basic ok", client.get(base + "/basic/one").getContent());
        assertEquals("basic ok", client.get(base + "/basic/two").getContent());
        // The second /basic request carries the cached credentials up front, so the server
        // challenges only once.
        assertEquals(1, basicChallenges);

        // The query puts ?k=v into the digest uri, which digestValid compares with the request
        // URI.
        HttpResponse r = client.get(base + "/digest/x", new NVPair[] {new NVPair("k", "v")}, null);
        assertEquals(200, r.getResponseCode());
        assertEquals("digest ok", r.getContent());
    }

    @Test
    void responseGivesCodeHeadersAndContent() throws IOException {
        HttpClient client = new HttpClient();
        HttpResponse r = client.get(base + "/chunked");
        assertEquals(200, r.getResponseCode());
        // Header names are looked up ignoring case, including non-ASCII letters.
        assertEquals("chunked", r.getHeader("x-kind"));
        r.addHeader("X-Ω", "omega");
        assertEquals("omega", r.getHeader("x-ω"));
        assertEquals(TEXT, r.getContent());
        // gzip and deflate bodies are decoded to the same text.
        assertEquals(TEXT, client.get(base + "/gzip").getContent());
        assertEquals(TEXT, client.get(base + "/deflate").getContent());
        assertEquals(200, client.execute(new HttpRequest("HEAD", base + "/empty")).getResponseCode());
        assertEquals(200, client.get(base + "/empty").getResponseCode());
    }

    @Test
    void readContentCountsOnlyBytesReceived() throws IOException {
        HttpResponse r = new HttpResponse();
        // Only 3 bytes arrive though 10 are announced, and the count reports the 3; the second
        // call, with the flag set, makes the bytes readable through getContent.
        r.readContent(new ByteArrayInputStream("abc".getBytes()), 10, false);
        assertEquals(3, r.getBytesRead());
        r.readContent(new ByteArrayInputStream("abc".getBytes()), 10, true);
        assertEquals("abc", r.getContent());
    }

    @Test
    void httpsKeepsCertificateAndHostChecks() {
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The test server speaks plain HTTP, so an https request to it must fail, and the JVM-wide
        // default verifier and socket factory must stay unchanged.
        assertThrows(IOException.class, () -> new HttpClient().get("https" + base.substring(4) + "/echo"));
        assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
        assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
        new InstallBogusHostnameVerifier();
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("127.0.0.1", null));
        HttpsURLConnection.setDefaultHostnameVerifier(verifier);
    }
}
