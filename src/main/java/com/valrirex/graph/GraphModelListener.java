/*
 * Receives a GraphModelEvent for each kind of change a graph model reports. The ten callbacks
 * cover arcs, nodes or whole graphs that are changed, inserted or removed, and an origin that is
 * moved or replaced.
 */
package com.valrirex.graph;

import java.util.EventListener;

/**
 * told by a graph model of each change to its graph.
 */
public interface GraphModelListener extends EventListener {
    public void graphArcsChanged(GraphModelEvent e);

    public void graphArcsInserted(GraphModelEvent e);

    public void graphArcsRemoved(GraphModelEvent e);

    public void graphNodesChanged(GraphModelEvent e);

    public void graphNodesInserted(GraphModelEvent e);

    public void graphNodesRemoved(GraphModelEvent e);

    public void graphsInserted(GraphModelEvent e);

    public void graphsRemoved(GraphModelEvent e);

    public void graphOriginMoved(GraphModelEvent e);

    public void graphOriginReplaced(GraphModelEvent e);
}
