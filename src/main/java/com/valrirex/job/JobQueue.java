package com.valrirex.job;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A JobQueue is part of a PriorityQueue.  The PriorityQueue underlies
 * a JobHandler.
 *
 * The class JobQueue represents a job queue. Jobs can be enqueued either
 * at the beginning or the end, and are dequeued from the beginning.
 * In general, this segment of the job package handles only the queue
 * management, and thread coordination is not done here.
 * <p>
 * @see     Job, JobController, JobHandler
 *
 */
final class JobQueue
{
    /** The owner of this JobQueue. */
    private PriorityQueue owner;

    /** A priority order integer. */
    private int priority;

    /** Monitor that controls wait() and notifyAll() at enqueue(). */
    private Object notifier;

    /** A linear job queue. */
    private LinkedList waiting;

    /** Number of jobs in progress (i.e. being handled). */
    private int inProgress;

    /** Indicates if queue is halted or running. */
    private boolean blocked;

    /** A list of interested QueueListeners. */
    private ArrayList listeners;

    /**
     * Constructor.
     * Constructs a JobQueue for the PriorityQueue specification given,
     * with the giver notifier object.
     * <p>
     * @param owner    the PriorityQueue.
     * @param priority the queue priority.
     * @param notifier the object used for coordination.
     */
    JobQueue(PriorityQueue owner, int priority, Object notifier)
    {
        this.owner = owner;
        this.priority = priority;
        // The notifier is shared by all queues of one PriorityQueue; its dequeue waits on it for
        // any enqueue or push.
        this.notifier = notifier;
        waiting = new LinkedList();
        inProgress = 0;
        blocked = false;

        // Initially no listeners:
        listeners = null;
    }

    /**
     * Gets the priority level of this JobQueue.
     * <p>
     * @return the queue's priority.
     */
    int getPriority()
    {
        return priority;
    }

    /**
     * Enqueues a job onto this JobQueue.
     * Enqueues a new job in the queue, and signals availability
     * by signaling the blocking mechanism.
     * <p>
     * @param job the job to enqueue.
     */
    void enqueue(Job job)
    {
        synchronized (this)
        {
            // waiting is null only after terminate(), so a job handed to a terminated queue is
            // dropped without notice.
            if (waiting == null)
            {
                return;
            }

            waiting.add(job);

            // Listeners run while this queue's lock is held.
            fireQueueEvent();
        }

        // Now that this JobQueue has something on its queue, notify
        // PriorityQueue that we've added onto the queue:
        synchronized (notifier)
        {
            // Notified after this queue's lock is released, so a dispatcher waiting in
            // PriorityQueue.dequeue wakes and rescans without this thread holding both locks.
            notifier.notifyAll();
        }
    }

    /**
     * Pushes a job a-top of this JobQueue (i.e. enqueus it first).
     * Pushes a new job at the front of the queue, and signals availability
     * by signaling the blocking mechanism.
     * <p>
     * @param job the job to push.
     */
    void push(Job job)
    {
        synchronized (this)
        {
            // As in enqueue(), a terminated queue ignores the job.
            if (waiting == null)
            {
                return;
            }

            // Insert job first in queue:
            waiting.addFirst(job);

            fireQueueEvent();
        }

        // Notify all to waiting PriorityQueue:
        synchronized (notifier)
        {
            notifier.notifyAll();
        }
    }

    /**
     * Returns the first job in the JobQueue, unless jobs in this
     * JobQueue have been halted.
     * Dequeues a job, or returns null if none is waiting.
     * <p>
     * @return the first waiting job in the queue.
     */
    synchronized Job dequeue()
    {
        // A halted queue yields nothing, but its jobs stay waiting until unblock().
        if (blocked)
        {
            return null;
        }

        Job result = null;

        if (waiting.size() > 0)
        {
            // A job is counted in progress when it is taken; each taken job needs one
            // signalDone(), or isExhausted() stays false.
            inProgress++;

            result = (Job)waiting.removeFirst();

            fireQueueEvent();
        }
        return result;
    }

