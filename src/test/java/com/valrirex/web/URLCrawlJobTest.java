package com.valrirex.web;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.valrirex.job.JobController;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class URLCrawlJobTest {

    private static HttpServer serve(Map<String, String> pages, AtomicInteger hits) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            String path = ex.getRequestURI().getPath();
            String page = pages.get(path);
            if (path.equals("/old")) {
                ex.getResponseHeaders().set("Location", "a.html");
                ex.sendResponseHeaders(302, -1);
            } else if (page == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                byte[] body = page.getBytes();
                ex.getResponseHeaders().set("Content-Type",
                    path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    void crawlFillsTheWebWithinDepthAndConstraint() throws Exception {
        AtomicInteger remoteHits = new AtomicInteger();
        HttpServer remote = serve(Map.of("/r.html", "<a href='x.html'>x</a>"), remoteHits);
        String other = "http://127.0.0.1:" + remote.getAddress().getPort() + "/r.html";
        HttpServer server = serve(Map.of(
            "/index.html", "<a href='a.html'>a</a><a href='missing.html'>m</a><a href='old'>o</a>"
                + "<img src='logo.png'><a href='" + other + "'>r</a>",
            "/a.html", "<a href='b.html'>b</a><a href='index.html'>back</a>",
            "/b.html", "<a href='c.html'>c</a>",
            "/logo.png", "PNG"), new AtomicInteger());
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        WebHandler handler = new WebHandler(2);
        Resource origin = new Resource(new URL(base + "index.html"));
        try {
            handler.setOrigin(origin);
            JobController controller = handler.install(new URLCrawlJob(origin, (short) 2), 1,
                new URLCrawlConfig(new PlainWebConstraint(OrderTypes.SERVER)));
            handler.start();
            controller.start();
            controller.join();
        } finally {
            handler.kill();
            server.stop(0);
            remote.stop(0);
        }
        Web web = handler.getWeb();
        assertEquals(8, web.getResourceCount());
        assertEquals(9, web.getReferenceCount());
        for (String page : new String[] {"index.html", "a.html", "b.html", "old"}) {
            assertEquals(Resource.PROCESSED, web.findByURL(base + page).getState(), page);
        }
        assertEquals("text/html", web.findByURL(base + "b.html").getMimeType());
        assertEquals("image/png", web.findByURL(base + "logo.png").getMimeType());
        Resource missing = web.findByURL(base + "missing.html");
        assertEquals(Resource.ERROR, missing.getState());
        assertEquals(ResourceError.NOT_FOUND, missing.getError().getType());
        // beyond the depth, and outside the constraint: known but not fetched
        assertEquals(Resource.UNDEFINED, web.findByURL(base + "c.html").getState());
        assertEquals(Resource.UNDEFINED, web.findByURL(other).getState());
        assertEquals(0, remoteHits.get());
        Resource old = web.findByURL(base + "old");
        Reference redirect = (Reference) old.getArc(old.getOutArcIndices()[0]);
        assertEquals(ReferenceTypes.REDIRECT, redirect.getType());
        assertSame(web.findByURL(base + "a.html"), redirect.getTerminusResource());
        // a tree of depth 1 from the origin hangs a.html on it, not b.html
        byte flag = handler.allocateWebTree(origin, new PlainWebConstraint(OrderTypes.SERVER), 1).getTreeFlag();
        assertSame(origin, web.findByURL(base + "a.html").getFirstResourceWithFlags(flag, Resource.IN));
        assertNull(web.findByURL(base + "b.html").getFirstResourceWithFlags(flag, Resource.IN));
    }
}
