package com.valrirex.web;

import java.util.HashSet;

/**
 * A basic WebConstraint implementation that only allows
 * references of type SELF, DOMAIN, SERVER, or REMOTE
 * if and only if the type is less or equal to the maxOrder
 * specified, and only for the protocols that are specified
 * when constructed.
 */
public class PlainWebConstraint implements WebConstraint, OrderTypes
{
	private static final String[] DEFAULT_PROTOCOLS = {"http", "file"};

	private byte maxOrder;
	private HashSet protocolSet;

	public PlainWebConstraint(byte maxOrder)
	{
		this(maxOrder, null);
	}

	public PlainWebConstraint(byte maxOrder, String[] allowedProtocols)
	{
		// maxOrder must lie in SELF..REMOTE, or an IllegalArgumentException is thrown.
		if(maxOrder < SELF || maxOrder > REMOTE)
		{
			throw new IllegalArgumentException("maxOrder=" + maxOrder + ": out of range");
		}
		this.maxOrder = maxOrder;
		if(allowedProtocols == null)
		{
			// A null list allows only http and file.
			allowedProtocols = DEFAULT_PROTOCOLS;
		}
		this.protocolSet = new HashSet();
		for(int i = 0; i < allowedProtocols.length; i++)
		{
			protocolSet.add(allowedProtocols[i]);
		}
	}

	public synchronized boolean allow(Reference reference)
	{
		byte order = UrlUtil.determineOrder(
			reference.getOriginResource().getUrl(),
			reference.getTerminusResource().getUrl());
		// A higher order means a more distant reference. This test does not consult the protocol
		// set; allowProtocol checks protocols separately.
		return order <= maxOrder;
	}

	public synchronized boolean allowProtocol(String protocol)
	{
		// The match is exact and case-sensitive.
		return protocolSet.contains(protocol);
	}
}
