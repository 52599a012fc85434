package com.valrirex.job;

import java.util.EventObject;

/**
 * A JobEvent is sent when JobHandler signals a job transition.
 *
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
     */
    public JobEvent(Object source, String id)
    {
        this(source, id, null);
    }

    /**
     * Constructs a JobEvent with an optional exception.
     */
    public JobEvent(Object source, String id, Throwable t)
    {
        super(source);
        this.id = id;
        this.t = t;
    }

    /**
     * Gets the job id.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Gets the exception associated with this event type.
     */
    public Throwable getException()
    {
        return t;
    }

    public String toString()
    {
        return "JobEvent [jobId=" + id +
               (t != null ? ", exception=" + t: "") +
               "]";
    }
}
