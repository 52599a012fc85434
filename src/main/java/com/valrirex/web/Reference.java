package com.valrirex.web;

import com.valrirex.graph.GraphNode;
import com.valrirex.graph.MutableArc;

/**
 * A directed connection between Resources.
 *
 *
 * @see Resource
 * @see ReferenceTypes
 */
public final class Reference implements ReferenceTypes, MutableArc
{
	private Resource							origin;
	private Resource							terminus;
	//use lower two bits for type and the other bits for flags
	private byte								bits;

	/**
	 * The default mask for obtaining the type of this reference.
	 */
	static final byte							TYPE_MASK			= 0x0003;
	/**
	 * The default mask for obtaining the flags for this reference.
	 */
	static final byte							FLAG_MASK			= (byte)(~TYPE_MASK   & 0x00FF);

	Reference(Resource origin, Resource terminus, byte type)
	{
		this.origin		= origin;
		this.terminus	= terminus;
		// The type must fit in the low two bits (0..3); any higher bits would read as flags.
		bits			= type;
	}

	Reference(byte type)
	{
		this(null, null, type);
	}

	public Resource getOriginResource()
	{
		return origin;
	}

	public Resource getTerminusResource()
	{
		return terminus;
	}

	public byte getType()
	{
		return (byte)(bits & TYPE_MASK);
	}

	synchronized boolean hasFlags(byte flags)
	{
		// True only if every bit in flags is set, so hasFlags(0) is true. Flags that touch the
		// type bits never match.
		return ((byte)((byte)(bits & FLAG_MASK) & flags) == flags);
	}

	synchronized void setFlags(byte flags)
	{
		// Type bits in the argument are dropped, so the type cannot change.
		bits |= (byte)(flags & FLAG_MASK);
	}

	synchronized void clearFlags(byte flags)
	{
		// TYPE_MASK stays in the mask so the type survives. Example: bits 0x0D with
		// clearFlags(0x04) gives 0x09.
		bits &= (byte)(TYPE_MASK | ((byte)(~flags)));
	}

	// MutableArc Implementation
	public GraphNode getOrigin()
	{
		return origin;
	}

	public GraphNode getTerminus()
	{
		return terminus;
	}

	public byte getDirection()
	{
		// References always report direction 0, and setDirection is rejected.
		return 0;
	}

	public Object getAttribute(Object name)
	{
		return null;
	}

	public void setOrigin(GraphNode node)
	{
		this.origin = (Resource)node;
	}

	public void setTerminus(GraphNode node)
	{
		this.terminus = (Resource)node;
	}

	public void setDirection(byte direction)
	{
		throw new UnsupportedOperationException("setDirection not supported");
	}

	public void setAttribute(Object name, Object value)
	{
		throw new UnsupportedOperationException("getAttribute not supported");
	}

	public String toString()
	{
		return (origin + "-->" + terminus);
	}
}
