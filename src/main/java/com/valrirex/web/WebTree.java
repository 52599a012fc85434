package com.valrirex.web;

import com.valrirex.graph.GraphModelEvent;
import com.valrirex.graph.GraphModelListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree spanning the part of a Web reached from a root Resource: each Resource
 * within maxDepth of the root, reached through references the constraint allows,
 * hangs in the tree by one reference, marked with the tree flag.  The tree grows
 * with the Web it listens to, and can be read as a TreeModel of Resources.
 */
public class WebTree implements GraphModelListener, TreeModel {

    private final Resource root;

    private final byte treeFlag;

    private final WebConstraint constraint;

    private final int maxDepth;

    private final boolean includeInline;

    private final List<TreeModelListener> treeModelListeners = new ArrayList<>();

    WebTree(Web web, Resource root, byte treeFlag, WebConstraint constraint,
            int maxDepth, boolean includeInline) {
        this.root           = root;
        this.treeFlag       = treeFlag;
        this.constraint     = constraint;
        this.maxDepth       = maxDepth;
        this.includeInline  = includeInline;
        // Hangs everything already reachable from the root. With maxDepth 0, nothing is hung.
        grow(root, 0);
    }

    /**
     * Gets the reference flag which marks the references of this tree.
     * @return The tree flag.
     */
    byte getTreeFlag() {
        return treeFlag;
    }

    /**
     * Gets the depth of a Resource in the tree.
     * @return The depth, or -1 if the Resource is not in the tree.
     */
    private int depthOf(Resource resource) {
        // Walks up through the flagged incoming references. A child of the root gets depth 1. A
        // broken chain or a count above maxDepth gives -1, which also bounds the walk.
        int depth = 0;
        for (Resource r = resource; r != root; r = r.getFirstResourceWithFlags(treeFlag, Resource.IN)) {
            if (r == null || ++depth > maxDepth)
                return -1;
        }
        return depth;
    }

    /**
     * Hangs the reference in the tree if it may, then what its terminus reaches.
     * @return Whether the reference was hung in the tree.
     */
    private boolean join(Reference ref, int originDepth) {
        Resource terminus = ref.getTerminusResource();
        // The terminus must not be the root or already hung, so each resource has at most one tree
        // parent and the tree has no cycles. Because of short-circuit evaluation, constraint.allow
        // is asked only about references that pass every other test.
        if (originDepth < 0 || originDepth >= maxDepth || terminus == root ||
            terminus.getFirstResourceWithFlags(treeFlag, Resource.IN) != null ||
            (!includeInline && ref.getType() == ReferenceTypes.INLINE) ||
            !constraint.allow(ref))
            return false;
        // The flag is set before recursing, so the recursion already sees the terminus as hung.
        ref.setFlags(treeFlag);
        // The recursion depth is bounded by maxDepth.
        grow(terminus, originDepth + 1);
        return true;
    }

    private void grow(Resource resource, int depth) {
        int oix[] = resource.getOutArcIndices();
        for (int i = 0; i < oix.length; i++)
            join((Reference)resource.getArc(oix[i]), depth);
    }

    public void graphArcsInserted(GraphModelEvent e) {
        Reference ref = (Reference)e.getObjects()[0];
        // Called under the Web's lock. The event's first object is the new reference.
        if (join(ref, depthOf(ref.getOriginResource())))
            fireTreeStructureChanged();
    }

    public void graphNodesInserted(GraphModelEvent e) {
        Resource origin = (Resource)e.getIndexNodes()[0];
        // The index node is the origin, and the index is the new arc's position in it.
        if (join((Reference)origin.getArc(e.getIndices()[0]), depthOf(origin)))
            fireTreeStructureChanged();
    }

    public void graphArcsChanged(GraphModelEvent e) { }

    public void graphArcsRemoved(GraphModelEvent e) { }

    public void graphNodesChanged(GraphModelEvent e) { }

    public void graphNodesRemoved(GraphModelEvent e) { }

    public void graphsInserted(GraphModelEvent e) { }

    public void graphsRemoved(GraphModelEvent e) { }

    public void graphOriginMoved(GraphModelEvent e) { }

    public void graphOriginReplaced(GraphModelEvent e) { }

    public Object getRoot() {
        return root;
    }

    public int getChildCount(Object parent) {
        // The children are the termini of outgoing references marked with the tree flag.
        return ((Resource)parent).getFlaggedCount(treeFlag, Resource.OUT);
    }

    public Object getChild(Object parent, int index) {
        return ((Resource)parent).getReferenceWithFlaggedIndex(index, treeFlag, Resource.OUT).getTerminusResource();
    }

    public int getIndexOfChild(Object parent, Object child) {
        return ((Resource)parent).getIndexForFlaggedResource((Resource)child, treeFlag, Resource.OUT);
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    /** Changes nothing: the tree is read only. */
    public void valueForPathChanged(TreePath path, Object newValue) { }

    public synchronized void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.add(l);
    }

    public synchronized void removeTreeModelListener(TreeModelListener l) {
        treeModelListeners.remove(l);
    }

    private synchronized void fireTreeStructureChanged() {
        // Runs on the thread that changed the Web, with the Web locked. Listeners are not moved to
        // the event dispatch thread.
        TreeModelEvent e = new TreeModelEvent(this, new Object[] { root });
        for (TreeModelListener l : treeModelListeners)
            l.treeStructureChanged(e);
    }
}
