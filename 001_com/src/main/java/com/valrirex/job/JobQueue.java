package com.valrirex.job;

import java.util.ArrayList;
import java.util.LinkedList;

/**************************************************************************
 * The class JobQueue represents a job queue. Jobs can be enqueued either
 * at the beginning or the end, and are dequeued from the beginning.
 * In general, this segment of the job package handles only the queue
 * management, and thread coordination is not done here.
 * <p>
 * @see     Job, JobController, JobHandler
 *
 */

final class JobQueue {

  private PriorityQueue owner; // The owning priority queue object.
  private int priority;  // The queue priority.
  private Object notifier; // Blocking object used to signal arrival.
  private LinkedList waiting; // The list of jobs waiting.
  private int inProgress; // The number of jobs in progress.
  private boolean blocked; // Invisible, not accessible for dequeue.
  private ArrayList listeners; // The registered listerners, if any.

  /**
   * Constructs a JobQueue for the PriorityQueue specification given,
   * with the giver notifier object.
   * <p>
   * @param owner    the PriorityQueue.
   * @param priority the queue priority.
   * @param notifier the object used for coordination.
   */

  JobQueue(PriorityQueue owner, int priority, Object notifier) {
    this.owner    = owner;
    this.priority = priority;
    this.notifier = notifier;
    waiting       = new LinkedList();
    inProgress    = 0;
    blocked       = false;
    listeners     = null;
  }



  /**
   * Returns the queue priority.
   * <p>
   * @return the queue's priority.
   */
  
  int getPriority() { return priority; }

  /**
   * Enqueues a new job in the queue, and signals availability
   * by signaling the blocking mechanism.
   * <p>
   * @param job the job to enqueue.
   */
  
  void enqueue(Job job) {
    if (waiting == null) return;
    synchronized(this) {
      waiting.add(job);
      fireQueueEvent();
    }
    synchronized(notifier) {
      notifier.notifyAll();
    }
  }

  /**
   * Pushes a new job at the front of the queue, and signals availability
   * by signaling the blocking mechanism.
   * <p>
   * @param job the job to push.
   */
  
  void push(Job job) {
    if (waiting == null) return;
    synchronized(this) {
      waiting.addFirst(job);
      fireQueueEvent();
    }
    synchronized(notifier) {
      notifier.notifyAll();
    }
  }


  /**
   * Dequeues a job, or returns null if none is waiting.
   * <p>
   * @return the first waiting job in the queue.
   */
  
  synchronized Job dequeue() {
    if (blocked)
      return null;
    if (waiting.size() > 0) {
      inProgress++;
      fireQueueEvent();
      return (Job) waiting.removeFirst();
    }
    return null;
  }
  
  /**
   * Block further dequeues from the waitiung queue, even though
   * more jobs may be added.
   * <p>
   */

  synchronized void block() {
    blocked = true;
    fireQueueEvent();
  }

  /**
   * Unblocks the waiting queue already blocking further dequeues.
   * <p>
   */

  synchronized void unblock() {
    blocked = false;
    fireQueueEvent();
  }

  /**
   * Clears the wointing queue blocking the queue for further
   * dequeues and enqueues. Removes the queue from the priority queue.
   * <p>
   */

  void terminate() {
    synchronized(this) {
      blocked = true;
      waiting.clear();
      inProgress = 0;
      fireQueueEvent();
      waiting = null;
      listeners = null;
    }
    owner.remove(this);
  }

  /**
   * Signals a job completion.
   * <p>
   */

  synchronized void signalDone() {
    inProgress--;
  }

  /**
   * Answers the question whether the queue is exhausted.
   * <p>
   * @return true if queue exhausted.
   */

  synchronized boolean isExhausted() {
    return waiting.size() == 0 && inProgress == 0;
  }
  
  /**
   * Returns the number of jobs waiting.
   * <p>
   * @return the number of waiting jobs.
   */

  synchronized int getNumWaiting() { return waiting.size(); }
  
  /**
   * Returns the number of jobs executing.
   * <p>
   * @return the number of jobs executing.
   */

  synchronized int getNumInProgress() { return inProgress; }
  
  /**
   * Adds a new QueueListener.
   * <p>
   * @param l the new listener.
   */
  
  synchronized void addQueueListener(QueueListener l) {
    if (l == null) throw new IllegalArgumentException("l=null");
    if (listeners == null) listeners = new ArrayList();
    listeners.add(l);
  }

  /**
   * Removes a queue listener.
   * <p>
   * @param l the listener to remove.
   */
  
  synchronized void removeQueueListener(QueueListener l) {
    if (listeners != null)
      listeners.remove(l);
  }

  //
  // Utilities.
  //
  
  private void fireQueueEvent() {
    if (listeners == null) return;
    QueueEvent e = new QueueEvent(this, waiting.size(), inProgress, blocked);
    QueueListener l = null;
    int size = listeners.size();
    for (int i = 0; i < size; i++) {
      l = (QueueListener) listeners.get(i);
      l.queueChanged(e);
    }
  }



  /**
   * Returns a string representation of the JobQueue.
   * <p>
   * @return a string representation of this element.
   */

  public synchronized String toString() {
    return "JobQueue [waiting="+waiting.size()+", inProgress="+inProgress+"]";
  }


} /* CLASS */
