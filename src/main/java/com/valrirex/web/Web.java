package com.valrirex.web;

import com.valrirex.graph.GraphModel;
import com.valrirex.graph.GraphModelEvent;
import com.valrirex.graph.GraphModelListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A Web is graph of resources and references, basically just a GraphModel
 * implementation with resource and reference flag handling.
 */
public class Web implements GraphModel {

    /**
     * Event kinds passed to fireGraphEvent. Any other value prints an error and no listener is
     * called.
     */
    private static final byte ARCS_INSERTED     = 0;
    private static final byte NODES_CHANGED     = 1;
    private static final byte NODES_INSERTED    = 2;
    private static final byte ORIGIN_REPLACED   = 3;

    /** The start of this web, or special EMPTY_ROOT denoting nothing. */
    private Resource webOrigin;

    /** The GraphModelListeners listening to us. */
    private List<GraphModelListener> listeners;

    /** Map of resources in this web indexed by ID. */
    private Map<String,Resource> resources;

    /** The total number of references in this web. */
    private int refsCount;

    /** The web-global resource flags; one each will be allocated for each job. */
    private byte resourceFlags;

    /** The reference flags. */
    private byte referenceFlags;

    /**
     * Creates a new Web data structure with a specified seed Resource.
     * @param webOrigin A Resource which defines an origin point for this Web.
     * may be specified as null although the GraphModel interface allows access.
     */
    Web(Resource webOrigin) {
        this.webOrigin      = webOrigin;
        resources           = new HashMap<>();
        listeners           = new ArrayList<>();
        refsCount           = 0;
        // Both flag bytes start with their mask bits set, so the allocators never hand out those
        // bits as job or tree flags.
        resourceFlags       = Resource.STATE_MASK;
        referenceFlags      = Reference.TYPE_MASK;

        // A null origin is allowed; the resource map then starts empty.
        if (webOrigin != null)
            resources.put(webOrigin.getId(), webOrigin);
    }

    /**
     * Allocates a reference flag from our reference flags byte.  Every reference
     * in the web will have this flag marked false.
     * @return The reference flag.
     */
    synchronized byte allocateReferenceFlag() {
        // Scans bits 0 to 7 and takes the lowest clear one. For example, with referenceFlags 0x0F
        // it returns 0x10 and leaves 0x1F.
        byte flag = 0;
        int fix = 0;
        for (; fix < (1<<3); fix++) {
            flag = (byte)(1<<fix);
            if ((flag & referenceFlags) == 0)
                break;
        }
        // fix reaches 8 only when every bit is taken. The caller must treat 0 as failure.
        if (fix < (1<<3)) {
            referenceFlags |= flag;
            return flag;
        }
        return 0;
    }

    /**
     * deallocates a reference flag which has been allocated from this Web.
     * @param flag The reference flag which was previously allocated.
     */
    synchronized void deallocateReferenceFlag(byte flag) {
        // Frees the bit for reuse and clears it on every arc. Each reference sits on both its
        // origin and its terminus, so it is cleared twice.
        referenceFlags = (byte)(~flag & referenceFlags);
        Iterator iter = resources.entrySet().iterator();
        while (iter.hasNext()) {
            Resource resource = (Resource)((Map.Entry)iter.next()).getValue();
            int count   = resource.getArcCount();
            for (int i = 0; i < count; i++) {
                Reference reference =
                    (Reference)resource.getArc(i);
                reference.clearFlags(flag);
            }
        }
    }

    /**
     * Allocates a resource flag from our resource flags byte.  Every resource
     * in the web will have this flag marked false.
     * @return The resource flag.
     */
    synchronized byte allocateResourceFlag() {
        // Same scan as allocateReferenceFlag, applied to the resource flag byte.
        byte flag = 0;
        int fix = 0;
        for (; fix < (1<<3); fix++) {
            flag = (byte)(1<<fix);
            if ((flag & resourceFlags) == 0)
                break;
        }
        if (fix < (1<<3)) {
            resourceFlags |= flag;
            return flag;
        }
        return 0;
    }

    /**
     * deallocates a resource flag which has been allocated from this Web.
     * @param flag The resource flag which was previously allocated.
     */
    synchronized void deallocateResourceFlag(byte flag) {
        // Frees the bit, then clears it on every resource in the map.
        resourceFlags = (byte)(~flag & resourceFlags);
        Iterator iter = resources.values().iterator();
        while (iter.hasNext()) {
            Resource resource = (Resource)iter.next();
            resource.clearFlags(flag);
        }
    }

