package com.valrirex.graph;

/**
 * an arc whose nodes, direction and attributes can be changed.
 */
public interface MutableArc extends Arc {
    public void setOrigin(GraphNode node);

    public void setTerminus(GraphNode node);

    public void setDirection(byte direction);

    /**
     * Read back by name through GraphModel.getArcAttribute.
     */
    public void setAttribute(Object name, Object value);
}
