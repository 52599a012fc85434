package com.valrirex.web;

import com.valrirex.graph.GraphModelEvent;
import com.valrirex.graph.GraphModelListener;

/**
 * A tree spanning the part of a Web reached from a root Resource: each Resource
 * within maxDepth of the root, reached through references the constraint allows,
 * hangs in the tree by one reference, marked with the tree flag.  The tree grows
 * with the Web it listens to.
 */
public class WebTree implements GraphModelListener {

    private final Resource root;

    private final byte treeFlag;

    private final WebConstraint constraint;

    private final int maxDepth;

    private final boolean includeInline;

    WebTree(Web web, Resource root, byte treeFlag, WebConstraint constraint,
            int maxDepth, boolean includeInline) {
        this.root           = root;
        this.treeFlag       = treeFlag;
        this.constraint     = constraint;
        this.maxDepth       = maxDepth;
        this.includeInline  = includeInline;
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
        int depth = 0;
        for (Resource r = resource; r != root; r = r.getFirstResourceWithFlags(treeFlag, Resource.IN)) {
            if (r == null || ++depth > maxDepth)
                return -1;
        }
        return depth;
    }

    /** Hangs the reference in the tree if it may, then what its terminus reaches. */
    private void join(Reference ref, int originDepth) {
        Resource terminus = ref.getTerminusResource();
        if (originDepth < 0 || originDepth >= maxDepth || terminus == root ||
            terminus.getFirstResourceWithFlags(treeFlag, Resource.IN) != null ||
            (!includeInline && ref.getType() == ReferenceTypes.INLINE) ||
            !constraint.allow(ref))
            return;
        ref.setFlags(treeFlag);
        grow(terminus, originDepth + 1);
    }

    private void grow(Resource resource, int depth) {
        int oix[] = resource.getOutArcIndices();
        for (int i = 0; i < oix.length; i++)
            join((Reference)resource.getArc(oix[i]), depth);
    }

    public void graphArcsInserted(GraphModelEvent e) {
        Reference ref = (Reference)e.getObjects()[0];
        join(ref, depthOf(ref.getOriginResource()));
    }

    public void graphNodesInserted(GraphModelEvent e) {
        Resource origin = (Resource)e.getIndexNodes()[0];
        join((Reference)origin.getArc(e.getIndices()[0]), depthOf(origin));
    }

    public void graphArcsChanged(GraphModelEvent e) { }

    public void graphArcsRemoved(GraphModelEvent e) { }

    public void graphNodesChanged(GraphModelEvent e) { }

    public void graphNodesRemoved(GraphModelEvent e) { }

    public void graphsInserted(GraphModelEvent e) { }

    public void graphsRemoved(GraphModelEvent e) { }

    public void graphOriginMoved(GraphModelEvent e) { }

    public void graphOriginReplaced(GraphModelEvent e) { }
}
