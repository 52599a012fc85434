package com.valrirex.graph;

/**
 * an arc or edge between two nodes of a graph structure.
 */
public interface Arc {
    /**
     * Origin and terminus fix the orientation that getDirection refers to.
     */
    public GraphNode getOrigin();

    public GraphNode getTerminus();

    /**
     * 0: origin to terminus, 1: terminus to origin, 2: both ways.
     */
    public byte getDirection();

    public Object getAttribute(Object name);
}
