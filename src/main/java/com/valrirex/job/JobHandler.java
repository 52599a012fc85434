package com.valrirex.job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A JobHandler manages the execution of jobs, which are (client-) threads
 * modeled with the Job abstract class.
 * The JobHandler installs jobs and dispatches them, in order of queue
 * priority, to the threads of a thread pool.
 *
 * <p><u>Timeouts</u></p>
 * There are a few variables whose "naive" treatment would force the
 * job-main thread into an indefinite sleep-waiting state.
 *
 * <ul>
 *   <li><code>ThreadPool.ensureThreadAvailable(long)</code>
 *   <li><code>PriorityQueue.dequeue(long)</code>
 * </ul>
 *
 * These are called in a loop with a timeout, rather than blocking
 * indefinitely, so that the dispatcher Thread does not hang when
 * <code>stopRequested=true</code>.
 */
public class JobHandler
implements Runnable
{
    /** Internal job event identifier. */
    private static final int STARTED   = 0;
    /**
     * Together with STARTED, these codes only select the listener callback in fireJobEvent; any
     * other code reaches the default branch and no listener is called.
     */
    private static final int HALTED    = 1;
    private static final int RESUMED   = 2;
    private static final int ABORTED   = 3;
    private static final int COMPLETED = 4;
    private static final int FAILURE   = 5;

    /** Controlling restraints. */
    // The number of threads to use for job execution.
    private int numThreads;
    // Timeout period for job allocation, protection against deadlocks.
    private long timeout;

    /** For the generation of id's for Job's. */
    private int nextId;

    /** The dispatcher Thread, that feeds the ThreadPool. */
    private Thread dispatcher;

    /** The queue that the dispatcher Thread feeds from. */
    private PriorityQueue prioQueue;

    /** The ThreadPool that manages JobThreads. */
    private ThreadPool threadPool;

    /** Indicates state of dispatcher Thread. */
    private boolean stopRequested;

    /** A list of interested Job event listeners. */
    private List listeners;

    /**
     * Constructs a JobHandler.  The ThreadPool is created when the
     * handler is started.
     *
     * @param numThreads Number of threads in the ThreadPool to be
     * used by the JobHandler.
     * @param timeout Defines the time interval, during which the
     * JobHandler will attempt to acquire a Thread from the pool, and
     * also the time the JobHandler will be waiting while a
     * PriorityQueue is being examined for an available job to
     * execute.
     */
    public JobHandler(int numThreads, long timeout)
    {
        // Initializations:
        this.numThreads = numThreads;
        this.timeout = timeout;
        nextId = 0;

        prioQueue = new PriorityQueue();

        // Initialize dispatcher:
        stopRequested = true;
        // A null dispatcher is what startHandler tests for before a start; stopRequested stays
        // true until then.
        dispatcher = null;

        // Initially no listeners:
        listeners = null;
    }

    /**
     * Starts this JobHandler, which includes starting the ThreadPool
     * belonging to it.
     * Starts the thread pool and dispatcher threads. Will throw an exception if
     * the handler has been started before.
     * <p>
     */
    public void startHandler()
    {
        // While the dispatcher field is set, a second call throws before a second pool or
        // dispatcher is created.
        if (dispatcher != null)
        {
            throw new IllegalStateException("JobHandler already started");
        }

        // Creates a ThreadPool:
        threadPool = new ThreadPool(this, numThreads, "ThreadPool");

        // Try start the dispatcher Thread:
        stopRequested = false;

        // The pool must exist before this thread starts, since run() uses threadPool at once. As a
        // non-daemon thread the dispatcher keeps the JVM alive until kill() ends its loop.
        dispatcher = new Thread(this, "JobHandler-Dispatcher");
        dispatcher.setDaemon(false);
        dispatcher.start();
    }

    /**
     * Order termination of dispatcher and ThreadPool.
     * Forcefully stops the thread pool and dispatcher threads. Clients
     * should use JobController.abort() instead.
     * <p>
     */
    public void kill()
    {
        // The dispatcher only reads this flag between timed waits, so run() ends some time after
        // this returns, not at once.
        stopRequested = true;

        // threadPool is null until startHandler, so kill() before a start only sets the flag.
        if (threadPool != null)
        {
            threadPool.kill();
        }
    }

    /**
     * Installs a new job.
     *
     * @param job The job to be installed.
     * @param priority The priority of the job's queue.
     * @return Always returns a valid JobController.
     */
    public synchronized JobController install(Job job, int priority)
    {
        // The id is made and incremented under the install lock, so two callers never share one;
        // the first job gets "0", the next "1".
        String id = "" + nextId;
        nextId++;

        // Each installed job gets its own JobQueue, even when a queue with this priority already
        // exists.
        JobQueue queue = prioQueue.createQueue(priority);
        JobController controller = new JobController(this, queue, job, id);
        
        job.init(controller);
        
        return controller;
    }

    /**
     * Attaches a JobListener.
     * <p>
     * @param l the new listener.
     */
    public void addJobListener(JobListener l)
    {
        if (l == null)
        {
            throw new IllegalArgumentException("l=null");
        }

        if (listeners == null)
        {
            // A synchronized list, because fireJobEvent locks it while calling listeners; adding
            // or removing from another thread waits until that round ends.
            listeners = Collections.synchronizedList(new ArrayList());
        }
        listeners.add(l);
    }

    /**
     * Removes a JobListener.
     * <p>
     * @param l the listener to remove.
     */
    public void removeJobListener(JobListener l)
    {
        if (listeners != null)
        {
            listeners.remove(l);
        }
    }

    /**
     * Package-friendly API which a JobController uses to contact
     * its manager.  The following <code>jobWasXYZ(String)</code>
     * methods are all variations of this functionality.
     *
     */
    void jobWasStarted(String id)
    {
        fireJobEvent(new JobEvent(this, id), STARTED);
    }

    /**
     * Notifies listeners that a job was halted.
     */
    void jobWasHalted(String id)
    {
        fireJobEvent(new JobEvent(this, id), HALTED);
    }

    /**
     * Notifies listeners that a job was resumed.
     */
    void jobWasResumed(String id)
    {
        fireJobEvent(new JobEvent(this, id), RESUMED);
    }

    /**
     * Notifies listeners that a job was aborted.  The thread pool is
     * told first, so that it can dispose of a thread blocking on the job.
     */
    void jobWasAborted(String id)
    {
        // Tell pool to kill thread, if running:
        threadPool.signalAborted(id);

        // Listeners hear of the abort only after the pool has been signalled for this id.
        fireJobEvent(new JobEvent(this, id), ABORTED);
    }

    /**
     * Notifies listeners that a job was completed.
     */
    void jobWasCompleted(String id)
    {
        fireJobEvent(new JobEvent(this, id), COMPLETED);
    }

    /**
     * Catches unhandled exceptions thrown out of jobs, and passes
     * them on to attached JobListeners.
     */
    void jobInternalFailure(String id, Throwable t)
    {
        fireJobEvent(new JobEvent(this, id, t), FAILURE);
    }

    //
    // Utilities.
    //

    /**
     * Distributes a JobEvent to a set of JobListeners.
     */
    private void fireJobEvent(JobEvent e, int type)
    {
        if (listeners == null)
        {
            return;
        }

        JobListener l = null;
        int size = 0;

        // Listeners are called with the list lock held, on the thread that reported the
        // transition; a slow listener delays that thread.
        synchronized (listeners)
        {
            // A copy, as a listener may remove itself:
            Object[] copy = listeners.toArray();
            size = copy.length;
            for (int i=0; i < size; i++)
            {
                l = (JobListener)copy[i];

                switch (type)
                {
                    case STARTED:
                        l.jobWasStarted(e);
                        break;
                    case HALTED:
                        l.jobWasHalted(e);
                        break;
                    case RESUMED:
                        l.jobWasResumed(e);
                        break;
                    case ABORTED:
                        l.jobWasAborted(e);
                        break;
                    case COMPLETED:
                        l.jobWasCompleted(e);
                        break;
                    case FAILURE:
                        l.jobInternalFailure(e);
                        break;
                    default:
                        // Do nothing.
                }
            }
        }
    }

    /**
     * The main run method of the job handler.
     */
    public void run()
    {
        // Engine continues running until kill() is called.
        Job job = null;
        while (! stopRequested)
        {
            // First, make sure a thread in the pool is ready to run.
            // If timeout, break out and loop around again.
            if (! threadPool.ensureThreadAvailable(timeout))
            {
                // No pool thread came free within the timeout: loop back and recheck stopRequested
                // rather than block.
                continue;
            }

            // Wait for a job on any queue, until one is found or
            // stop is requested:
            while (! stopRequested  &&  job == null)
            {
                // On a timeout job stays null, so this keeps polling until a job appears or a stop
                // is requested.
                job = prioQueue.dequeue(timeout);
            }
            // Checked again because the inner loop also ends on a stop request with job still
            // null.
            if (stopRequested)
                continue;

            // A clean exit from the above two loops get us here.
            // Execute job and loop around:
            threadPool.runJob(job);
            // Reset so the inner loop waits for a fresh job on the next round.
            job = null;
        }
        // Clearing the field on exit lets startHandler pass its started check again.
        dispatcher = null;
    }
}
