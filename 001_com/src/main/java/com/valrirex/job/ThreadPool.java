package com.valrirex.job;

import com.valrirex.util.Queue;

import java.util.HashSet;

/**************************************************************************
 * The ThreadPool class is the central thread pool containing threads
 * used for job execution.
 *
 */

class ThreadPool extends ThreadGroup {

  private JobHandler    handler;       // The job handler.
  private int    size;                 // The number of Threads.
  private Queue  idleThreads;          // The idle threads.
  private HashSet activeThreads;       // The active threads.
  private JobThread nextToExecute;     // Store of one idle thread used temporary storeage at next job start.


  /**
   * Constructs a new ThreadPool object with the spec given. The constructor
   * creates and starts the execution threads. Initially, all threads are
   * idle, and no threads are active.
   * <p>
   */

  ThreadPool(JobHandler handler, int size, String name) {
    super(name);
    setMaxPriority(Thread.NORM_PRIORITY-2);
    this.handler  = handler;
    this.size     = size;
    setDaemon(true);
    idleThreads   = new Queue();
    JobThread thread = null;
    for (int i = 0; i < size; i++) {
      thread = new JobThread(this, "JobThread-"+i);
      thread.start();
      idleThreads.enqueue(thread);
    }
    activeThreads = new HashSet();
    nextToExecute = null;
  }
  
  /**
   * Kills the pool by requesting every active and idle thread to stop.
   * <p>
   */
  
  synchronized void kill() {
    Object[] activeArr = activeThreads.toArray();
    for (int i = 0; i < activeArr.length; i++)
      ((JobThread) activeArr[i]).requestStop();
    JobThread jt = null;
    while ((jt = (JobThread) idleThreads.dequeue()) != null)
      jt.requestStop();
  }


  /**
   * Ensures that at least one thread in the pool is idle, given the specified timeout.
   * In order to avoid deadlock situations, the wating period should be a low one.
   * The dequeued job thread will be stored in the variable nextToExecute until the
   * next execution method runJob() is called.
   * <p>
   * @param waitPeriod milliseconds to wait, 
   */

  boolean ensureThreadAvailable(long waitPeriod) {
    nextToExecute = (JobThread) idleThreads.dequeue(waitPeriod);
    synchronized(this) {
      if (nextToExecute != null) {
        activeThreads.add(nextToExecute);
        return true;
      }
    }
    return false;
  }

  /**
   * Signals to the thread pool that the job with given id has been aborted.
   * Active threads blocking on that job are stopped and replaced by new idle threads.
   * <p>
   */

  synchronized void signalAborted(String id) {
    Object[] activeArr = activeThreads.toArray();
    JobThread jobThread = null;
    String name = null;
    JobThread newJobThread = null;
    for (int i = 0; i < activeArr.length; i++) {
      jobThread = (JobThread) activeArr[i];
      synchronized(jobThread) {
        if (jobThread.isBlockingOn(id)) {
          jobThread.requestStop();
          name = jobThread.getName();
          jobThread.setName(name+" disposed (aborted)");
          activeThreads.remove(jobThread);
          newJobThread = new JobThread(this, name+"*"); // Replace.
          newJobThread.start();
          idleThreads.enqueue(newJobThread);
        }
      }
    }
  }

  /**
   * Starts a new job by letting the alloctated thread get the the job.
   * <p>
   * @param job the job to execute.
   */

  synchronized void runJob(Job job) {
    nextToExecute.runJob(job);
    nextToExecute = null;
  }


  /**
   * Signals job completion by the specified thread, and moves it from the active
   * threads to the idle threads if it was present.
   * <p>
   */

  synchronized void signalDone(JobThread jobThread) {
    if (activeThreads.remove(jobThread))
      idleThreads.enqueue(jobThread);
  }


  /**
   * Returns the number of idle threads at the time. This may not reflect the
   * actual number at the time, as the returned value might have been changed at the
   * pool by a job completion or arriving job activity.
   * <p>
   * @return the current number of idle threads.
   */

  synchronized int getNumIdle() { return idleThreads.getLength(); }


  /**
   * Returns the number of active threads at the time. This may not reflect the
   * actual number at the time, as the returned value might have been changed at the
   * pool by a job completion or arriving job activity.
   * <p>
   * @return the current number of active threads.
   */

  synchronized int getNumActive() { return activeThreads.size(); }




  /**
   * Signals an uncaught exception in a job thread. A JobInternalFailure event
   * is sent to all registered JobListener's, and the failed thread is replaced
   * by a new idle thread.
   * <p>
   */

  public synchronized void uncaughtException(Thread t, Throwable e) {
    JobThread jobThread = (JobThread) t;
    String id = jobThread.getJobId();
    // Signal job hander.
    if (id != null) {
      handler.jobInternalFailure(id, e);
    }
    else
      System.err.println("ThreadPool: internal error: job thread with uncaught exception did not have a job id.");
    // Replace thread.
    if (!activeThreads.remove(jobThread))
      System.err.println("ThreadPool: internal error: job thread with uncaught exception was not among active threads.");
    String name = jobThread.getName();
    JobThread newJobThread = new JobThread(this, name+"+");
    newJobThread.start();
    idleThreads.enqueue(newJobThread);
  }

  /**
   * Returns a string representation of the ThreadPool.
   * <p>
   * @return a string representation of this pool.
   */

  public synchronized String toString() {
    StringBuffer sb = new StringBuffer("ThreadPool:\n");
    sb.append("numIdle="+getNumIdle()+"\n");
    sb.append("numActive="+getNumActive());
    return sb.toString();
  }

} /* CLASS */
