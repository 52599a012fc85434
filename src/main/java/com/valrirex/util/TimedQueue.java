package com.valrirex.util;

import java.util.PriorityQueue;

/**
 *
 * A synchronized time priority queue implementation:
 * it pushes elements with respect to their expiration time.
 * If several elements expire before a certain time, they will
 * be popped off starting with the one that expires first and ending
 * with the one that expires most recently.
 *
 * However, the order of element insertion will be ignored,
 * e.g. if a element expires last and is inserted first,
 * it will be popped off last as well.
 *
 * The queue provides a "dequeue(long)" method that blocks
 * until an entry is available OR a given timeout limit is reached.
 *
 */

public final class TimedQueue {

  /** The priority queue that stores the elements of this Time queue. */
  protected PriorityQueue<TimedElement> queue;

  /** Creates a priority queue container. */
  public TimedQueue() {
    // Elements are ordered by TimedElement.compareTo, so the earliest expiry is at the head.
    queue = new PriorityQueue<TimedElement>();
  }

  /**
   * Enqueues a certain element with a given expiration time.
   * Will notify() all waiting threads.
   *
   * @param value Object to enqueue.
   * @param expiry Time the object expires.
   */
  public synchronized void enqueue(Object value, long expiry) {
    queue.add(new TimedElement(value,expiry));
    this.notifyAll();
  }

  /**
   * Enqueues a certain element with a given expiration time.
   * Will notify() only if requested (by setting the "notify" flag).
   * This is useful, if several objects are enqueued at once;
   * notifying thread at every insertion would result in decreased
   * performance and delayed response.
   *
   * @param value Object to enqueue.
   * @param expiry Time the object expires.
   * @param notify Will notify() all threads if true.
   */
  public synchronized void enqueue(Object value, long expiry, boolean notify) {
    // With notify false, waiting dequeuers only see the new element after a later notify or the
    // end of their current wait.
    queue.add(new TimedElement(value,expiry));
    if (notify) {
      this.notifyAll();
    }
  }


  /**
   * Notifies all threads that are currently waiting for an entry.
   */
  public synchronized void notifyAllThreads() {
    this.notifyAll();
  }

  /**
   * Dequeues an element, blocking for at most "timeout" milliseconds.
   * In other words, the method will always finish within "timeout" ms.
   *
   * @param timeout Amount of time to block (wait for an element to expire).
   */
  public synchronized TimedElement dequeue(long timeout)  {
    try {
      TimedElement e;
      long now;
      //Amount of time the method should take at most:
      long time0 = System.currentTimeMillis();
      boolean timedOut;
      // The guard avoids wait(0), which would block with no time limit.
      if (queue.isEmpty() && timeout > 0) {
         this.wait(timeout);
      }
      // The first wait can end early through clear or notifyAllThreads, leaving the queue empty.
      if (queue.isEmpty()) {
        return null;
      }
      // The deadline counts from entry, so the first wait uses up part of the timeout.
      long timeEnd = time0 + timeout;
      e = queue.peek();
      now = System.currentTimeMillis();
      //timedOut denotes whether timeout has been reached:
      timedOut = (now >= timeEnd);
      // Each pass waits until the head expires or the deadline comes, whichever is sooner.
      // Example: timeout 100 and the head expiring in 30 gives a wait of 30. Both wait arguments
      // are positive here, so wait(0) never occurs.
      while (!timedOut && e.expireTime > now) {
        if (timeEnd > e.getExpireTime()) {
          this.wait(e.expireTime - now);
        } else {
          this.wait(timeEnd - now);
        }
        // The queue can be emptied meanwhile by clear or another dequeuer.
        if (queue.size() < 1) { // Timed out
          e = null;
          now = -1;
          timedOut = true;
        } else {
          // Find next element and check for timeouts again:
          e = queue.peek();
          now = System.currentTimeMillis();
          timedOut = (now >= timeEnd);
        }
      }
      // Only an expired head is removed. If the deadline comes first, this returns null even when
      // the queue is not empty.
      if (e != null && e.expireTime <= now) {
        e = queue.poll();
      } else {
        e = null;
      }
      return e;
   } catch (InterruptedException ie) {
     Thread.currentThread().interrupt();
     return null;
   }
  }

  /** Clears all entries and notifies the waiting threads. */
  public synchronized void clear() {
    queue.clear();
    this.notifyAll();
  }

  /** Returns the length of the priority queue. */
  public synchronized int getLength() { return queue.size(); }

  /**
   * Peeks at the first element in the queue.
   * In other words, returns "the most suitable candidate" for the last
   * dequeue operation.
   *
   * @return First element of queue.
   */
  public synchronized TimedElement peek() { return queue.peek(); }

  /**
   * Container class for objects managed by the TimedQueue.
   *
   */
  public static class TimedElement implements Comparable {
    /** the element managed by the queue. */
    private Object value;

    /** Expiration time of the element managed by the queue. */
    private long expireTime;

    /** Creates an container for an element and its
     * expiration time.
     *
     * @param value the element
     * @param time Expiration time of the element.
     */
    public TimedElement(Object value, long time) {
      this.value = value;
      this.expireTime = time;
    }

    /**
     * Returns the stored element.
     */
    public Object getValue() {
      return value;
    }

    /** Returns expiration time of element. */
    public long getExpireTime() { return expireTime; }

    /**
     * Compares the expiration time of this element with that of the
     * element passed as parameter.
     *
     * @param o Object to compare to: must be TimedElement,
     * 	otherwise a ClassCastException is thrown.
     * @return 1 if this element expires later than o, -1 if it expires
     *  earlier, 0 if both expire at the same time.
     */
    public int compareTo(Object o) {
      //long overflow??
      long diff = this.expireTime - ((TimedElement) o).expireTime;
      // diff>>63 is -1 for a negative diff, and -diff>>>63 is 1 for a positive one. Example: 5
      // gives 1, -5 gives -1, 0 gives 0.
      return (int) ((-diff >>> 63) | (diff >> 63));
    }
  }
}
