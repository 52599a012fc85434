package com.valrirex.job;

import java.util.EventObject;

/**
 * A JobEvent is sent when JobHandler signals a job transition.
 *
 * @see     Job, JobQueue, JobHandler
 */
public class JobEvent
extends EventObject
{
    /** The id of the job. */
    private String id;

    /** Optional exception. */
    private Throwable t;

    /**
     * Constructs a JobEvent without an exception.
     * Constructs a new JobEvet. The constructor does not check whether
     * the arguments represent to legal values.
     * <p>
     * @param source the job event source.
     * @param id the id of job.
     */
    public JobEvent(Object source, String id)
    {
        // Delegates with a null exception, so getException() returns null for every event that is
        // not a failure.
        this(source, id, null);
    }

    /**
     * Constructs a JobEvent with an optional exception.
     * Constructs a new JobEvet. The constructor does not check whether
     * the arguments represent to legal values.
     * <p>
     * @param source the job event source.
     * @param id the id of job.
     * @param t the exception, if any.
     */
    public JobEvent(Object source, String id, Throwable t)
    {
        // EventObject rejects a null source with an IllegalArgumentException, so every event needs
        // a source.
        super(source);
        this.id = id;
        this.t = t;
    }

    /**
     * Gets the job id.
     * <p>
     * @return the id.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Gets the exception associated with this event type.
     * <p>
     * @return the exception.
     */
    public Throwable getException()
    {
        return t;
    }

    /**
     * Returns a string representation of the JobEvent.
     * <p>
     * @return a string representation of this event.
     */
    public String toString()
    {
        // The exception part is added only when one was given; for example, id "7" without one
        // gives "JobEvent [jobId=7]".
        return "JobEvent [jobId=" + id +
               (t != null ? ", exception=" + t: "") +
               "]";
    }
}
