/*
 * Runs one URLCrawlJob end to end against two local HttpServer instances and checks the Web it
 * builds and a WebTree view of it. serve answers from a map of paths to bodies, redirects /old,
 * returns 404 for unknown paths and counts every request. The test wires a WebHandler, an origin
 * Resource, a depth-2 tree and a job controller, waits for the job, then stops everything before
 * the assertions. The second server is only linked from the first, to show the constraint keeps
 * the crawl off it.
 */
package com.valrirex.web;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.valrirex.job.JobController;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.jupiter.api.Test;

class URLCrawlJobTest {

    private static HttpServer serve(Map<String, String> pages, AtomicInteger hits) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Counting comes before any branch, so even redirects and 404s count; the remote
            // counter must stay at 0.
            hits.incrementAndGet();
            String path = ex.getRequestURI().getPath();
            String page = pages.get(path);
            if (path.equals("/old")) {
                // The relative Location is resolved against /old, which leads to a.html at the
                // root.
                ex.getResponseHeaders().set("Location", "a.html");
                // A length of -1 sends the response with no body.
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

    /** Renders the tree below a node as name[child, ...], checking each child's index. */
    private static String render(WebTree tree, Object node, String base) {
        // Removing base keeps names short, so the origin renders as "index.html".
        String s = node.toString().replace(base, "");
        if (tree.isLeaf(node))
            return s;
        StringBuilder sb = new StringBuilder(s).append('[');
        for (int i = 0; i < tree.getChildCount(node); i++) {
            Object child = tree.getChild(node, i);
            // getIndexOfChild must agree with the position getChild used.
            assertEquals(i, tree.getIndexOfChild(node, child));
            // the child's one incoming tree reference comes from its parent
            assertEquals(0, ((Resource) child).getIndexForFlaggedResource((Resource) node, tree.getTreeFlag(), Resource.IN));
            sb.append(i > 0 ? ", " : "").append(render(tree, child, base));
        }
        return sb.append(']').toString();
    }

    @Test
    void crawlFillsTheWebWithinDepthAndConstraint() throws Exception {
        AtomicInteger remoteHits = new AtomicInteger();
        HttpServer remote = serve(Map.of("/r.html", "<a href='x.html'>x</a>"), remoteHits);
        // This absolute URL points at the other server's port, so following it would hit
        // remoteHits.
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
        AtomicInteger growths = new AtomicInteger();
        WebTree tree;
        try {
            handler.setOrigin(origin);
            // a tree of depth 2 from the origin, grown by the crawl
            tree = handler.allocateWebTree(origin, new PlainWebConstraint(OrderTypes.SERVER), 2);
            // Only structure changes are counted, and a count above 0 shows the tree changed while
            // the crawl ran.
            tree.addTreeModelListener(new TreeModelListener() {
                public void treeNodesChanged(TreeModelEvent e) { }
                public void treeNodesInserted(TreeModelEvent e) { }
                public void treeNodesRemoved(TreeModelEvent e) { }
                public void treeStructureChanged(TreeModelEvent e) {
                    growths.incrementAndGet();
                }
            });
            JobController controller = handler.install(new URLCrawlJob(origin, (short) 2), 1,
                new URLCrawlConfig(new PlainWebConstraint(OrderTypes.SERVER)));
            handler.start();
            controller.start();
            // join blocks until the job ends, so the assertions see the finished web.
            controller.join();
        } finally {
            // The handler and both servers are stopped even if the crawl throws. The web is then
            // read after shutdown.
            handler.kill();
            server.stop(0);
            remote.stop(0);
        }
        Web web = handler.getWeb();
        // The eight resources are index, a, b, c, missing, old, logo.png and the remote page. The
        // nine references are five from index, two from a, one from b and the redirect from old.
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
        // The first outgoing arc of old is the redirect, and it ends at the same Resource object
        // as a.html.
        Reference redirect = (Reference) old.getArc(old.getOutArcIndices()[0]);
        assertEquals(ReferenceTypes.REDIRECT, redirect.getType());
        assertSame(web.findByURL(base + "a.html"), redirect.getTerminusResource());
        assertSame(origin, tree.getRoot());
        // logo.png, the remote page and c.html do not appear in the tree, and a.html appears once,
        // under index, though old also leads to it.
        assertEquals("index.html[a.html[b.html], missing.html, old]", render(tree, origin, base));
        assertTrue(growths.get() > 0);
    }
}
