package com.valrirex.web;

import com.valrirex.util.ObjectPool;

/**
 * The context shared by the jobs a WebHandler installs: the Web, the resource
 * flag allocated to the job, the pool of shared strings and the job's configuration.
 */
public class WebContext
{
	private Web			web;
	/**
	 * The resource flag allocated by WebHandler.install. It is released when the job completes or
	 * aborts.
	 */
	private byte		flag;
	private ObjectPool	objectPool;
	private Object		jobConfig;

	WebContext(Web web, byte flag, ObjectPool objectPool, Object jobConfig)
	{
		this.web		= web;
		this.flag		= flag;
		this.objectPool	= objectPool;
		this.jobConfig	= jobConfig;
	}

	public Web getWeb()
	{
		return web;
	}

	public byte getFlag()
	{
		return flag;
	}

	public ObjectPool getObjectPool()
	{
		return objectPool;
	}

	public Object getJobConfig()
	{
		return jobConfig;
	}
}
