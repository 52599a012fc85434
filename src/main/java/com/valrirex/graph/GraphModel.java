package com.valrirex.graph;

/**
 * read access to a graph structure, starting at its origin, and the
 * listeners told of its changes.
 */
public interface GraphModel {
    public Object getOrigin();

    /**
     * index runs over the arcs of node, from 0 to getArcCount(node) - 1.
     */
    public Object getNode(Object node, int index);

    public Object getArc(Object node, int index);

    public int getArcCount(Object node);

    /**
     * The returned values are arc indices of node, usable with getArc and getNode.
     */
    public int[] getOutArcIndices(Object node);

    public int[] getInArcIndices(Object node);

    public Object getNodeAttribute(Object node, Object name);

    public Object getArcAttribute(Object arc, Object name);

    public void addGraphModelListener(GraphModelListener l);

    public void removeGraphModelListener(GraphModelListener l);
}