    /**
     * Gets the Web data structure originator, the GraphModel defines and interface
     * to a graph structure, and this is our access point.
     * @return the Web data structure originator.
     */
    public final synchronized Object getOrigin() {
        return webOrigin;
    }

    /**
     * Gets the node at the specified index which is reachable from the specified node.
     * @param node A node within the Web datastructure.
     * @param index The index of the node we want.
     * @return The node (or null if nonexistent).
     */
    public final synchronized Object getNode(Object node, int index) {
        // The node must be a Resource, or the cast throws ClassCastException.
        return ((Resource)node).getNode(index);
    }

    /**
     * Gets the reference at the specified index which identifies the relationship
     * with a node from the specified node.
     * @param node A node within the Web datastructure.
     * @param index The index of the node we want.
     * @return The reference (or null if nonexistent).
     */
    public final synchronized Object getArc(Object node, int index) {
        return ((Resource)node).getArc(index);
    }

    /**
     * Gets the number of nodes reachable from the specified node.
     * @param node A node within the Web datastructure.
     * @return The number of nodes reachable.
     */
    public final synchronized int getArcCount(Object node) {
        return ((Resource)node).getArcCount();
    }

    /**
     * Gets the array of indices for nodes which can be reached from the specified node.
     * @param node A node within the Web datastructure.
     * @return The array of indices.
     */
    public final synchronized int[] getOutArcIndices(Object node) {
        return ((Resource)node).getOutArcIndices();
    }

    /**
     * Gets the array of indices for nodes which can reach the specified node.
     * @param node A node within the Web datastructure.
     * @return The array of indices.
     */
    public final synchronized int[] getInArcIndices(Object node) {
        return ((Resource)node).getInArcIndices();
    }

    public Object getNodeAttribute(Object node, Object name) {
        return ((Resource)node).getAttribute(name);
    }

    public Object getArcAttribute(Object arc, Object name) {
        return ((Reference)arc).getAttribute(name);
    }

    /**
     * Adds a GraphModelListener to listen to changes occurring to this Web
     * datastructure.
     * @param l The GraphModelListener to add.
     */
    public final synchronized void addGraphModelListener(GraphModelListener l) {
        listeners.add(l);
    }

    /**
     * Removes a GraphModelListener thus unregistering said listener from this Web.
     * @param l The GraphModelListener to remove.
     */
    public final synchronized void removeGraphModelListener(GraphModelListener l) {
        listeners.remove(l);
    }

    /**
     * Inserts a Reference into this web structure.  A Resource which is a target
     * of this Reference must already exist.  The proposed reference is checked to
     * ensure it is not a duplicate in our structure. If it is, the reference is
     * not inserted (references are therefore unique).
     * @param origin The origin Resource of the Reference.
     * @param terminus The destination Resource of the Reference.
     * @param ref The Reference to insert.
     */
    synchronized void insertReference(Resource origin,
                                      Resource terminus,
                                      Reference ref) {

        /* check for duplicate */
        int oix[] = origin.getOutArcIndices();
        // A duplicate is a reference with the same terminus and the same type. A second reference
        // of another type to the same terminus is inserted.
        int size  = oix.length;
        for (int i = 0; i < size; i++) {
            Reference oref = (Reference)origin.getArc(oix[i]);
            Resource r     = (Resource)origin.getNode(oix[i]);
            if (r == terminus && oref.getType() == ref.getType()) {
                // A duplicate returns without counting, linking or firing an event.
                return;
            }
        }
        // Counted once, although the reference is linked at both ends.
        refsCount++;
        ref.setOrigin(origin);
        ref.setTerminus(terminus);
        // The arc is appended at both ends, so the indices of existing arcs stay valid.
        origin.insertArc(ref, origin.getArcCount());
        terminus.insertArc(ref, terminus.getArcCount());
        // Listeners run on the calling thread while the Web's lock is held.
        fireGraphEvent(new GraphModelEvent(this, new Object[] { ref }), ARCS_INSERTED);
    }

    /**
     * Inserts a Resource and a Reference (a two connected Nodes) into this web
     * structure.  The proposed resource is added to our resources table alleviating
     * us from having to check for duplicates.
     * @param origin The origin Resource of the Reference.
     * @param terminus The destination Resource of the Reference (the Resource to insert).
     * @param ref The Reference to insert.
     */
    synchronized void insertResource(Resource origin, Resource terminus, Reference ref) {
        // There is no duplicate check. A resource already mapped under the same ID is replaced by
        // terminus.
        resources.put(terminus.getId(), terminus);
        refsCount++;
        ref.setOrigin(origin);
        ref.setTerminus(terminus);
        // The new arc's index in origin goes into the event, so listeners can fetch the reference
        // with origin.getArc(oix).
        int oix = origin.getArcCount();
        origin.insertArc(ref, oix);
        terminus.insertArc(ref, terminus.getArcCount());
        fireGraphEvent(new GraphModelEvent(this,
                                           new Object[] { terminus },
                                           new Object[] { origin },
                                           new int[] { oix }),
                       NODES_INSERTED);
    }

