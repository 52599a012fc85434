package com.valrirex.graph;

/**
 * changes a graph structure: its origin, nodes, arcs and attributes.
 */
public interface GraphController {
    /**
     * makes a member node the origin.
     */
    public void moveOrigin(Object newOrigin);

    /**
     * replaces the graph by one starting at a new origin.
     */
    public void setOrigin(Object newOrigin);

    /**
     * Indices place the arc among the arcs of each end node.
     */
    public void insertArc(Object originNode, int originIndex,
			  Object terminusNode, int terminusIndex,
			  Object arc);

    /**
     * Without indices, where the arc lands among each node's arcs is up to the implementation.
     */
    public void insertArc(Object originNode, Object terminusNode, Object arc);

    public void insertNode(Object originNode, int originIndex,
			   Object terminusNode, int terminusIndex,
			   Object arc);

    public void insertNode(Object originNode, Object terminusNode, Object arc);

    public void setNodeAttribute(Object node, Object name, Object newValue);

    public void setArcAttribute(Object arc, Object name, Object newValue);
}
