package com.valrirex.util;

import java.util.LinkedList;

/**
 * A synchronized first-in first-out queue. The "dequeue(long)" method
 * blocks until an entry is available OR a given timeout limit is reached.
 */
public final class Queue {

  private LinkedList list;

  public Queue() {
    list = new LinkedList();
  }

  /**
   * Enqueues an element last and notifies the waiting threads.
   *
   * @param value Object to enqueue.
   */
  public synchronized void enqueue(Object value) {
    list.addLast(value);
    // All waiters wake; each one re-checks the list under the lock.
    this.notifyAll();
  }

  /**
   * Dequeues the first element without blocking.
   *
   * @return the first element, or null if the queue is empty.
   */
  public synchronized Object dequeue() {
    return list.isEmpty() ? null : list.removeFirst();
  }

  /**
   * Dequeues the first element, blocking for at most "timeout" milliseconds.
   *
   * @param timeout Amount of time to wait for an element.
   * @return the first element, or null if none came in time.
   */
  public synchronized Object dequeue(long timeout) {
    // The deadline is fixed once, so wakeups that find the list still empty never extend the total
    // wait.
    long timeEnd = System.currentTimeMillis() + timeout;
    long left = timeout;
    try {
      // A timeout of zero or less never waits and behaves like dequeue().
      while (list.isEmpty() && left > 0) {
        this.wait(left);
        left = timeEnd - System.currentTimeMillis();
      }
    } catch (InterruptedException ie) {
      // The interrupt status is restored and the call returns null, as on timeout.
      Thread.currentThread().interrupt();
      return null;
    }
    // This still returns null if the deadline passed with the list empty.
    return dequeue();
  }

  /** Returns the number of elements in the queue. */
  public synchronized int getLength() { return list.size(); }
}
