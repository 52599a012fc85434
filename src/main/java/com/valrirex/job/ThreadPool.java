package com.valrirex.job;

import com.valrirex.util.Queue;

import java.util.HashSet;

/**************************************************************************
 * The ThreadPool class is the central thread pool containing threads
 * used for job execution.
 *
 * A ThreadPool manages a fixed number of JobThreads, all created at
 * startup time of the JobHandler.  It is a ThreadGroup, so that uncaught
 * exceptions of its threads are reported to it.
 */
class ThreadPool
extends ThreadGroup
{
    /** The main handler object that controls the pool. */
    private JobHandler handler;

    /**
     * The size of the pool (NOTE: This is a static number !!!)
     * This says nothing about how many threads currently are ready to
     * run.
     */
    private int size;

    /** Threads that are ready to run a job. */
    private Queue idleThreads;

    /** Threads that are running. */
    private HashSet activeThreads;

    /**
     * The idle thread reserved to run the next job.
     */
    private JobThread nextToExecute;

    /**
     * Constructs a ThreadPool consisting of a specified number of
     * threads.  Each thread gets initialized at once.
     * Constructs a new ThreadPool object with the spec given. The constructor
     * creates and starts the execution threads. Initially, all threads are
     * idle, and no threads are active.
     * <p>
     */
    ThreadPool(JobHandler handler, int size, String name)
    {
        // Initialize ThreadGroup:
        super(name);
        // Threads in this group can never get a priority above 3, which is below
        // Thread.NORM_PRIORITY (5). Job threads therefore yield to normal-priority threads.
        setMaxPriority(3);

        this.handler = handler;
        this.size = size;
        // A daemon group is destroyed automatically once its last thread ends. This does not make
        // the JobThreads themselves daemon threads.
        setDaemon(true);

        // Initialize threads:
        idleThreads = new Queue();
        JobThread thread = null;
        for (int i=0; i < size; i++)
        {
            // Each thread is started before it is enqueued as idle. Names run from "JobThread-0"
            // to "JobThread-(size-1)". A size of 0 leaves the idle queue empty.
            thread = new JobThread(this, "JobThread-"+i);
            thread.start();
            idleThreads.enqueue(thread);
        }

        // Initialize rest of pool:
        activeThreads = new HashSet();

        nextToExecute = null;
    }


    /**
     * Sends a request to kill all the active and idle threads.
     */
    synchronized void kill()
    {
        // Handle active threads:
        Object[] activeArr = activeThreads.toArray();
        // This iterates a copy. Stopped threads stay in activeThreads until signalDone or
        // uncaughtException removes them.
        for (int i=0; i < activeArr.length; i++)
        {
            ((JobThread)activeArr[i]).requestStop();
        }

        // Handle idle threads:
        JobThread jt = null;
        // This drains the idle queue, so stopped idle threads can no longer be handed out by
        // ensureThreadAvailable.
        while ((jt = (JobThread)idleThreads.dequeue()) != null)
        {
            jt.requestStop();
        }
    }

    /**
     * Checks if there's a JobThread available to run a job on this
     * ThreadPool.
     * In order to avoid deadlock situations, the wating period should be a low one.
     * The dequeued job thread will be stored in the variable nextToExecute until the
     * next execution method runJob() is called.
     * <p>
     * @param timeout milliseconds to wait, 
     */
    boolean ensureThreadAvailable(long timeout)
    {
        // The wait happens outside the pool monitor. Holding it here would block signalDone, which
        // needs the monitor to put finished threads back into the idle queue. A null result means
        // no thread came free within the timeout.
        nextToExecute = (JobThread)idleThreads.dequeue(timeout);

        synchronized (this)
        {
            // Mark the reserved thread as active:
            if (nextToExecute != null)
            {
                // The thread is marked active before runJob, so signalAborted and signalDone
                // already treat it as busy. A true return must be followed by runJob, because
                // nextToExecute holds only one reserved thread.
                activeThreads.add(nextToExecute);
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * This method is specialized to deal with jobs blocking on calls
     * that may never return, resulting in ideally abortable jobs turning
     * lost.
     * <br>
     * This method will be called when a job as marked as "abort", but
     * since the actual aborting of the job is lazy (enforced during
     * a call to doFlowControl()), the job might in fact be blocking on
     * some monitor ...
     * <br>
     * Hereby we will decide to just 'let go' of a blocked job that we can't
     * otherwise interrupt.  Thus the job's thread is considered lost and we
     * can only hope it finds its way back to the garbage collector.  A new
     * thread will replace the former (possibly 'lost forever') thread in the
     * pool.
     * <p>
     * Signals to the thread pool that the job with given id has been aborted.
     * Active threads blocking on that job are stopped and replaced by new idle threads.
     */
    synchronized void signalAborted(String id)
    {
        Object[] activeArr = activeThreads.toArray();

        JobThread jobThread = null;
        String name = null;
        JobThread newJobThread = null;

        for (int i=0; i < activeArr.length; i++)
        {
            jobThread = (JobThread)activeArr[i];

            // Synchronize on JobThread, since we can't otherwise
            // be sure that we're able to sync on a blocking Job:
            synchronized (jobThread)
            {
                if (jobThread.isBlockingOn(id))
                {
                    jobThread.requestStop();

                    // The old name is kept so the replacement thread is named after it with "*"
                    // appended.
                    name = jobThread.getName();

                    // Remove this thread from the pool:
                    jobThread.setName(name + " disposed (aborted)");
                    // Once the thread is removed, a later signalDone from this lost thread finds
                    // nothing to remove, so it never re-enters the idle queue.
                    activeThreads.remove(jobThread);
        
                    // Create new thread:
                    newJobThread = new JobThread(this, name + "*");
                    newJobThread.start();
                    // A replacement is added for each disposed thread, so the number of pool
                    // threads stays equal to size.
                    idleThreads.enqueue(newJobThread);
                }
            }
        }
    }

    /**
     * An internal API whereby a JobHandler can contact a ThreadPool
     * to attach some job to a JobThread.
     * Starts a new job by letting the alloctated thread get the the job.
     * <p>
     * @param job the job to execute.
     */
    synchronized void runJob(Job job)
    {
        // This requires a preceding true return from ensureThreadAvailable, since that call sets
        // nextToExecute.
        nextToExecute.runJob(job);
        nextToExecute = null;
    }

    /**
     * Called whenever a JobThread has finished running a job.
     * Signals job completion by the specified thread, and moves it from the active
     * threads to the idle threads if it was present.
     * <p>
     */
    synchronized void signalDone (JobThread jobThread)
    {
        // If the thread was in the list of active threads, put
        // it in the idle list:
        if (activeThreads.remove(jobThread))
        {
            // Only threads still tracked as active return to the idle queue. Disposed threads are
            // dropped here.
            idleThreads.enqueue(jobThread);
        }
    }

    /**
     * Gets number of idle threads.
     * Returns the number of idle threads at the time. This may not reflect the
     * actual number at the time, as the returned value might have been changed at the
     * pool by a job completion or arriving job activity.
     * <p>
     * @return the current number of idle threads.
     */
    synchronized int getNumIdle()
    {
        return idleThreads.getLength();
    }

    /**
     * Gets number of active threads.
     * Returns the number of active threads at the time. This may not reflect the
     * actual number at the time, as the returned value might have been changed at the
     * pool by a job completion or arriving job activity.
     * <p>
     * @return the current number of active threads.
     */
    synchronized int getNumActive()
    {
        return activeThreads.size();
    }

    /**
     * Exception handler that's called when a job thrown an exception
     * out of its JobThread.  The failure is passed on to the
     * JobHandler, and the dead thread is replaced in the pool.
     * Signals an uncaught exception in a job thread. A JobInternalFailure event
     * is sent to all registered JobListener's, and the failed thread is replaced
     * by a new idle thread.
     * <p>
     */
    public synchronized void uncaughtException (Thread t, Throwable e)
    {
        // Only JobThreads are created in this group, so the cast matches every thread the pool
        // starts.
        JobThread jobThread = (JobThread)t;

        // Retrieve the id of this JobThread (relates to the JobController
        // the Job belongs to):
        String id = jobThread.getJobId();
        // Signal job hander.
        if (id != null)
        {
            handler.jobInternalFailure(id, e);
        }
        else
        {
            System.err.println(
"ThreadPool: internal error: job thread with uncaught exception did not " +
"have a job id.");
        }

        // The thread has died, so delete it from the active thread
        // list and provide the pool with a disposable thread:
        if (! activeThreads.remove(jobThread))
        {
            System.err.println(
"ThreadPool: internal error: job thread with uncaught exception was not " +
"among active threads.");
        }

        // The thread is replaced even when it was not among the active threads. A "+" suffix marks
        // a crash replacement, while "*" marks an abort replacement.
        String name = jobThread.getName();
        JobThread newJobThread = new JobThread(this, name + "+");
        newJobThread.start();
        idleThreads.enqueue(newJobThread);
    }

    /**
     * Returns a string representation of the ThreadPool.
     * <p>
     * @return a string representation of this pool.
     */
    public synchronized String toString()
    {
        StringBuffer sb = new StringBuffer("ThreadPool:\n");

        // Re-entering the synchronized getters is allowed, because the caller already holds the
        // same monitor.
        sb.append("numIdle=" + getNumIdle() + "\n");
        sb.append("numActive=" + getNumActive());

        return sb.toString();
    }
}