    /**
     * Blocks this JobQueue from having jobs dequeued.  JobController
     * will call this JobQueue's block() when its job is halted.
     */
    synchronized void block()
    {
        blocked = true;

        fireQueueEvent();
    }

    /**
     * Unblocks this JobQueue, allowing jobs to be dequeued.
     */
    synchronized void unblock()
    {
        blocked = false;

        fireQueueEvent();
    }

    /**
     * Removes JobQueue from its owner and clears the
     * JobQueue, canceling all the JobQueue's waiting jobs.
     */
    void terminate()
    {
        // blocked is set first so that a later dequeue() returns null before reaching the nulled
        // list. Listeners get a last event with 0 waiting, 0 in progress and blocked true.
        // owner.remove is called outside this lock, since PriorityQueue takes queueList before a
        // queue's lock.
        synchronized (this)
        {
            // Prohibit the waiting list from being touched
            // (it might be dequeued):
            blocked = true;

            // There is a waiting list, clear it:
            waiting.clear();

            // Reset inProgress:
            inProgress = 0;

            // Notify listeners:
            fireQueueEvent();

            // Mark the queue as terminated:
            waiting = null;

            // JobQueue no longer interested in listeners:
            listeners = null;
        }

        // Make sure owner never touches this queue again:
        owner.remove(this);
    }

    /**
     * Indicates that the currently dequeued Job is done.
     */
    synchronized void signalDone()
    {
        // Pairs with the increment in dequeue().
        inProgress--;
    }

    /**
     * Indicates if the queue is empty and no jobs are in progress.
     * <p>
     * @return true if queue exhausted.
     */
    synchronized boolean isExhausted()
    {
        // Also true for a halted queue that holds no jobs.
        return (waiting.size() == 0 &&
                inProgress == 0);
    }

    /**
     * Gets the number of jobs waiting in the queue.
     * <p>
     * @return the number of waiting jobs.
     */
    synchronized int getNumWaiting()
    {
        return waiting.size();
    }

    /**
     * Gets the number of jobs currently in progress.
     * <p>
     * @return the number of jobs executing.
     */
    synchronized int getNumInProgress()
    {
        return inProgress;
    }

    /**
     * Attaches a QueueListener.
     * <p>
     * @param l the new listener.
     */
    synchronized void addQueueListener(QueueListener l)
    {
        if (l == null)
        {
            throw new IllegalArgumentException("l=null");
        }

        if (listeners == null)
        {
            // Created on first use. Listeners are called in the order added, and one added twice
            // is called twice.
            listeners = new ArrayList();
        }
        listeners.add(l);
    }

    /**
     * Removes a QueueListener.
     * <p>
     * @param l the listener to remove.
     */
    synchronized void removeQueueListener(QueueListener l)
    {
        if (listeners != null)
        {
            // ArrayList.remove drops only the first equal entry.
            listeners.remove(l);
        }
    }

    //
    // Utilities.
    //

    /**
     * This method distributes QueueEvent's to QueueListeners.
     */
    private void fireQueueEvent()
    {
        // Every caller holds this queue's lock, so the counts in one event agree with each other.
        if (listeners == null)
        {
            return;
        }

        // For example, two waiting jobs, one in progress and not halted give the values 2, 1 and
        // false.
        QueueEvent e = new QueueEvent(this, waiting.size(), inProgress, blocked);
        QueueListener l = null;

        // A copy, as a listener may remove itself:
        Object[] copy = listeners.toArray();
        int size = copy.length;
        for (int i=0; i < size; i++)
        {
            l = (QueueListener)copy[i];

            l.queueChanged(e);
        }
    }

    /**
     * Basic implementation of this method.
     * Returns a string representation of the JobQueue.
     * <p>
     * @return a string representation of this element.
     */
    public synchronized String toString()
    {
        StringBuffer sb = new StringBuffer("JobQueue [");

        sb.append("waiting=" + waiting.size() +
                  ", inProgress=" + inProgress);
            
        sb.append("]");

        return sb.toString();
    }
}
