package com.valrirex.job;

/**
 * A JobTread is assigned to a ThreadPool, and runs the jobs handed to
 * it one at a time.
 * A thread of the ThreadPool, executing one assigned job at a time.
 *
 */
class JobThread
extends Thread
{
    /** The ThreadPool this JobThread belongs to. */
    private ThreadPool owner;

    /**
     * Indicates whether the JobHandler is stopped, and thus we should
     * die ...
     */
    private boolean stopRequested;

    /** Reference to a job. */
    private Job job;

    /**
     * Attaches this JobThread to a ThreadPool and something to run.
     */
    JobThread(ThreadPool owner, String name)
    {
        // Call Thread's constructor:
        super(owner, name);

        // Below normal priority:
        setPriority(3);

        this.owner = owner;
        // A daemon, so a pool thread waiting for work does not keep the JVM from exiting.
        setDaemon(true);

        stopRequested = false;
        job = null;
    }

    /**
     * Gives a new job to this JobThread.
     */
    synchronized void runJob(Job job)
    {
        this.job = job;

        // Alert us (the JobThread) that we should start running:
        notifyAll();
    }

    /** 
     * Answers whether this JobThread is currently blocking on a call
     * of a job of the given JobController.
     */
    synchronized boolean isBlockingOn(String id)
    {
        // True only while a job is assigned, has this id and reports that it is blocking.
        return (job != null && 
                job.getId().equals(id) && 
                job.isBlocking());
    }

    /**
     * Gets the id of the JobController that's associated to this JobThread.
     */
    synchronized String getJobId()
    {
        if (job != null)
        {
            return job.getId();
        }
        return null;
    }

    /**
     * Externally requests that the thread dies.
     */
    synchronized void requestStop()
    {
        // Wakes the thread if it is idle; a running job is not interrupted here, and the loop ends
        // after the job returns.
        stopRequested = true;

        // Alert us (the JobThread) that we should abort the Job (if any):
        notifyAll();
    }

    /**
     * This is what is invoked from the JobThread's internal
     * thread.
     */
    public void run()
    {
        // Loop until stopRequested == true:
        while(! stopRequested)
        {
            // If there's no Job, wait:
            synchronized(this)
            {
                if (job == null)
                {
                    try
                    {
                        // wait() may return on an interrupt or spuriously, so the state is checked
                        // again below.
                        wait();
                    }
                    catch (InterruptedException ie)
                    {
                        // Ignore and loop again.
                    }
                }
            }

            // Something sent us out of wait, are we just in awakening
            // to kill ourselves?
            if (stopRequested  ||
                job == null)
            {
                // Without a job, loop back and wait again.
                continue;
            }
            else // Assume job != null && !stopRequested:
            {
                // Start running the Job.  Wrap the doFlowControl calls
                // within a try/catch block, ready to capture a
                // JobAbortedException:
                try
                {
                    // A JobAbortedException from either flow check or from run() skips the rest of
                    // the job without an error.
                    job.doFlowControl(); // Yielding point.

                    job.run();

                    job.doFlowControl(); // Suspension/abortion point.
                }
                catch(JobAbortedException jae)
                {
                    ; // Just eat it.
                }
                finally
                {
                    // Runs on every path out of the job; any exception other than
                    // JobAbortedException still propagates after this and ends this thread's
                    // run().
                    job.signalDone();
                }

                // Housekeeping:
                synchronized (this)
                {
                    // Cleared before owner.signalDone, so the thread already looks idle when the
                    // pool reuses it.
                    job = null;
                }

                // ThreadPool able to maintain this JobThread.
                owner.signalDone(this);
            }
        }
    }
}
