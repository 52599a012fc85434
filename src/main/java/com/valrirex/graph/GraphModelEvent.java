/*
 * An event carrying the objects a graph model change touched, plus optional index nodes with
 * matching positions and optional attribute names; each shorter constructor delegates to the full
 * one and leaves its unused arrays null.
 */
package com.valrirex.graph;

import java.util.EventObject;

/**
 * state and behaviour events fired by graph models.  implementing
 * new graph models may require further customization in this as well.
 */
public class GraphModelEvent extends EventObject {
    // tree node and object references.
    protected transient Object[] objs;

    // nodes the indices refer to, and the indices
    protected transient Object[] indexNodes;
    /**
     * Unlike the other arrays it is not transient, so a serialized event keeps the indices but
     * drops the object references, as EventObject's source is transient too.
     */
    protected int[] indices;

    // names of changed attributes
    protected transient Object[] attrNames;

    // constructors
    public GraphModelEvent(Object source, Object[] objs, Object[] indexNodes,
			   int[] indices, Object[] attrNames) {
	super(source);
	this.objs = objs;
	this.indexNodes = indexNodes;
	this.indices = indices;
	this.attrNames = attrNames;
    }

    public GraphModelEvent(Object source, Object[] objs, Object[] indexNodes,
			   int[] indices) {
	this(source, objs, indexNodes, indices, null);
    }

    public GraphModelEvent(Object source, Object[] objs, Object[] attrNames) {
	this(source, objs, null, null, attrNames);
    }

    public GraphModelEvent(Object source, Object[] objs) {
	this(source, objs, null, null, null);
    }

    public GraphModelEvent(Object source, Object newOrigin, 
			   Object previousOrigin) {
	// Origin events pack the new origin first and the previous one second; either may be null.
	this(source, new Object[] {newOrigin, previousOrigin}, null, null, null);
    }

    public Object[] getObjects() {
	return objs;
    }

    public Object[] getIndexNodes() {
	return indexNodes;
    }

    public int[] getIndices() {
	return indices;
    }
    
    public Object[] getAttrNames() {
	return attrNames;
    }

    /**
     * Null arrays are skipped and attrNames is never printed, so an event with no arrays prints
     * just the class name and a space.
     */
    public String toString() {
	StringBuffer buf = new StringBuffer();
	buf.append(this.getClass().getName()+" ");
	if (objs!=null) {
	    buf.append(" objs [ ");
	    for (int i=0; i<objs.length; ++i) {
		buf.append(objs[i]+" ");
	    }
	    buf.append("]");
	}
	if (indexNodes!=null) {
	    buf.append(" ix-nodes [ ");
	    for (int i=0; i<indexNodes.length; ++i) {
		buf.append(indexNodes[i]+" ");
	    }
	    buf.append("]");
	}
	if (indices!=null) {
	    buf.append(" indices [ ");
	    for (int i=0; i<indices.length; ++i) {
		buf.append(indices[i]+" ");
	    }
	    buf.append("]");
	}
	return buf.toString();
    }

}
