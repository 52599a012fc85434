package com.valrirex.job;

import java.util.LinkedList;

/**
 * A PriorityQueue is a prioritized set of JobQueues, that underlie a
 * JobHandler.
 *
 * PriorityQueue forms the queuing mechanism for the Job package, in that
 * Jobs can be enqueued in one of possible JobQueue's. Enqueued jobs will
 * execute by acquisition of an execution thread, after acquisition of one
 * thread of a thread pool by the JobHadler.
 * JobQueue's will be executed in order of the priority. The priority of a
 * Job is specified at installation through the JobHandler.
 * <p>
 * @see     Job, JobController, JobHandler
 *
 */
class PriorityQueue
{
    /** The set of prioritized JobQueues. */
    private LinkedList queueList;

    /** Monitor that blocks during dequeue(). */
    private Object notifier;

    /**
     * Constructor.
     * Constructs a priority queue mechanism.
     * <p>
     */
    PriorityQueue()
    {
        queueList = new LinkedList();
        // One monitor for all JobQueues created here; every enqueue or push notifies it.
        notifier = new Object();
    }

    /**
     * Creates a JobQueue and inserts it according to its priority
     * number into the queueList.
     * Creates a new queue with the priority given. If the priority exists, a queue is
     * simply inserted with that priority.
     * <p>
     * @param priority the queue priority.
     */
    JobQueue createQueue(int priority)
    {
        JobQueue queue = new JobQueue(this, priority, notifier);

        // Insert th new queue in the proper place in the queueList:
        synchronized (queueList)
        {
            int size = queueList.size();

            int ix = 0;
            for (;
                 ix < size;
                 ix++)
            {
                // A new queue goes before the first lower priority, so higher numbers come first
                // and equal ones keep insertion order. With priorities 5, 3, 3, a new 3 goes to
                // index 3 and a new 4 to index 1.
                if (priority > ((JobQueue)queueList.get(ix)).getPriority())
                {
                    break;
                }
            }

            // Insert item at proper position:
            queueList.add(ix, queue);
        }

        return queue;
    }

    /**
     * Dequeues a waiting Job.  If jobs are available on JobQueue's in
     * the queueList, returns the first avaialble.
     * <br>
     * Otherwise, it will wait <i>timeout</i> milliseconds or
     * until a Job enters the queueList.
     *
     * Must resync on queueList.
     * Dequeues one Job from this queue, after blocking from the specified timeout period
     * if nothing instantly is found. This method is supposed to be called by
     * JobHandler, and the timeout period used should be a watchdog allowing re-verification
     * of current stop condition within the JobHandler object.
     * <p>
     * @param timeout the number of milliseconds to block on.
     */
    Job dequeue(long timeout)
    {
        Job job = null;

        // First, try to dequeue first the first free job:
        synchronized (queueList)
        {
            // Scanned in list order, so the highest-priority unhalted queue with a waiting job
            // wins.
            int size = queueList.size();

            for(int i=0;
                i < size  &&  job == null;
                i++)
            {
                job = ((JobQueue)queueList.get(i)).dequeue();
            }

            if (job != null)
            {
                return job;
            }
        }

        // Didn't find any immediately available job, wait:
        synchronized (notifier)
        {
            if (job == null)
            {
                // Bounded by the timeout, so a notify that came just before this wait only delays
                // the rescan; a timeout of 0 waits until some queue notifies.
                try
                {
                    // Wait for any queue to notify new enqueue:
                    notifier.wait(timeout);
                }
                catch (InterruptedException ex)
                {
                }
            }
        }

        // Try once again to get something to do ...
        synchronized (queueList)
        {
            // Second and last scan; if it still finds nothing, null is returned and the caller
            // loops.
            int size = queueList.size();
            for (int i = 0;
                 i < size && job == null;
                 i++)
            {
                job = ((JobQueue)queueList.get(i)).dequeue();
            }
        }
        return job;
    }

    /**
     * Removes a specifed JobQueue.
     * Removes one queue from the priority queue. Internally called on JobQueue.terminate().
     * <p>
     * @param queue the job queue to remove.
     */
    void remove(JobQueue queue)
    {
        synchronized (queueList)
        {
            // JobQueue keeps Object.equals, so only this exact queue is removed.
            queueList.remove(queue);
        }
    }

    /**
     * Lists the JobQueues in priority order.
     * <p>
     * @return a string representation of this element.
     */
    public String toString()
    {
        synchronized (queueList)
        {
            StringBuffer sb = new StringBuffer("PriorityQueue:");
            for (int i=0; i < queueList.size(); i++)
            {
                // Each entry calls JobQueue.toString, which locks that queue while queueList is
                // held.
                sb.append("\n  " + queueList.get(i));
            }
            return sb.toString();
        }
    }
}
