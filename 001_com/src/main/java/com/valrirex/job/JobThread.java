package com.valrirex.job;

/**************************************************************************
 * A thread of the ThreadPool, executing one assigned job at a time.
 *
 */

class JobThread extends Thread {

  private ThreadPool owner; // The owning thread pool.
  private boolean stopRequested; // Stop requested or not.
  private Job job; // The current job assigned.

  /**
   * Constructs a new JobThread.
   * <p>
   */

  JobThread(ThreadPool owner, String name) {
    super(owner, name);
    setPriority(Thread.NORM_PRIORITY-2);
    this.owner = owner;
    setDaemon(true);
    stopRequested = false;
    job = null;
  }

  synchronized void runJob(Job job) {
    this.job = job;
    notifyAll();
  }

  synchronized boolean isBlockingOn(String id) {
    return job != null && job.getId().equals(id) && job.isBlocking();
  }

  synchronized String getJobId() {
    if (job != null)
      return job.getId();
    return null;
  }
  
  synchronized void requestStop() {
    stopRequested = true;
    notifyAll();
  }

  public void run() {
    while (!stopRequested) {
      synchronized(this) {
        if (job == null) {
          try {
            wait();
          } catch (InterruptedException ame) { }
        }
      }
      if (stopRequested || job == null) continue;
      try {
        job.doFlowControl(); // Yielding point.
        job.run();
        job.doFlowControl(); // Suspension/abortion point.
      } catch (JobAbortedException jae) {
        ; // Just eat it.
      } finally {
        job.signalDone();
      }
      job = null;
      owner.signalDone(this);
    }
  }

} /* CLASS */
