package com.valrirex.job;

/**************************************************************************
 * Handles the control and monitoring of one job.
 *
 * Objects of the class JobController are used to control the execution of
 * an associated job. The contoller provides methods for starting, halting,
 * resuming and abortting a job.
 * <p>
 * Jobs are really runnable objects that can make use of a queue mechanism
 * provided by the class JobQueue.
 * <p>
 * JobController's are created by a JobHandler upon installation of a Job
 * instance. Clients can retrieve the controller through the Job.init() method,
 * or thruogh the JobHandler.install() method.
 * <p>
 * A job being executed can spawn new jobs, and any spawned job will be executed
 * in the same queue as the spawning job.
 * <p>
 * @see     Job, JobQueue, JobHandler
 *
 */
public final class JobController
{
    /**
     * The job has been created but is not started.
     */
    public static final byte NOT_STARTED = 0;

    /**
     * The job has started.
     */
    public static final byte STARTED = 1;

    /**
     * The job has been aborted.
     */
    public static final byte ABORTED = 2;

    /**
     * The job has been completed.
     */
    public static final byte COMPLETED = 3;

    /**
     * Allowable flow states.  On ABORT, doFlowControl() throws a
     * JobAbortedException; on HALT, it waits until the flow state
     * changes.
     */
    private static final byte ABORT = 0;
    private static final byte HALT  = 1;
    private static final byte RUN   = 2;

    /** Reference to the controller's owner JobHandler. */
    private JobHandler handler;

    /** Reference to the controller's job queue. */
    private JobQueue queue;

    /** Placeholds the initial job created by controller's creation. */
    private Job initialJob;

    /** Id assigned to the controlled job, unique within the job's JobHandler. */
    private String id;

    /**
     * Flow control state, controlled by the JobHandler object.
     * @see #halt, #resume, #abort, #doFlowControl
     */
    private byte flowState;

    /**
     * A private monitor controlling the halting and resuming of the
     * controlled job.
     */
    private Object halter;

    /**
     * A monitor controling the run-to-completion of the controlled job.
     */
    private Object join;

    /**
     * Indicates the current state of the controlled job.
     * @see #NOT_STARTED, STARTED, ABORTED, COMPLETED
     */
    private byte state;

    /**
     * Constructor.
     * Constructs a new JobController. The constructor should only be called
     * from JobHandler, as JobHandler is in charge of creating the queue and
     * ensuring that queue and contoller have compatible references.
     * The new job is always simply enqueued, and will only be executed when
     * thwe start() method is called.
     * <p>
     * @param handler    the responsible job handler.
     * @param queue      the associated job queue.
     * @param initialJob the job being controlled.
     * @param id         the job id/name.
     */
    JobController(JobHandler handler, JobQueue queue, Job initialJob, String id)
    {
        this.handler = handler;
        this.queue = queue;
        this.initialJob = initialJob;
        this.id = id;
        this.halter = new Object();
        this.join = new Object();
        // HALT and a blocked queue keep the job from running, and doFlowControl waiting, until
        // start().
        flowState = HALT;
        // Postpone execution until start is called.
        queue.block();
        // Job is not started.
        state = NOT_STARTED;
    }

    /**
     * Gets the id of this JobController, whose uniqueness is also
     * guaranteed with respect to the same job handler.
     * <p>
     * @return id of controlled job.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Gets the state of the controller.
     * <p>
     * @return job state.
     * @see #NOT_STARTED
     * @see #STARTED
     * @see #ABORTED
     * @see #COMPLETED
     */
    public byte getState()
    {
        return state;
    }

    /**
     * Blocks until the job has completed or aborted.
     * <p>
     * @exception InterruptedException when the thread calling must be interrupted.
     */
    public void join()
    throws InterruptedException
    {
        // The monitor is released on clean-up, once the job has ended:
        Object monitor = join;
        // Read into a local so the wait below uses the same object even after cleanUp nulls the
        // field; after the end this returns at once.
        if (monitor == null)
            return;

        synchronized (monitor)
        {
            // Wait again on a wake-up before the job has ended:
            while (true)
            {
                // abort() and signalDone() set the final state before cleanUp notifies, so a woken
                // waiter sees it here.
                if (state == ABORTED ||
                    state == COMPLETED)
                    return;

                // Woken by cleanUp; any other wake-up loops back to the check.
                monitor.wait();
            }
        }
    }

