package com.valrirex.job;

import java.util.EventObject;

/**************************************************************************
 * QueueEvent objects are used when informing about the state of a job queue.
 * This is by default done if any change occurs, but it may not reflect
 * the exact state of the queue due to thread contentions.
 * <p>
 * @see     JobQueue, JobController, JobHandler
 *
 */

public class QueueEvent extends EventObject {

  protected int     waiting;    // The number of jobs waiting.
  protected int     inProgress; // The number of jobs in progress.
  protected boolean blocked;    // The blocked state.

  /**
   * Constructs a new JobQueue event. The constructor does not check whether
   * the objects passed represent legal values.
   * <p>
   * @param source     the source of the event.
   * @param waiting    the number of waiting jobs at the time.
   * @param inProgress the number of jobs in progress.
   * @param blocked    the block state of the queue.
   */

  public QueueEvent(Object source, int waiting, int inProgress, boolean blocked) {
    super(source);
    this.waiting    = waiting;
    this.inProgress = inProgress;
    this.blocked    = blocked;
  }

  /**
   * Gives the number of elements waiting in the queue.
   * <p>
   * @return the number of waiting jobs.
   */
  
  public int getNumWaiting() { return waiting; }
  
  /**
   * Gives the number of elements in progress.
   * <p>
   * @return the number of jobs in progress.
   */
  
  public int getNumInProgress() { return inProgress; }
  
  /**
   * Answers the question whether the queue was blocked.
   * <p>
   * @return true if queue was blocked.
   */
  
  public boolean isBlocked() { return blocked; }

  /**
   * Returns a string representation of the QueueEvent.
   * <p>
   * @return a string representation of this event.
   */

  public String toString() {
    return "QueueEvent [waiting="+waiting+", inProgress="+inProgress+"]";
  }

} /* CLASS */
