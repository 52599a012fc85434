package com.valrirex.job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**************************************************************************
 * The JobHandler installs jobs and dispatches them, in order of queue
 * priority, to the threads of a thread pool.
 *
 */

public class JobHandler implements Runnable {

  //
  // Event types.
  //
  private final static int STARTED   = 0;
  private final static int HALTED    = 1;
  private final static int RESUMED   = 2;
  private final static int ABORTED   = 3;
  private final static int COMPLETED = 4;
  private final static int FAILURE   = 5;

  private int numThreads; // The number of threads to use for job execution.
  private long timeout;   // Timeout period for job allocation, protection against deadlocks.
  private int  nextId;    // The next job id.

  private Thread dispatcher; // The dispatcher thread.
  private PriorityQueue prioQueue;
  private ThreadPool threadPool;
  private boolean stopRequested;
  private List listeners; // The registered listerners, if any.


  /**
   * Contructs a new JobHandler. The thread pool is created when the
   * handler is started.
   * <p>
   * @param numThreads the number of threads to use for job execution.
   * @param timeout    the timeout period, protection against deadlocks.
   */
  
  public JobHandler(int numThreads, long timeout) {
    this.numThreads = numThreads;
    this.timeout    = timeout;
    nextId          = 0;
    prioQueue       = new PriorityQueue();
    stopRequested   = true;
    dispatcher      = null;
    listeners       = null;
  }


  /**
   * Starts the thread pool and dispatcher threads. Will throw an exception if
   * the handler has been started before.
   * <p>
   */
  
  public void startHandler() {
    if (dispatcher != null)
      throw new IllegalStateException("JobHandler already started");
    threadPool = new ThreadPool(this, numThreads, "ThreadPool");
    stopRequested = false;
    dispatcher = new Thread(this, "JobHandler-Dispatcher");
    dispatcher.setDaemon(false);
    dispatcher.start();
  }


  /**
   * Forcefully stops the thread pool and dispatcher threads. Clients
   * should use JobController.abort() instead.
   * <p>
   */
  
  public void kill() {
    stopRequested = true;
    if (threadPool != null)
      threadPool.kill();
  }

  /**
   * Installs a job on a new queue with the given priority. Returns the
   * JobController for the job.
   * <p>
   */

  public synchronized JobController install(Job job, int priority) {
    String id = ""+nextId;
    nextId++;
    JobQueue queue = prioQueue.createQueue(priority);
    JobController controller = new JobController(this, queue, job, id);
    job.init(controller);
    return controller;
  }


  /**
   * Adds a new JobListener.
   * <p>
   * @param l the new listener.
   */
  
  public void addJobListener(JobListener l) {
    if (l == null) throw new IllegalArgumentException("l=null");
    if (listeners == null)
      listeners = Collections.synchronizedList(new ArrayList());
    listeners.add(l);
  }

  
  /**
   * Removes a JobListener.
   * <p>
   * @param l the listener to remove.
   */
  
  public void removeJobListener(JobListener l) {
    if (listeners != null) listeners.remove(l);
  }
  
  
  //
  // Package calls.
  //
  void jobWasStarted(String id) {
    fireJobEvent(new JobEvent(this, id), STARTED);
  }
  
  void jobWasHalted(String id) {
    fireJobEvent(new JobEvent(this, id), HALTED);
  }
  
  void jobWasResumed(String id) {
    fireJobEvent(new JobEvent(this, id), RESUMED);
  }
  
  void jobWasAborted(String id) {
    threadPool.signalAborted(id);
    fireJobEvent(new JobEvent(this, id), ABORTED);
  }
  
  void jobWasCompleted(String id) {
    fireJobEvent(new JobEvent(this, id), COMPLETED);
  }
  
  void jobInternalFailure(String id, Throwable t) {
    fireJobEvent(new JobEvent(this, id, t), FAILURE);
  }
  

  //
  // Utilities.
  //
  
  private void fireJobEvent(JobEvent e, int type) {
    if (listeners == null) return;
    synchronized(listeners) {
      JobListener l = null;
      int size = listeners.size();
      for (int i = 0; i < size; i++) {
        l = (JobListener) listeners.get(i);
        switch (type) {
        case STARTED:   l.jobWasStarted(e);       break;
        case HALTED:    l.jobWasHalted(e);        break;
        case RESUMED:   l.jobWasResumed(e);       break;
        case ABORTED:   l.jobWasAborted(e);       break;
        case COMPLETED: l.jobWasCompleted(e);     break;
        case FAILURE:   l.jobInternalFailure(e);  break;
        }
      }
    }
  }


  public void run() {
    Job job = null;
    while (!stopRequested) {
      if (!threadPool.ensureThreadAvailable(timeout))
        continue; // Timeout or shutdown initiated.
      while (!stopRequested && job == null)
        job = prioQueue.dequeue(timeout);
      if (stopRequested) continue;
      threadPool.runJob(job);
      job = null;
    }
    dispatcher = null;
  }

} /* CLASS */