    /**
     * Starts the controlled job.  The job may (immediately) be preempted
     * by a call to halt(), or by JobHandler.
     * This method should only be called when start() or abort() have not been
     * invoked yet. It is not considered a fault to call halt() or resume() after
     * calling start().
     * <p>
     */
    synchronized public void start()
    {
        // Make sure state is not ABORTED or COMPLETED:
        if (state == ABORTED ||
            state == COMPLETED)
        {
            throw new IllegalStateException("job aborted or completed");
        }
        else if (state == STARTED)
        {
            // A second start() does nothing.
            return;
        }

        // State and flow are set before the queue opens, so the job's first doFlowControl sees
        // RUN.
        state = STARTED;

        // Set the flow control state, allowing the job to run:
        flowState = RUN;

        // Everything checks out, start the job:
        queue.enqueue(initialJob);
        // The queue was blocked in the constructor.
        queue.unblock();

        // Mark initial job as consumed:
        initialJob = null;

        // Notify record-keeper:
        handler.jobWasStarted(id);
    }

    /**
     * Halts execution of the controlled job.  The job may continue
     * executing until the next time the job calls JobHandler's
     * <code>doFlowControl()</code>.
     * Halts job execution temporarily. If a job execution thread is in progress, and is
     * executing a job that is NOT periodically calling doFlowControl(), the method
     * returns immediately and the currently assigned job will end as normal. If no job
     * is running, the next job to execute (if ant) available will NOT start. When
     * resume() is called, the next job available wiil tart.
     * <p>
     * This method MUST NOT be called before start() has been called.
     * <p>
     */
    synchronized public void halt()
    {
        // Make sure state is not ABORTED or COMPLETED:
        if (state == ABORTED ||
            state == COMPLETED)
        {
            throw new IllegalStateException("job aborted or completed");
        }
        else if (state == NOT_STARTED)
        {
            throw new IllegalStateException("job not started");
        }
        else if (flowState == HALT)
        {
            // A repeated halt() does nothing and does not notify the handler again.
            return;
        }

        flowState = HALT;

        // Blocking stops the next job from being taken; a running job stops only at its next
        // doFlowControl().
        queue.block();

        // Notify record-keeper:
        handler.jobWasHalted(id);
    }

    /**
     * Resumes execution of the controlled job.  The job's calls to
     * <code>doFlowControl()</code> will no longer block.
     * Calling it on a running job does nothing.
     * <p>
     * This method MUST NOT be called before start() has been called.
     * <p>
     */
    synchronized public void resume()
    {
        // Make sure state is not ABORTED or COMPLETED:
        if (state == ABORTED ||
            state == COMPLETED)
        {
            throw new IllegalStateException("job aborted or completed");
        }
        else if (state == NOT_STARTED)
        {
            throw new IllegalStateException("job not started");
        }
        else if (flowState == RUN)
        {
            return;
        }

        // Set before the notify below, so woken threads see RUN on their re-check.
        flowState = RUN;

        queue.unblock();

        // Trigger all halters ....
        synchronized (halter)
        {
            // Done under halter after the write, so a thread that read HALT and is about to wait
            // cannot miss this wake-up.
            halter.notifyAll();
        }

        // Notify record-keeper:
        handler.jobWasResumed(id);
    }

    /**
     * Aborts the controlled job.  The job's calls to
     * <code>doFlowControl()</code> will now result in a JobAbortedException
     * being thrown.  It is imperative that this exception is caught and not
     * enclosed by a general Throwable!
     * Aborts the job execution. Job threads blocking on the job are replaced, and
     * running job threads will leave the job at their next call to doFlowControl()
     * through a JobAbortedException.
     * <p>
     * Further calls to abort() do nothing, as do calls on a completed job.
     * <p>
     */
    synchronized public void abort()
    {
        // Make sure state is not ABORTED or COMPLETED:
        if (state == ABORTED ||
            state == COMPLETED)
        {
            return;
        }

        // Notify record-keeper and aborters:
        handler.jobWasAborted(id);

        // Set after the handler is told and before cleanUp nulls the handler.
        state = ABORTED;

        // Ends the queue and wakes halted and joining threads.
        cleanUp();
    }

    /**
     * Passes on a request to install a queue listener.
     * <p>
     * @param l the QueueListener to add.
     */
    public void addQueueListener(QueueListener l)
    {
        if (state == ABORTED ||
            state == COMPLETED)
        {
            // The queue is gone once the job has ended.
            throw new IllegalStateException("job aborted or completed");
        }
        queue.addQueueListener(l);
    }

