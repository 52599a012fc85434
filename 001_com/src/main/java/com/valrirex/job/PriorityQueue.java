package com.valrirex.job;

import java.util.LinkedList;

/**************************************************************************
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

class PriorityQueue {

  private LinkedList queueList; // The priority queue of queue.
  private Object notifier;      // Object used on blocking.
  
  /**
   * Constructs a priority queue mechanism.
   * <p>
   */
  
  PriorityQueue() {
    queueList = new LinkedList();
    notifier  = new Object();
  }
  
  /**
   * Creates a new queue with the priority given. If the priority exists, a queue is
   * simply inserted with that priority.
   * <p>
   * @param priority the queue priority.
   */

  JobQueue createQueue(int priority) {
    JobQueue queue = new JobQueue(this, priority, notifier);
    synchronized(queueList) {
      int ix = 0;
      int size = queueList.size();
      for (; ix < size && priority <= ((JobQueue) queueList.get(ix)).getPriority(); ix++);
      queueList.add(ix, queue);
    }
    return queue;
  }
  
  /**
   * Dequeues one Job from this queue, after blocking from the specified timeout period
   * if nothing instantly is found. This method is supposed to be called by
   * JobHandler, and the timeout period used should be a watchdog allowing re-verification
   * of current stop condition within the JobHandler object.
   * <p>
   * @param timeout the number of milliseconds to block on.
   */

  Job dequeue(long timeout) {

    Job job = null;
    synchronized(queueList) {
      int i = 0;
      int size = queueList.size();
      for (; i < size && job == null; i++)
        job = ((JobQueue) queueList.get(i)).dequeue();
      if (job != null)
        return job;
    }
    
    synchronized(notifier) {
      if (job == null) {
        try {
          notifier.wait(timeout); // Blocks until released (or timeout).
        } catch (InterruptedException ame) { }
      }
    }
    
    synchronized(queueList) {
      int i = 0;
      int size = queueList.size();
      for (; i < size && job == null; i++)
        job = ((JobQueue) queueList.get(i)).dequeue();
    }
    
    return job;
  }
  
  /**
   * Removes one queue from the priority queue. Internally called on JobQueue.terminate().
   * <p>
   * @param queue the job queue to remove.
   */
  
  void remove(JobQueue queue) {
    synchronized(queueList) {
      queueList.remove(queue);
    }
  }

  /**
   * Returns a string representation of the PriorityQueue.
   * <p>
   * @return a string representation of this element.
   */

  public String toString() {
    synchronized(queueList) {
      StringBuffer sb = new StringBuffer("PriorityQueue:");
      for (int i = 0; i < queueList.size(); i++)
        sb.append("\n  "+queueList.get(i));
      return sb.toString();
    }
  }

} /* CLASS */
