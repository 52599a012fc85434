/*
 * A graph model and controller over MutableGraphNode and MutableArc objects: read methods cast
 * their arguments and delegate to the node or arc, while mutators change them and then pass a
 * GraphModelEvent to every registered listener through fireGraphEvent, whose type code picks the
 * callback. With checkIntegrity on, a HashSet records member nodes: the origin seeds it,
 * insertNode adds each new terminus, setOrigin resets it, and the insert and origin methods reject
 * arguments that break membership. With it off, nodes stays null and no checks run.
 */
package com.valrirex.graph;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * This class implements a default graph model which is used by graph
 * objects.
 * <p>
 * Infrastructure graphs can have various special restrictions like
 * no isolated members, single origin definition etc. and it is
 * impossible to support a generalized model which caters to all
 * requirements specific to different applications. As a result graph
 * model objects are assumed to maintain their consistency as required
 * by application.<br>
 * This class however, has optional support for checking consistency
 * regarding commonly used restrictions. This will be more suitable
 * for applications working with user input.
 */
public class DefaultGraphModel implements GraphModel, GraphController {
    /**
     * Type codes for fireGraphEvent; each one selects exactly one GraphModelListener method.
     */
    private static final byte ARCS_CHANGED = 1;
    private static final byte ARCS_INSERTED = 2;
    private static final byte ARCS_REMOVED = 3;
    private static final byte NODES_CHANGED = 4;
    private static final byte NODES_INSERTED = 5;
    private static final byte NODES_REMOVED = 6;
    private static final byte GRAPHS_INSERTED = 7;
    private static final byte GRAPHS_REMOVED = 8;
    private static final byte ORIGIN_MOVED = 9;
    private static final byte ORIGIN_REPLACED = 10;

    /**
     * May be null, as after the no-argument constructor.
     */
    protected MutableGraphNode origin;
    /**
     * ArrayList keeps duplicates, so a listener added twice is called twice per event, and remove
     * drops only one of the copies.
     */
    protected ArrayList listeners;

    protected boolean checkIntegrity;
    /**
     * Allocated only when checkIntegrity is true, so every use below is guarded by that flag.
     */
    protected HashSet nodes;

    public DefaultGraphModel() {
	this(null, true);
    }

    public DefaultGraphModel(GraphNode origin) {
	this(origin, true);
    }

    /**
     * @param      origin     origin of the graph.
     * @param      checkIntegrity  
     *      whether to prevent isolated nodes and keep a destinct reference
     *      to all member nodes.
     */
    public DefaultGraphModel(GraphNode origin, boolean checkIntegrity) {
	// Null passes the cast; a GraphNode that is not a MutableGraphNode throws ClassCastException
	// here.
	this.origin = (MutableGraphNode)origin;
	this.checkIntegrity = checkIntegrity;
	listeners = new ArrayList();
	if (checkIntegrity) {
	    nodes = new HashSet();
	    if (origin!=null) {
		nodes.add(origin);
	    }
	}
    }

    public Object getOrigin() {
	return origin;
    }

    public Object getNode(Object node, int index) {
	return ((GraphNode)node).getNode(index);
    }

    public Object getArc(Object node, int index) {
	return ((GraphNode)node).getArc(index);
    }
    
    public int getArcCount(Object node) {
	return ((GraphNode)node).getArcCount();
    }
    
    public int[] getOutArcIndices(Object node) {
	return ((GraphNode)node).getOutArcIndices();
    }
    
    public int[] getInArcIndices(Object node) {
	return ((GraphNode)node).getInArcIndices();
    }
    
    public void addGraphModelListener(GraphModelListener l) {
	listeners.add(l);
    }

    public void removeGraphModelListener(GraphModelListener l) {
	listeners.remove(l);
    }

    // 
    // GraphController interface methods
    //
    public void moveOrigin(Object newOrigin) {
	// Promotes an existing member to origin and leaves membership unchanged; passing the current
	// origin returns without firing an event.
	MutableGraphNode no = (MutableGraphNode)newOrigin;
	if (origin==no) {
	    return;
	}
	// With checks on, null is rejected here, unlike in setOrigin.
	if (checkIntegrity && (no==null || !nodes.contains(no))) {
	    throw new IllegalArgumentException
		("moveOrigin: newOrigin="+no+" is not member");
	}

	GraphNode prevOrigin = origin;
	origin = no;
	// The event's objects are {newOrigin, previousOrigin}, in that order.
	fireGraphEvent(new GraphModelEvent(this, no, prevOrigin), ORIGIN_MOVED);
    }

