/*
 * Tests DefaultGraphModel with the default mutable node and arc classes. It checks how inserts
 * grow a graph from its origin, how an arc's direction code sets a node's in and out arc indices,
 * which inserts and origin changes the model refuses, and which events reach listeners. A Proxy
 * listener writes the name of every listener method called into heard, so each test compares the
 * exact sequence of events.
 */
package com.valrirex.graph;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class DefaultGraphModelTest {
    private final List<String> heard = new ArrayList<>();

    private DefaultGraphModel listenedModel(GraphNode origin) {
        DefaultGraphModel m = new DefaultGraphModel(origin);
        // Every GraphModelListener method, whatever its event, just records its own name.
        m.addGraphModelListener((GraphModelListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {GraphModelListener.class},
            (proxy, method, args) -> heard.add(method.getName())));
        return m;
    }

    @Test
    void modelGrowsMovesOriginHoldsAttributesAndTellsListeners() {
        DefaultMutableGraphNode o = new DefaultMutableGraphNode(), b = new DefaultMutableGraphNode(),
            c = new DefaultMutableGraphNode(), fresh = new DefaultMutableGraphNode();
        DefaultGraphModel m = listenedModel(o);
        DefaultMutableArc ob = new DefaultMutableArc((byte) 0), co = new DefaultMutableArc((byte) 0);
        m.insertNode(o, b, ob);
        m.insertNode(b, c, new DefaultMutableArc((byte) 2));
        // Arcs are counted on both ends whatever their direction, so o holds ob and co, and b
        // holds ob and the arc to c.
        m.insertArc(c, o, co);
        assertSame(b, m.getNode(o, 0));
        assertSame(co, m.getArc(o, 1));
        assertEquals(2, m.getArcCount(b));
        m.setNodeAttribute(b, "weight", 5);
        m.setNodeAttribute(b, "weight", 5); // unchanged: no event
        // The attribute is set through ob and read back through b's arc 0, the same arc seen from
        // its other end.
        m.setArcAttribute(ob, "kind", "link");
        assertEquals(5, m.getNodeAttribute(b, "weight"));
        assertEquals("link", m.getArcAttribute(m.getArc(b, 0), "kind"));
        // moveOrigin keeps the graph and picks a member as origin, while setOrigin replaces the
        // graph with one rooted at a fresh node.
        m.moveOrigin(c);
        assertSame(c, m.getOrigin());
        m.setOrigin(fresh);
        assertSame(fresh, m.getOrigin());
        // The second equal setNodeAttribute adds nothing, so seven calls yield seven events.
        assertEquals(List.of("graphNodesInserted", "graphNodesInserted", "graphArcsInserted",
            "graphNodesChanged", "graphArcsChanged", "graphOriginMoved", "graphOriginReplaced"), heard);
        // the replaced graph's nodes are no longer members
        assertThrows(IllegalArgumentException.class, () -> m.moveOrigin(o));
    }

    @Test
    void arcDirectionDecidesInAndOutIndices() {
        DefaultMutableGraphNode a = new DefaultMutableGraphNode(), b = new DefaultMutableGraphNode();
        // Each arc is appended to both nodes, so on each node arc index d holds the arc with
        // direction d: 0 points from a to b, 1 from b to a, and 2 both ways.
        for (byte d = 0; d < 3; d++) {
            DefaultMutableArc arc = new DefaultMutableArc(a, b, d);
            a.insertArc(arc, a.getArcCount());
            b.insertArc(arc, b.getArcCount());
        }
        assertArrayEquals(new int[] {0, 2}, a.getOutArcIndices());
        assertArrayEquals(new int[] {1, 2}, a.getInArcIndices());
        assertArrayEquals(new int[] {1, 2}, b.getOutArcIndices());
        assertArrayEquals(new int[] {0, 2}, b.getInArcIndices());
        // getNode gives the other end of an arc whatever its direction.
        assertSame(a, b.getNode(1));
        assertSame(b, a.getNode(1));
        a.removeArc(0);
        // Removing arc 0 shifts later arcs down, so a's in arcs move from indices {1, 2} to {0,
        // 1}.
        assertArrayEquals(new int[] {0, 1}, a.getInArcIndices());
        // Only direction codes 0 to 2 are accepted.
        assertThrows(IllegalArgumentException.class, () -> new DefaultMutableArc((byte) 3));
    }

    @Test
    void integrityChecksRefuseBadInserts() {
        DefaultMutableGraphNode o = new DefaultMutableGraphNode(), b = new DefaultMutableGraphNode();
        DefaultGraphModel m = listenedModel(o);
        assertThrows(IllegalArgumentException.class, // arc pointing back to the origin
            () -> m.insertNode(o, b, new DefaultMutableArc((byte) 1)));
        assertThrows(IllegalArgumentException.class, // terminus not a member
            () -> m.insertArc(o, b, new DefaultMutableArc((byte) 0)));
        m.insertNode(o, b, new DefaultMutableArc((byte) 0));
        assertThrows(IllegalArgumentException.class, // already a member
            () -> m.insertNode(o, b, new DefaultMutableArc((byte) 0)));
        assertThrows(IllegalArgumentException.class, // arc already joins nodes
            () -> m.insertArc(b, o, m.getArc(o, 0)));
        // b is now a member of the current graph, and setOrigin refuses it.
        assertThrows(IllegalArgumentException.class, () -> m.setOrigin(b));
        // Only the one accepted insert is heard; refused calls fire no event.
        assertEquals(List.of("graphNodesInserted"), heard);
    }
}
