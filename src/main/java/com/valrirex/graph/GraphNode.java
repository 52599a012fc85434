package com.valrirex.graph;

/**
 * a node in a graph structure, reached from and reaching other nodes
 * through its arcs.
 */
public interface GraphNode {
    public int getArcCount();

    /**
     * index runs from 0 to getArcCount() - 1; the out and in indices pick from this range.
     */
    public Arc getArc(int index);

    /**
     * indices of the arcs leading out of this node.
     */
    public int[] getOutArcIndices();

    /**
     * indices of the arcs leading into this node.
     */
    public int[] getInArcIndices();

    /**
     * the node at the other end of the arc at the given index.
     */
    public GraphNode getNode(int index);

    public Object getAttribute(Object name);
}
