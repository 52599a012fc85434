package com.valrirex.web;

import com.valrirex.job.Job;

/**
 * A Job run by a {@link WebHandler} on its Web; its context is the
 * {@link WebContext} the handler installs it with.
 */
public abstract class WebJob extends Job
{
}
