package com.valrirex.graph;

/**
 * a graph node whose arcs and attributes can be changed.
 */
public interface MutableGraphNode extends GraphNode {
    public void insertArc(Arc arc, int index);

    /**
     * Arc indices read earlier may point elsewhere after an insert or removal.
     */
    public void removeArc(int index);

    public void setAttribute(Object name, Object value);
}
