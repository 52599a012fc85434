package com.valrirex.web;

import com.valrirex.job.JobController;
import com.valrirex.job.JobEvent;
import com.valrirex.job.JobHandler;
import com.valrirex.job.JobListener;
import com.valrirex.util.ObjectPool;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs jobs which have a WebContext on a shared Web, each one controlled by a
 * JobController.
 */
public class WebHandler {

    private JobHandler jobHandler;

    private final Web web;

    private Map<String, WebContext> jobMap;

    private ObjectPool objectPool;

    /**
     * If the URL cannot be built, the error is printed and EMPTY_ROOT stays null.
     */
    private static URL EMPTY_ROOT;
    static {
        try {
            EMPTY_ROOT = new URL ("http://empty");
        } catch (Exception e) {
            System.out.println("WebHandler.init: " + e);
        }
    }

    public WebHandler(int numThreads) {
        // The Web starts from a placeholder origin resource rather than null.
        web = new Web(new Resource(EMPTY_ROOT));
        // install and JobDeallocator both reach this map, so every access goes through the map's
        // lock.
        jobMap = Collections.synchronizedMap(new HashMap<>());
        jobHandler = new JobHandler(numThreads, 2000L);
        jobHandler.addJobListener(new JobDeallocator());
        initObjectPool();
    }

    public void start() {
        jobHandler.startHandler();
    }

    public void kill() {
        jobHandler.kill();
    }

    public Resource getOrigin() {
        return (Resource) web.getOrigin();
    }

    public void setOrigin(Resource webOrigin) {
        web.setWebOrigin(webOrigin);
    }

    public JobController install(WebJob job, int priority, Object jobConfig) throws WebException {

        // Each running job holds one resource bit outside STATE_MASK. install fails once all bits
        // are held.
        byte flag = web.allocateResourceFlag();
        if (flag == 0)
            throw new WebException("Could not allocate resources for job.");

        WebContext ctx = new WebContext(web, flag, objectPool, jobConfig);
        job.setContext(ctx);
        JobController controller = jobHandler.install(job, priority);
        // Keyed by controller ID, which JobDeallocator reads back from the JobEvent.
        jobMap.put(controller.getId(), ctx);

        return controller;
    }

    /**
     * Allocates a WebTree given the specified parameters.  The specified graph can be kept
     * tidy by invoking deallocateWebTree() when the WebTree is no longer required.
     * @param treeRoot The root of the tree.
     * @param constraint The WebConstraint to use in building the tree graph.
     * @param maxDepth The maximum depth (in Resources) from the root Resource the graph
     * should extend.
     */
    public WebTree allocateWebTree(Resource treeRoot, WebConstraint constraint,
                                   int maxDepth) throws WebException {
        return allocateWebTree(treeRoot, constraint, maxDepth, false);
    }

    /**
     * Allocates a WebTree given the specified parameters.  The specified graph can be kept
     * tidy by invoking deallocateWebTree() when the WebTree is no longer required.
     * @param treeRoot The root of the tree.
     * @param constraint The WebConstraint to use in building the tree graph.
     * @param maxDepth The maximum depth (in Resources) from the root
     * Resource the graph should extend for.
     * @param includeInline Whether to include, in the graph, references to
     * inline objects on a Resource.
     */
    public WebTree allocateWebTree(Resource treeRoot, WebConstraint constraint,
                                   int maxDepth, boolean includeInline) throws WebException {
        // The tree keeps its reference flag until deallocateWebTree is called.
        byte treeFlag = web.allocateReferenceFlag();
        if (treeFlag == 0)
            throw new WebException("Could not allocate resources to support WebTree");
        WebTree tree;
        // Holding the Web's lock from the initial grow until registration means no reference can
        // be inserted unseen in between.
        synchronized (web) {
            tree = new WebTree(web, treeRoot, treeFlag, constraint, maxDepth, includeInline);
            web.addGraphModelListener(tree);
        }
        return tree;
    }

    public void deallocateWebTree(WebTree webTree) {
        // The listener is removed before the flag is freed, and both happen under one lock. No
        // insertion can set the bit again after it is cleared.
        synchronized (web) {
            web.removeGraphModelListener(webTree);
            web.deallocateReferenceFlag(webTree.getTreeFlag());
        }
    }

    public Web getWeb() {
        return web;
    }

    public void addJobListener(JobListener l) {
        jobHandler.addJobListener(l);
    }

    public void removeJobListener(JobListener l) {
        jobHandler.removeJobListener(l);
    }

    private void initObjectPool() {
        objectPool = new ObjectPool();
        /* seed the pool with all the type names we know */
        for (String mimeTypeName : MimeTypes.TYPE_NAMES) {
            objectPool.lookupOrAdd(mimeTypeName);
        }
    }

    private class JobDeallocator implements JobListener {

        JobDeallocator() { }

        @Override
        public void jobWasStarted(JobEvent ignored) { }

        @Override
        public void jobWasHalted(JobEvent ignored) { }

        @Override
        public void jobWasResumed(JobEvent ignored) { }

        @Override
        public void jobInternalFailure(JobEvent ignored) { }

        @Override
        public void jobWasAborted(JobEvent e) {
            // Only abort and completion release the job's flag. Halted or failed jobs keep it.
            WebContext ctx  = jobMap.remove(e.getId());
            web.deallocateResourceFlag(ctx.getFlag());
        }

        @Override
        public void jobWasCompleted(JobEvent e) {
            WebContext ctx  = jobMap.remove(e.getId());
            web.deallocateResourceFlag(ctx.getFlag());
        }
    }
}
