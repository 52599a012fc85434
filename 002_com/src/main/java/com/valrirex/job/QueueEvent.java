package com.valrirex.job;

import java.util.EventObject;

/**
 * Event sent by a JobQueue whenever its state changes.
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
     */
    public QueueEvent(Object source, int waiting, int inProgress, boolean blocked)
    {
        super(source);
        this.waiting = waiting;
        this.inProgress = inProgress;
        this.blocked = blocked;
    }

    /**
     * Returns the number of jobs waiting to execute.
     */
    public int getNumWaiting()
    {
        return waiting;
    }

    /**
     * Returns the number of jobs in progress (i.e. currently executing).
     */
    public int getNumInProgress()
    {
        return inProgress;
    }

    /**
     * Returns the current blocking state of the queue.  <code>true</code>
     * means the queue is blocked, <code>false</code> otherwise.
     */
    public boolean isBlocked()
    {
        return blocked;
    }

    /**
     * A default implementation of this method.
     */
    public String toString()
    {
        return "QueueEvent [waiting=" + waiting +
               ", inProgress=" + inProgress +
               "]";
    }
}
