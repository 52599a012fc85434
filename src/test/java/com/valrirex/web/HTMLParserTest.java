/*
 * Tests HTMLParser, which extracts typed links from a page. The first test serves a page from a
 * local HttpServer and runs main on its URL. main prints each link as a TypedUrl, then the times
 * of two parses. The second test calls parse directly on page text and checks the resolved URLs,
 * their type numbers and the error list.
 */
package com.valrirex.web;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.valrirex.util.ToolOutput;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HTMLParserTest {

    @Test
    void mainPrintsEachLinkWithItsTypeThenTheParseTimes() throws Throwable {
        // Port 0 lets the system choose a free port, which is read back with getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "<a href='a.html'>A</a><frame src='f.html'><img src='/i.png'>".getBytes();
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String out;
        try {
            // The handler serves the same page for any path. Relative links resolve under /d/,
            // while /i.png resolves against the host root.
            out = ToolOutput.of(HTMLParser::main, base + "/d/index.html");
        } finally {
            server.stop(0);
        }
        // Dropping \r lets the lines compare equal whatever separator println uses.
        String[] lines = out.replace("\r", "").split("\n");
        // The expected types are 0 for the anchor, 2 for the frame and 3 for the image. The parse
        // times appear on the fifth and seventh lines.
        assertEquals("TypedUrl [" + base + "/d/a.html, type=0]", lines[0]);
        assertEquals("TypedUrl [" + base + "/d/f.html, type=2]", lines[1]);
        assertEquals("TypedUrl [" + base + "/i.png, type=3]", lines[2]);
        assertTrue(lines[4].startsWith("first parse time: "));
        assertTrue(lines[6].startsWith("second parse time: "));
    }

    @Test
    void linksResolveAgainstPageOrBaseAndSkipScripts() throws Exception {
        String page = "<a href='../up.html#x'>1</a><a href='#top'>2</a><a href='?q=1'>3</a>\n"
            + "<script>document.write('<a href=\"in.html\">')</script><a href='./s/./t.html'>4</a>\n"
            + "<img alt=none>\n"
            + "<base href='http://127.0.0.1/b/'><a href='c.html'>5</a><iframe src='if.html'></iframe>";
        // Links resolve against the page's directory /p/q/ until the base tag changes the base.
        ParseResult result = new HTMLParser().parse(new URL("http://127.0.0.1/p/q/page.html"),
            new StringReader(page));
        List<String> urls = new ArrayList<String>();
        for (TypedUrl u : result.getUrls()) {
            urls.add(u.getUrl() + " " + u.getType());
        }
        // "../up.html#x" becomes /p/up.html with the fragment dropped. "#top" is the page itself,
        // "?q=1" keeps the query, and "./s/./t.html" is normalised. The link written inside the
        // script is not listed. After the base tag, c.html and the iframe resolve under /b/, and
        // the iframe has type 2.
        assertEquals(List.of("http://127.0.0.1/p/up.html 0", "http://127.0.0.1/p/q/page.html 0",
            "http://127.0.0.1/p/q/page.html?q=1 0", "http://127.0.0.1/p/q/s/t.html 0",
            "http://127.0.0.1/b/c.html 0", "http://127.0.0.1/b/if.html 2"), urls);
        // The img with no src is reported with its line, 3, in the page text.
        assertEquals(List.of("3: 'IMG' missing src"), result.getErrors());
    }
}
