package com.valrirex.graph;

import java.util.HashMap;

/**
 * class which represents an arc or directed edge in a graph
 * structure.
 */
public class DefaultMutableArc implements MutableArc {
    // terminal node reference.  these attributes will remain null 
    // until an Arc object is added to a Node object.
    protected GraphNode origin;
    protected GraphNode terminus;

    /**
     * Only 0, 1 or 2 are accepted by the constructor.
     */
    protected byte direction;
    protected HashMap attrs;

    /**
     * calls this( null, null, direction ); 
     * 
     */
    public DefaultMutableArc(byte direction) {
	this(null, null, direction);
    }

    public DefaultMutableArc(GraphNode origin, GraphNode terminus, 
		      byte direction) {
	// Rejects any other direction before a field is set.
	if (direction<0 || direction>2) {
	    throw new IllegalArgumentException("direction="+direction);
	}
	this.origin = origin;
	this.terminus = terminus;
	this.direction = direction;
	attrs = null;
    }

    public GraphNode getOrigin() {
	return origin;
    }

    public GraphNode getTerminus() {
	return terminus;
    }

    public byte getDirection() {
	return direction;
    }
    
    public Object getAttribute(Object name) {
	if (attrs!=null) {
	    return attrs.get(name);
	} else {
	    return null;
	}
    }
    
    public void setOrigin(GraphNode node) {
	origin = node;
    }

    public void setTerminus(GraphNode node) {
	terminus = node;
    }

    public void setDirection(byte direction) {
	this.direction = direction;
    }

    public void setAttribute(Object name, Object value) {
	// The map is created on first use, so an arc without attributes holds none.
	if (attrs==null) {
	    attrs = new HashMap(1);
	}
	attrs.put(name, value);
    }
}
