package com.valrirex.job;

/**
 * A JobHandler sends to JobListener's the following events:
 *
 * <ul>
 *   <li> A job was started from controller (jobWasStarted()).
 *   <li> A running job was halted (jobWasHalted()).
 *   <li> A previously halted job was resumed (jobWasResumed()).
 *   <li> A running job was aborted (jobWasAborted()).
 *   <li> A running job completed on its own (jobWasCompleted()).
 *   <li> An exception was thrown from a running job (jobInternalFailure()).
 * </ul>
 *
 */
public interface JobListener
{
    /**
     * Notifies listener that a job was started from its controller.
     */
    public void jobWasStarted(JobEvent e);

    /**
     * Notifies listener that a running job was halted from its
     * controller.
     */
    public void jobWasHalted(JobEvent e);

    /**
     * Notifies listener that a previously halted job was resumed
     * from its controller.
     */
    public void jobWasResumed(JobEvent e);

    /**
     * Notifies listener that a running job was aborted from its
     * controller.
     */
    public void jobWasAborted(JobEvent e);

    /**
     * Notifies listener that a running job completed on its own (i.e.
     * it didn't exit on an uncaught exception).
     */
    public void jobWasCompleted(JobEvent e);

    /**
     * Notifies listener of an uncaught exception thrown from a job.
     */
    public void jobInternalFailure(JobEvent e);
}
