package com.valrirex.job;

/**************************************************************************
 * Objects of the class JobController are used to control the execution of
 * an associated job. The contoller provides methods for starting, halting,
 * resuming and abortting a job.
 * <p>
 * Jobs are really runnable objects that can make use of a queue mechanism
 * provided by the class JobQueue.
 * <p>
 * JobController's are created by a JobHandler upon installation of a Job
 * instance. Clients can retrieve the controller through the Job.init() method,
 * or thruogh the JobHandler.install() method.
 * <p>
 * A job being executed can spawn new jobs, and any spawned job will be executed
 * in the same queue as the spawning job.
 * <p>
 * @see     Job, JobQueue, JobHandler
 *
 */

public final class JobController {

  /** JobController state NOT_STARTED. */
  public static final byte NOT_STARTED = 0;

  /** JobController state STARTED. */
  public static final byte STARTED = 1;

  /** JobController state ABORTED. */
  public static final byte ABORTED = 2;

  /** JobController state COMPLETED. */
  public static final byte COMPLETED = 3;

  //
  // Constants to specify abort and halt actions.
  //
  private final static byte ABORT = 0;
  private final static byte HALT  = 1;
  private final static byte RUN   = 2;
  
  private JobHandler handler; // The job handler responsible for the job.
  private JobQueue   queue;   // The job queue used for the job.
  private Job        initialJob; // The initial job.
  private String     id;      // The job id/name.

  private byte flowState;     // Runnint, halted, or aborted.
  private Object halter;      // Used for blocking when halted.
  private Object join;        // Used when joining with other threads.

  //
  // The "official" state of the job.
  //
  private byte state;         // Job state; started, aborted or completed.


  /**
   * Constructs a new JobController. The constructor should only be called
   * from JobHandler, as JobHandler is in charge of creating the queue and
   * ensuring that queue and contoller have compatible references.
   * The new job is always simply enqueued, and will only be executed when
   * thwe start() method is called.
   * <p>
   * @param handler    the responsible job handler.
   * @param queue      the associated job queue.
   * @param initialJob the job being controlled.
   * @param id         the job id/name.
   */

  JobController(JobHandler handler, JobQueue queue, Job initialJob, String id) {
    this.handler    = handler;
    this.queue      = queue;
    this.initialJob = initialJob;
    this.id         = id;
    halter          = new Object();
    join            = new Object();
    flowState       = HALT;
    queue.block(); // Postpone execution until start is called.
    state = NOT_STARTED; // Job is not started.
  }


  /**
   * Provides the id of the controlled job.
   * <p>
   * @return id of controlled job.
   */

  public String getId() { return id; }

  
  /**
   * Provides the state of the job, NOT_STARTED, STARTED, ABORTED, or COMPLETED.
   * <p>
   * @return job state.
   */

  public byte getState() {
    return state;
  }
  
  /**
   * Will block until the job is aborted or completed.
   * <p>
   * @exception InterruptedException when the thread calling must be interrupted.
   */
  
  public void join() throws InterruptedException {
    Object joinLock = join;
    if (joinLock == null)  return; // Already cleaned up after abort or completion.
    synchronized(joinLock) {
      if (state == ABORTED || state == COMPLETED)  return;
      joinLock.wait();
    }
  }
  
  /**
   * Starts the job execution.
   * This method should only be called when start() or abort() have not been
   * invoked yet. It is not considered a fault to call halt() or resume() after
   * calling start().
   * <p>
   */
  
  public synchronized void start() {
    if (state == ABORTED || state == COMPLETED)
      throw new IllegalStateException("job aborted or completed");
    if (state == STARTED)  return;
    state = STARTED;
    queue.enqueue(initialJob);
    queue.unblock(); // Release job for execution.
    flowState = RUN;
    initialJob = null; // Gc the initial job object.
    handler.jobWasStarted(id);
  }

  /**
   * Halts job execution temporarily. If a job execution thread is in progress, and is
   * executing a job that is NOT periodically calling doFlowControl(), the method
   * returns immediately and the currently assigned job will end as normal. If no job
   * is running, the next job to execute (if ant) available will NOT start. When 
   * resume() is called, the next job available wiil tart.
   * <p>
   * This method MUST NOT be called before start() has been called.
   * <p>
   */

