package com.valrirex.job;

import java.util.EventObject;

/**
 * Event sent by a JobQueue whenever its state changes.
 * This is by default done if any change occurs, but it may not reflect
 * the exact state of the queue due to thread contentions.
 * <p>
 * @see     JobQueue, JobController, JobHandler
 *
 */
public class QueueEvent
extends EventObject
{
    /** Jobs waiting on the JobQueue. */
    protected int waiting;

    /** Jobs in progress (i.e. taken out of queue). */
    protected int inProgress;

    /** Queue In-/Out flow. */
    protected boolean blocked;

    /**
     * Constructs a QueueEvent.
     * Constructs a new JobQueue event. The constructor does not check whether
     * the objects passed represent legal values.
     * <p>
     * @param source     the source of the event.
     * @param waiting    the number of waiting jobs at the time.
     * @param inProgress the number of jobs in progress.
     * @param blocked    the block state of the queue.
     */
    public QueueEvent(Object source, int waiting, int inProgress, boolean blocked)
    {
        // EventObject rejects a null source with IllegalArgumentException, so every QueueEvent has
        // a source.
        super(source);
        // The counts are stored as given, with no range check. They are a snapshot taken when the
        // event was built and may already differ from the queue by the time a listener reads them.
        this.waiting = waiting;
        this.inProgress = inProgress;
        this.blocked = blocked;
    }

    /**
     * Returns the number of jobs waiting to execute.
     * <p>
     * @return the number of waiting jobs.
     */
    public int getNumWaiting()
    {
        return waiting;
    }

    /**
     * Returns the number of jobs in progress (i.e. currently executing).
     * <p>
     * @return the number of jobs in progress.
     */
    public int getNumInProgress()
    {
        return inProgress;
    }

    /**
     * Returns the current blocking state of the queue.  <code>true</code>
     * means the queue is blocked, <code>false</code> otherwise.
     * <p>
     * @return true if queue was blocked.
     */
    public boolean isBlocked()
    {
        // This is the block state when the event was built, not the queue's current state.
        return blocked;
    }

    /**
     * A default implementation of this method.
     * Returns a string representation of the QueueEvent.
     * <p>
     * @return a string representation of this event.
     */
    public String toString()
    {
        return "QueueEvent [waiting=" + waiting +
               ", inProgress=" + inProgress +
               "]";
    }
}
