/*
 * A graph node that keeps its arcs in an ordered list and its attributes in a map, each created on
 * first insert. Arc indices are positions in that list: the in and out queries classify each arc
 * by its direction code and by which end this node is, and getNode returns the arc's other end.
 */
package com.valrirex.graph;

import java.util.ArrayList;
import java.util.HashMap;

public class DefaultMutableGraphNode implements MutableGraphNode {
    // references.  these attributes will remain null until an Arc object
    // is added to this Node object, hence the null value.
    protected ArrayList arcs;

    protected HashMap attrs;

    public DefaultMutableGraphNode() {
	arcs = null;
	attrs = null;
    }

    public int getArcCount() {
	if (arcs!=null) {
	    return arcs.size();
	} else {
	    return 0;
	}
    }

    /**
     * With no list yet, every index throws, as an out-of-range ArrayList.get would.
     */
    public Arc getArc(int index) {
	if (arcs!=null) {
	    return (Arc)arcs.get(index);
	} else {
	    throw new IndexOutOfBoundsException("index="+index);
	}
    }

    /**
     * Direction 0 is outgoing when this is the origin, 1 when this is the terminus, 2 always;
     * other codes are skipped. Example: arcs 0 (dir 0, origin), 1 (dir 0, terminus), 2 (dir 2)
     * give {0, 2}.
     */
    public int[] getOutArcIndices() {
	if (arcs!=null) {
	    int[] match = new int[arcs.size()];
	    Arc arc = null;
	    int matchIx = 0;
	    for (int i=0; i<match.length; ++i) {
		arc = (Arc)arcs.get(i);
		switch (arc.getDirection()) {
		case 0:
		    if (arc.getOrigin()==this) {
			match[matchIx] = i;
			++matchIx;
		    }
		    break;
		case 1:
		    if (arc.getTerminus()==this) {
			match[matchIx] = i;
			++matchIx;
		    }
		    break;
		case 2:
		    match[matchIx] = i;
		    ++matchIx;
		    break;
		default:
		    break;
		}
	    }
	    // When every arc matched, the full-size array is returned without copying.
	    if (matchIx==match.length) {
		return match;
	    } else {
		int[] out = new int[matchIx];
		System.arraycopy(match, 0, out, 0, matchIx);
		return out;
	    }
	} else {
	    return new int[0];
	}
    }

    /**
     * Mirror of getOutArcIndices: direction 0 is incoming at its terminus, 1 at its origin, 2
     * always; the same example gives {1, 2}.
     */
    public int[] getInArcIndices() {
	if (arcs!=null) {
	    int[] match = new int[arcs.size()];
	    Arc arc = null;
	    int matchIx = 0;
	    for (int i=0; i<match.length; ++i) {
		arc = (Arc)arcs.get(i);
		switch (arc.getDirection()) {
		case 0:
		    if (arc.getTerminus()==this) {
			match[matchIx] = i;
			++matchIx;
		    }
		    break;
		case 1:
		    if (arc.getOrigin()==this) {
			match[matchIx] = i;
			++matchIx;
		    }
		    break;
		case 2:
		    match[matchIx] = i;
		    ++matchIx;
		    break;
		default:
		    break;
		}
	    }
	    if (matchIx==match.length) {
		return match;
	    } else {
		int[] in = new int[matchIx];
		System.arraycopy(match, 0, in, 0, matchIx);
		return in;
	    }
	} else {
	    return new int[0];
	}
    }

    public GraphNode getNode(int index) {
	Arc arc = getArc(index);
	// For an arc whose both ends are this node, this node itself is returned.
	return arc.getOrigin()!=this ? arc.getOrigin() : arc.getTerminus();
    }
    
    public Object getAttribute(Object name) {
	if (attrs!=null) {
	    return attrs.get(name);
	} else {
	    return null;
	}	
    }

    /**
     * insert an arc but does not create any reciprocal nodes or attach
     * to another arc.
     */
    public void insertArc(Arc arc, int index) {
	// Valid indices run from 0 to the current size.
	if (arcs==null) {
	    arcs = new ArrayList(2);
	}
	// index equality to size subsumes index empty equality to 0
	arcs.add(index, arc);
    }

    /**
     * remove an existing arc.
     */
    public void removeArc(int index) {
	if (arcs!=null) {
	    arcs.remove(index);
	} else {
	    throw new IndexOutOfBoundsException("index="+index);
	}
    }

    public void setAttribute(Object name, Object value) {
	if (attrs==null) {
	    attrs = new HashMap(1);
	}
	attrs.put(name, value);
    }
}