  public synchronized void halt() {
    if (state == ABORTED || state == COMPLETED)
      throw new IllegalStateException("job aborted or completed");
    if (state == NOT_STARTED)
      throw new IllegalStateException("job not started");
    if (flowState == HALT)  return;
    flowState = HALT;
    queue.block();
    handler.jobWasHalted(id);
  }

  /**
   * Resumes a halted job, waking up any job threads waiting in doFlowControl().
   * Calling it on a running job does nothing.
   * <p>
   * This method MUST NOT be called before start() has been called.
   * <p>
   */

  public synchronized void resume() {
    if (state == ABORTED || state == COMPLETED)
      throw new IllegalStateException("job aborted or completed");
    if (state == NOT_STARTED)
      throw new IllegalStateException("job not started");
    if (flowState == RUN)  return;
    flowState = RUN;
    queue.unblock();
    synchronized(halter) {
      halter.notifyAll(); // Wakeup any and all job threads waiting.
    }
    handler.jobWasResumed(id);
  }

  /**
   * Aborts the job execution. Job threads blocking on the job are replaced, and
   * running job threads will leave the job at their next call to doFlowControl()
   * through a JobAbortedException.
   * <p>
   * Further calls to abort() do nothing, as do calls on a completed job.
   * <p>
   */

  public synchronized void abort() {
    if (state == ABORTED || state == COMPLETED) return;
    handler.jobWasAborted(id);
    state = ABORTED;
    cleanUp();
  }

  /**
   * Adds a QueueListener to the controllers queue, for getting queue events.
   * <p>
   * @param l the QueueListener to add.
   */
  
  public void addQueueListener(QueueListener l) {
    if (state == ABORTED || state == COMPLETED)
      throw new IllegalStateException("job aborted or completed");
    queue.addQueueListener(l);
  }

  /**
   * Removes a QueueListener to the controllers queue.
   * <p>
   * @param l the QueueListener to remove.
   */
  
  public void removeQueueListener(QueueListener l) {
    if (state == ABORTED || state == COMPLETED) return;
    queue.removeQueueListener(l);
  }

  //
  // Private interface between Job and JobController classes.
  //

  /**
   * Signals job completion. To be called when the job execution is completed.
   * If the job was the last to complete, the hob handler is informed and the
   * job becomes COMPLETED. The JobController accepts a signalDone() even though
   * it has been aborted/completed before.
   * <p>
   */
  
  void signalDone() {
    if (state == ABORTED || state == COMPLETED) return;
    synchronized(queue) {
      queue.signalDone();
      if (queue.isExhausted()) {
        handler.jobWasCompleted(id);
        state = COMPLETED;
        cleanUp();
      }
    }
  }


  /**
   * Performs the flow control cooridination between controlled thread(s) and the parent.
   * Needs to be called periodically (perferably often) in order to allow management of the job
   * execution to be done. Blocks while the job is halted.
   * <p>
   * @exception JobAbortedException thrown in order for a thread to exit the job execution.
   */
  
  void doFlowControl() {
    
    Thread.yield();
    while (true) {
      switch (flowState) {
      case ABORT: throw new JobAbortedException();
      case HALT:
        synchronized(halter) {
          try {
            halter.wait();
          } catch (InterruptedException ame) { }
        }
        break;
      case RUN: default: return;
      }
    }
  }
  

  /**
   * Spawns a new job the associated job queue. 
   * <p>
   * @param job the task to spawn.
   */

  void spawn(Job job) {
    queue.enqueue(job);
  }


  //
  // Utilities.
  //
  
  private synchronized void cleanUp() {
    flowState = ABORT;
    queue.terminate();
    synchronized(halter) {
      halter.notifyAll();
    }
    synchronized(join) {
      join.notifyAll(); // Awake all joining.
    }
    handler = null;
    queue = null; 
    initialJob = null;
    halter = null;
    join = null;
  }
  
  /**
   * Returns a string representation of the JobController.
   * <p>
   * @return a string representation of this controller.
   */

  public String toString() {
    StringBuffer sb = new StringBuffer("JobController [id="+id+", job ");
    if (state == ABORTED) sb.append("aborted");
    else if (state == COMPLETED) sb.append("completed");
    else if (state == STARTED) sb.append("started, "+(flowState == RUN ? "running" : "halted"));
    else sb.append("not started");
    sb.append("]");
    return sb.toString();
  }

} /* CLASS */
