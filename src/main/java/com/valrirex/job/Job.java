package com.valrirex.job;

/**
 * Defines the interface for a job to be run by a {@link JobHandler}.
 *
 * The work of the job is defined by <code>{@link #run}</code>.  Optionally,
 * clients can insert calls to the {@link #doFlowControl} method to control
 * flow of the job.
 *
 */
public abstract class Job
{
    /**
     * Contains context information to be used during the run of the job, and may
     * be viewed and possibly modified by other jobs.
     *
     * @see #setContext
     */
    protected Object context;

    /** The JobController assigned to the job. */
    private JobController controller;

    /** Keeps track of when job is in blocking call. */
    private boolean blocking;

    /**
     * Constructor.
     */
    public Job()
    {
    }

    /**
     * Set a context Object.  The set context may be viewed and modified
     * (i.e. affect other jobs) as the job's <code>run()</code> method is executed.
     * If a new context is set, it will replace the current context and not part
     * of it.  The current context will be lost, unless spawned child jobs
     * share the context Object by including it (e.g. by reference) in
     * ther own context.
     * <br>
     * Upon spawning a child job, the context from the creating job
     * will be communicated, by reference, to the child job.
     * Therefore, several jobs that all are using the same context will easily
     * be able to communicate with each other, since they actually share
     * the context.
     */
    public final void setContext(Object context)
    {
        // Replaces the reference only, so jobs already spawned with the old context keep sharing
        // the old object.
        this.context = context;
    }

    /**
     * Initializes the Job.
     */
    final void init(JobController controller)
    {
        // Must run before any method that uses the controller, or those calls fail with a
        // NullPointerException.
        this.controller = controller;
        this.blocking = false;
    }

    /**
     * Gets the id of the job's controller.
     */
    final String getId()
    {
        return controller.getId();
    }

    /**
     * This method, which should be called by job implementors at
     * appropriate points during the job's run, allows the JobHandler to
     * abort, halt, and resume the job.
     *
     * However, to assure speedy responsiveness of the Job Handler, jobs
     * should yield processor time frequently, for instance within any
     * of a long running loops.
     *
     * Jobs that block without calling this method will not notice a
     * request to halt, and will not release the thread assigned to it
     * until the block is passed.
     * <br>
     * Thus, it is critical that a job not only call this method regularly,
     * preferably at yield points, but to place blocking calls between
     * calls to callingBlocking() and completedBlocking() on this class.
     */
    protected final void doFlowControl()
    {
        controller.doFlowControl();
    }

    /**
     * A job whose code is about to issue a call that might block indefinately
     * should call this method before the blocking call.
     * <br>
     * Jobs that call a blocking method become un-abortable until the
     * completedBlocking() method is called.  Therefore, it becomes important
     * for the called method to in turn, not block indefinately, neglecting
     * to set a timeout, because of the risk for threads becoming permanently
     * lost.
     */
    protected final void callingBlocking()
    {
        // Flow control runs first, so a pending halt or abort takes effect before the job is
        // marked as blocking.
        doFlowControl();
        blocking = true;
    }

    /**
     * A job whose code has just returned from a call that might have blocked
     * should call this method immediately after the blocking call.
     */
    protected final void completedBlocking()
    {
        // Flow control runs while the job is still marked as blocking, and the flag is cleared
        // only after it returns normally.
        doFlowControl();
        blocking = false;
    }

    /**
     * Enqueues a new job on the same queue as the Job itself.
     */
    protected final void spawn(Job job)
    {
        // A job that is aborted here never gets to enqueue the child.
        doFlowControl();
        // The child must have the controller before it is enqueued, because running it calls back
        // into that controller.
        job.init(controller);
        // The context is passed by reference and overwrites any context the child already had.
        job.setContext(context);
        controller.spawn(job);
    }

    /**
     * Performs the work of the job.
     */
    public abstract void run();

    /**
     * Visible to JobThread.
     */
    final void signalDone()
    {
        controller.signalDone();
    }

    /** Answers if job is blocking in a call (between callingBlocking() and
     * completedBlocking() calls).
     * Visible to JobThread.
     */
    final boolean isBlocking()
    {
        return blocking;
    }
}