    /**
     * Passes on a request to remove a queue listener.
     * <p>
     * @param l the QueueListener to remove.
     */
    public void removeQueueListener(QueueListener l)
    {
        if (state == ABORTED ||
            state == COMPLETED)
        {
            // Removing after the end is ignored, as the queue is gone.
            return;
        }
        queue.removeQueueListener(l);
    }

    //
    // Private interface between Job and JobController classes.
    //

    /**
     * Called when the job has completed running.
     * If the job was the last to complete, the hob handler is informed and the
     * job becomes COMPLETED. The JobController accepts a signalDone() even though
     * it has been aborted/completed before.
     * <p>
     */
    synchronized void signalDone()
    {
        // Nothing to do once the job has ended:
        if (state == ABORTED ||
            state == COMPLETED)
        {
            // Job threads may still report after an abort; the queue is gone by then.
            return;
        }

        // If queue is exhausted, signal completion to JobHandler:
        synchronized (queue)
        {
            // Held across signalDone and isExhausted so no other holder of the queue lock runs
            // between them.
            queue.signalDone();

            if (queue.isExhausted())
            {
                // Notify record-keeper:
                handler.jobWasCompleted(id);

                // Only the call that finds the queue exhausted completes the job.
                state = COMPLETED;
            }
        }

        // Clean up JobController, out of the queue's lock, which the
        // dispatcher takes after the PriorityQueue's:
        if (state == COMPLETED)
            cleanUp();
    }

    /**
     * Checks flow control status.  If flow control was requested to
     * abort the job, the job must immediately abort.  If it was
     * requested that the job should halt, doFlowControl() issues an
     * indefinate wait, until the main thread issues a resume() on the
     * JobController of this job.
     * <p>
     * @exception JobAbortedException thrown in order for a thread to exit the job execution.
     */
    void doFlowControl()
    {
        // Give other threads a chance to run:
        Thread.yield();

        while (true)
        {
            switch (flowState)
            {
                case HALT:
                    // The monitor is released on clean-up, once the job has ended:
                    Object monitor = halter;
                    // Null only after cleanUp, so the job has ended and the thread must leave by
                    // exception.
                    if (monitor == null)
                        throw new JobAbortedException();

                    synchronized (monitor)
                    {
                        // An interrupt is swallowed and the loop re-checks, so only resume() or
                        // the job's end releases a halted thread.
                        try
                        {
                            // Unless resume() has run since flowState was read:
                            if (flowState == HALT)
                                monitor.wait();
                        }
                        catch (InterruptedException ex)
                        {
                        }
                    }
                    // Check the flow state again once woken up:
                    continue;

                // Set only by cleanUp, once the job has ended.
                case ABORT:
                    throw new JobAbortedException();

                case RUN: // Do nothing.
                    return;

                default: // Should never happen.
                    // Only ABORT, HALT and RUN are ever assigned.
                    return;
            }
        }
    }

    /**
     * Enqueues a new job on the same queue as the "controlled" job.
     * @param job The new job to be added to the current job's queue.
     */
    void spawn(Job job)
    {
        // Same queue as the controlled job, so halt() and abort() also govern spawned jobs.
        queue.enqueue(job);
    }

    //
    // Utilities.
    //

    /**
     * A "callback" that is to be called whenever the job handling has
     * ended (i.e. either as completed or aborted).
     */
    private synchronized void cleanUp()
    {
        // Set first so threads woken below leave through JobAbortedException instead of waiting
        // again; this applies on completion too.
        flowState = ABORT;

        // Terminate associated JobQueue and all its waiting jobs:
        queue.terminate();

        // Make sure no other threads are waiting:
        synchronized (halter)
        {
            halter.notifyAll();
        }
        synchronized (join)
        {
            join.notifyAll();
        }

        // Set all references to null, so that the user does not accidently
        // hold on to stale Controller objects:
        handler = null;
        // After this, methods test state or null before using these fields, as join() and
        // doFlowControl() do.
        queue = null;
        initialJob = null;
        halter = null;
        join = null;
    }

    /**
     * Returns a string representation of the JobController.
     * <p>
     * @return a string representation of this controller.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("JobController [id=" + id +
                                           ", job ");

        if (state == ABORTED)
        {
            sb.append("aborted");
        }
        else if (state == COMPLETED)
        {
            sb.append("completed");
        }
        else if (state == STARTED)
        {
            // A started job whose flow is not RUN shows as halted.
            sb.append("started, " +
                      (flowState == RUN ? "running" : "halted"));
        }
        else // state == NOT_STARTED
        {
            sb.append("not started");
        }
        sb.append("]");

        return sb.toString();
    }
}