    /**
     * Replaces the graph's starting point: with checks on, the new origin must not already be a
     * member, and null is accepted.
     */
    public void setOrigin(Object newOrigin) {
	MutableGraphNode no = (MutableGraphNode)newOrigin;
	if (origin==no) {
	    return;
	}
	if (checkIntegrity && (no!=null && nodes.contains(no))) {
	    throw new IllegalArgumentException
		("setOrigin: newOrigin="+no+" is member");
	}
	GraphNode prevOrigin = origin;
	origin = no;
	if (checkIntegrity) {
	    // All earlier members are forgotten, so later insertArc and insertNode calls must reach
	    // the graph through the new origin.
	    nodes.clear();
	    if (no!=null) {
		nodes.add(no);
	    }
	}
	fireGraphEvent(new GraphModelEvent(this, no, prevOrigin),
		       ORIGIN_REPLACED);
    }
 
    // inserts existing arc between 2 existing origin and terminus nodes.
    // no new nodes inserted.
    public void insertArc(Object originNode, int originIndex, 
			  Object terminusNode, int terminusIndex, 
			  Object arc) {
	MutableArc a = (MutableArc)arc;
	MutableGraphNode o = (MutableGraphNode)originNode;
	MutableGraphNode t = (MutableGraphNode)terminusNode;
	// All checks run before any mutation, so a rejected call leaves the arc and both nodes
	// unchanged.
	if (checkIntegrity) {
	    if (a.getOrigin()!=null || a.getTerminus()!=null) {
		throw new IllegalArgumentException
		    ("insertArc: arc has nodes: "+a);
	    } else if (!nodes.contains(o)) {
		throw new IllegalArgumentException
		    ("insertArc: not member, originNode="+o);
	    } else if (!nodes.contains(t)) {
		throw new IllegalArgumentException
		    ("insertArc: not member, terminusNode="+t);
	    }
	}
	// The arc gets its endpoints first and is then added to each node's arc list, so the same arc
	// object sits in both lists at possibly different indices.
	a.setOrigin(o);
	a.setTerminus(t);
	o.insertArc(a, originIndex);
	t.insertArc(a, terminusIndex);
	// Listeners receive only the arc; neither index is reported.
	fireGraphEvent(new GraphModelEvent(this, new Object[] {a}), 
		       ARCS_INSERTED);
    }

    public void insertArc(Object originNode, Object terminusNode, Object arc) {
	// Appends at the end of each list: both counts are read before either insert, so an origin
	// with 2 arcs and a terminus with 0 give indices 2 and 0.
	insertArc(originNode, ((GraphNode)originNode).getArcCount(), 
		  terminusNode, ((GraphNode)terminusNode).getArcCount(), arc);
    }

    // inserts an existing arc + node. given terminusNode inserted
    public void insertNode(Object originNode, int originIndex, 
			   Object terminusNode, int terminusIndex, 
			   Object arc) {
	// Attaches a node that is not yet in the graph to a member origin through an unattached arc.
	MutableArc a = (MutableArc)arc;
	MutableGraphNode o = (MutableGraphNode)originNode;
	MutableGraphNode t = (MutableGraphNode)terminusNode;
	if (checkIntegrity) {
	    if (a.getOrigin()!=null || a.getTerminus()!=null) {
		throw new IllegalArgumentException
		    ("insertArc: arc has nodes: "+a);
	    } else if (!nodes.contains(o)) {
		throw new IllegalArgumentException
		    ("insertArc: not member, originNode="+o);
	    } else if (nodes.contains(t)) {
		throw new IllegalArgumentException
		    ("insertArc: member, terminusNode="+t);
	    } else if (a.getDirection()==1) {
		throw new IllegalArgumentException
		    ("insertArc: arc has wrong direction: "+a);
	    }
	}
	a.setOrigin(o);
	a.setTerminus(t);
	o.insertArc(a, originIndex);
	t.insertArc(a, terminusIndex);
	// The terminus becomes a member only after the arc is wired into both nodes.
	if (checkIntegrity) {
	    nodes.add(terminusNode);
	}
	// The new node is the event object, with its origin and originIndex as index node and index;
	// terminusIndex is not reported.
	fireGraphEvent(new GraphModelEvent(this, 
					   new Object[] {t},
					   new Object[] {o},
					   new int[] {originIndex}),
		       NODES_INSERTED);
    }
    