    /**
     * Sets the large object ResourceMetaData on the specified resource.
     * @param resource The resource to set the metaData on.
     * @param metaData The metaData object to set.
     */
    public synchronized void setMetaData(final Resource resource,
                                         final ResourceMetaData metaData) {
        setResourceAttribute(resource, "RESOURCE META DATA", metaData);
    }

    /**
     * Sets the large object ResourceHttpMetaData on the specified resource.
     * @param resource The resource to set the httpMetaData on.
     * @param httpMetaData The metaData object to set.
     */
    public synchronized void setHttpMetaData(final Resource resource,
                                             final ResourceHttpMetaData httpMetaData) {
        setResourceAttribute(resource, "RESOURCE HTTP META DATA", httpMetaData);
    }

    /**
     * This method has no lock of its own and is reached only from the synchronized setters.
     */
    private void setResourceAttribute(Resource resource, Object name, Object newValue) {

        /* get the current value, nothing to do if unchanged */
        Object currentValue = resource.getAttribute(name);
        // An unchanged value, including null replacing null, sets nothing and fires no event.
        if (currentValue != null) {
            if (currentValue.equals(newValue))
                return;
        } else if (newValue == null)
            return;

        resource.setAttribute(name, newValue);

        // The event carries the attribute name so listeners can tell which attribute changed.
        fireGraphEvent(new GraphModelEvent(this,
                                           new Object[] { resource },
                                           new Object[] { name }),
                       NODES_CHANGED);
    }

    /**
     * Sets the Web data structure originator, the GraphModel defines and interface
     * to a graph structure, and this is our access point.
     */
    synchronized void setWebOrigin(Resource newOrigin) {
        // Drops every resource and resets both flag bytes to their masks. Flags held by installed
        // jobs and trees become free to allocate again.
        resources.clear();
        refsCount = 0;
        resourceFlags = Resource.STATE_MASK;
        referenceFlags = Reference.TYPE_MASK;
        if (newOrigin != null) {
            resources.put(newOrigin.getId(), newOrigin);
        }
        // The event carries both the new and the previous origin.
        Resource prevOrigin = webOrigin;
        webOrigin = newOrigin;
        fireGraphEvent(new GraphModelEvent(this, webOrigin, prevOrigin), ORIGIN_REPLACED);
    }

    /**
     * Finds a Resource within this Web by specifying it's unique ID (usually URL).
     * @param resourceId The unique string identifier for the Resource (usually URL).
     * @return The Resource found (or null if nonexistent).
     */
    synchronized Resource find(String resourceId) {
        return resources.get(resourceId);
    }

    /**
     * Finds a Resource within this Web by specifying it's unique ID (usually URL) which
     * specified as a Java String.
     * @param surl The unique URL identifier for the Resource.
     * @return The Resource found (or null if nonexistent).
     */
    synchronized Resource findByURL(String surl) {
        // Looks the URL up in the form UrlUtil.stripUrl returns. find uses the ID exactly as
        // given.
        return resources.get(UrlUtil.stripUrl(surl));
    }

    /**
     * Gets the total number of Resources we have in this Web.
     * @return The total number of Resources we have in this Web.
     */
    public synchronized int getResourceCount() {
        return resources.size();
    }

    /**
     * Gets the total number of References we have in this Web.
     * @return The total number of References we have in this Web.
     */
    public synchronized int getReferenceCount() {
        return refsCount;
    }

    public synchronized Iterator iterator() {
        // The iterator reads the live map; the lock is held only while it is created.
        return resources.values().iterator();
    }

    private void fireGraphEvent(GraphModelEvent e, byte type) {
        /* enumerate listeners */
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            GraphModelListener l = listeners.get(i);
            switch (type) {
                case ARCS_INSERTED:
                    l.graphArcsInserted(e);
                    break;
                case NODES_CHANGED:
                    l.graphNodesChanged(e);
                    break;
                case NODES_INSERTED:
                    l.graphNodesInserted(e);
                    break;
                case ORIGIN_REPLACED:
                    l.graphOriginReplaced(e);
                    break;
                default:
                    System.err.println("Web.fireGraphEvent(): internal error: " +
                                       "type=" + type + ", evt=" + e);
                    // An unknown type stops the loop after printing the error once.
                    return;
            }
        }
    }
}
