package com.valrirex.job;

/**
 * An exception thrown by Job code when doFlowControl is called on a
 * queue whose flow state has been set to ABORT.  Jobs should allow
 * this oject to be thrown up the call hierarchy, not causing the job
 * to execute further.
 *
 */
class JobAbortedException extends RuntimeException
{
    /**
     * Unchecked, so it can pass out of run() without a throws clause.
     */
    public JobAbortedException()
    {
    }
}