    public void insertNode(Object originNode, 
			   Object terminusNode, Object arc) {
	// A fresh DefaultMutableGraphNode has count 0, so the new terminus gets the arc at index 0.
	insertNode(originNode, ((GraphNode)originNode).getArcCount(), 
		   terminusNode, ((GraphNode)terminusNode).getArcCount(), arc);
    }

    // nodes' attributes
    public Object getNodeAttribute(Object node, Object name) {
	return ((GraphNode)node).getAttribute(name);
    }

    public void setNodeAttribute(Object node, Object name, Object newValue) {
	if (node==null) {
	    throw new IllegalArgumentException("node=null");
	}
	MutableGraphNode n = (MutableGraphNode)node;
	Object currentValue = n.getAttribute(name);
	// Only real changes fire events: "red" over "red" returns; null over "red" stores null and
	// fires; null over a missing or null value returns.
	if (currentValue!=null) {
	    if (currentValue.equals(newValue)) {
		return;
	    }
	} else {
	    if (newValue==null) {
		return;
	    }
	}
	n.setAttribute(name, newValue);
	fireGraphEvent(new GraphModelEvent(this, new Object[] {n}, 
					   new Object[] {name}),
		       NODES_CHANGED);
    }
    
    // arcs' attributes
    public Object getArcAttribute(Object arc, Object name) {
	return ((Arc)arc).getAttribute(name);
    }

    /**
     * Same change detection as setNodeAttribute, firing ARCS_CHANGED with the arc and the
     * attribute name.
     */
    public void setArcAttribute(Object arc, Object name, Object newValue) {
	if (arc==null) {
	    throw new IllegalArgumentException("arc=null");
	}
	MutableArc a = (MutableArc)arc;
	Object currentValue = a.getAttribute(name);
	if (currentValue!=null) {
	    if (currentValue.equals(newValue)) {
		return;
	    }
	} else {
	    if (newValue==null) {
		return;
	    }
	}
	a.setAttribute(name, newValue);
	fireGraphEvent(new GraphModelEvent(this, new Object[] {a}, 
					   new Object[] {name}),
		       ARCS_CHANGED);
    }
    
    protected void fireGraphEvent(GraphModelEvent e, byte type) {
	GraphModelListener l = null;
	// The size is read once before the loop, so a listener added from inside a callback is not
	// called for this event.
	int size = listeners.size();
	for (int i=0; i<size; ++i) {
	    l = (GraphModelListener)listeners.get(i);

	    switch (type) {
	    case ARCS_CHANGED:
		l.graphArcsChanged(e);
		break;
	    case ARCS_INSERTED:
		l.graphArcsInserted(e);
		break;
	    case ARCS_REMOVED:
		l.graphArcsRemoved(e);
		break;
	    case NODES_CHANGED:
		l.graphNodesChanged(e);
		break;
	    case NODES_INSERTED:
		l.graphNodesInserted(e);
		break;
	    case NODES_REMOVED:
		l.graphNodesRemoved(e);
		break;
	    case GRAPHS_INSERTED:
		l.graphsInserted(e);
		break;
	    case GRAPHS_REMOVED:
		l.graphsRemoved(e);
		break;
	    case ORIGIN_MOVED:
		l.graphOriginMoved(e);
		break;
	    case ORIGIN_REPLACED:
		l.graphOriginReplaced(e);
		break;
	    // The switch runs on the first listener, so an unknown type prints and returns before any
	    // listener is notified.
	    default:
		System.err.println("DefaultGraphModel.fireGraphEvent(): internal error: type="+type+", evt="+e);
		return;
	    }
	}
    }
}
