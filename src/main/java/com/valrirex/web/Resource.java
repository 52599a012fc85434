/*
 * Graph node for one URL: it stores the URL as text, an id derived from it by UrlUtil.stripUrl, a
 * mime type, and one byte packing a two-bit processing state with flag bits above it. Metadata and
 * error records live in the attribute map inherited from DefaultMutableGraphNode under fixed keys,
 * and the metadata getters hand out clones or new objects rather than the stored instance. The
 * package-level scan methods walk the inherited arcs list as References, keep those carrying all
 * given flags and running in the chosen direction, and count, index or fetch among them. An index
 * from one scan matches the others only while the arcs and their flags stay unchanged.
 */
package com.valrirex.web;

import com.valrirex.graph.DefaultMutableGraphNode;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wrapper for a URL representing a web based resource.
 */
public final class Resource extends DefaultMutableGraphNode
{
	public static final byte 						UNDEFINED			= 0x00;
	public static final byte 						PROCESSING			= 0x01;
	public static final byte 						PROCESSED			= 0x02;
	public static final byte 						ERROR				= 0x03;

	                                               	
	/**
	 * The low two bits hold the state; FLAG_MASK is the other six bits, 0xFC, so flag bits 0 and 1
	 * passed to setFlags are dropped.
	 */
	static final byte 								STATE_MASK			= 0x0003;
	static final byte 								FLAG_MASK			= (byte)(~STATE_MASK & 0x00FF);

	//for storing a resource's MetaData object
	public static final String						META				= "RESOURCE META DATA";
	//for storing a resource's HTTP MetaData object
	public static final String						HTTP_META			= "RESOURCE HTTP META DATA";
	//for storing a resources ResourceError info
	private static final String						ERROR_ATTR			= "RESOURCE ERROR";

	//selects references whose origin is this resource, yielding their terminus
	static final boolean							OUT					= true;
	//selects references whose terminus is this resource, yielding their origin
	static final boolean							IN					= false;

	private String									id;
	private String									urlStr;
	private String									mimeType;
	//use low two bits for state and the other bits for flags
	private byte									bits;

	public Resource(URL url)
	{
		// The URL is kept as text and rebuilt by getUrl, so each call there returns a new URL
		// object.
		this.urlStr  	= url.toString();
		this.id      	= UrlUtil.stripUrl(this.urlStr);
		this.mimeType 	= MimeTypes.getType(MimeTypes.UNKNOWN);
		this.bits    	= UNDEFINED;
		//here for documentation purposes, as above bits == 0
		setState(UNDEFINED);
	}

	public String getId()
	{
		return id;
	}

	public URL getUrl()
	{
		try
		{
			return new URL(urlStr);
		}
		catch (MalformedURLException mue)
		{
			//this should not happen
			System.err.println("Resource: internal error: " + urlStr + " not valid URL");
		}
		// never happens
		return null;
	}

	public synchronized String getMimeType()
	{
		return mimeType;
	}

	public synchronized void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public synchronized byte getState()
	{
		return (byte)(bits & STATE_MASK);
	}

	synchronized void setState(byte state)
	{
		// Clears the two state bits, then ORs in the new state's low two bits, leaving flags
		// untouched; e.g. bits 0x05 (flag 0x04, PROCESSING) set to ERROR become 0x07.
		bits = (byte)(((byte)(bits & ~STATE_MASK)) | ((byte)(state & STATE_MASK)));
	}

	synchronized boolean hasFlags(byte flags)
	{
		// True only when every requested flag bit is set; state bits are masked off first, and
		// passing 0 always returns true.
		return ((byte)((byte)(bits & FLAG_MASK) & flags) == flags);
	}

	synchronized void setFlags(byte flags)
	{
		bits |= (byte)(flags & FLAG_MASK);
	}

	synchronized void clearFlags(byte flags)
	{
		// The state bits are kept whatever flags holds, e.g. clearing 0x04 from 0x07 gives 0x07 &
		// 0xFB = 0x03.
		bits &= (byte)(STATE_MASK | ((byte)(~flags)));
	}

	public synchronized ResourceMetaData getMetaData()
	{
		ResourceMetaData meta = (ResourceMetaData)getAttribute(META);
		// Returns a clone rather than the stored object; with none stored, a newly constructed
		// ResourceMetaData is returned instead of null.
		return (meta == null) ? new ResourceMetaData() : (ResourceMetaData)meta.clone();
	}

	synchronized void setMetaData(ResourceMetaData metaData)
	{
		setAttribute(META, metaData);
	}

	public synchronized ResourceHttpMetaData getHttpMetaData()
	{
		ResourceHttpMetaData httpMeta = (ResourceHttpMetaData)getAttribute(HTTP_META);
		return (httpMeta == null) ? new ResourceHttpMetaData() : (ResourceHttpMetaData)httpMeta.clone();
	}

	synchronized void setHttpMetaData(ResourceHttpMetaData httpMetaData)
	{
		setAttribute(HTTP_META, httpMetaData);
	}

	public synchronized ResourceError getError()
	{
		// Unlike the metadata getters, this returns the stored object itself, or null when no
		// error was set.
		return (ResourceError)getAttribute(ERROR_ATTR);
	}

	synchronized void setError(ResourceError error)
	{
		setAttribute(ERROR_ATTR, error);
	}

	/**
	 * Overridden only to add synchronization on this resource around the inherited attribute
	 * access.
	 */
	public synchronized Object getAttribute(Object name)
	{
		return super.getAttribute(name);
	}

	public synchronized void setAttribute(Object name, Object value)
	{
		super.setAttribute(name, value);

	}

	public String toString()
	{
		return id;
	}

	/**
	 * Counts references carrying all of refFlags whose origin is this resource for OUT, or whose
	 * terminus is it for IN, compared by identity; a reference from this resource to itself counts
	 * in both directions.
	 */
	synchronized int getFlaggedCount(byte refFlags, boolean out)
	{
		if (arcs == null)
		{
			return 0;
		}

		Reference ref = null;

		int count = 0;
		for (int i = 0, size = arcs.size(); i < size; i++)
		{
			ref = (Reference)arcs.get(i);
			if (ref.hasFlags(refFlags) &&
				((out && ref.getOrigin() == this) ||
				 (!out && ref.getTerminus() == this)))
			{
				count++;
			}
		}

		return count;
	}

	synchronized int getIndexForFlaggedResource(Resource resource, byte refFlags, boolean out)
	{
		if (arcs == null)
		{
			return -1;
		}

		Reference ref = null;
		// flagIx advances only on matching references, so the result is a position among matches,
		// not an index into arcs; e.g. matches to A and B at arcs positions 1 and 3 give B the
		// value 1.
		int flagIx = 0;
		for (int i = 0, size = arcs.size(); i < size; i++)
		{
			ref = (Reference)arcs.get(i);
			if (ref.hasFlags(refFlags) && ((out && ref.getOrigin() == this) || (!out && ref.getTerminus() == this)))
			{
				if ((out ? ref.getTerminus() : ref.getOrigin()) == resource)
				{
					return flagIx;
				}
				flagIx++;
			}
		}
		return -1;
	}

	synchronized Reference getReferenceWithFlaggedIndex(int flagIx, byte refFlags, boolean out)
	{
		if (arcs == null)
		{
			return null;
		}

		Reference ref = null;
		int ix = 0;
		for (int i = 0, size = arcs.size(); i < size; i++)
		{
			ref = (Reference)arcs.get(i);
			if (ref.hasFlags(refFlags) && ((out && ref.getOrigin() == this) || (!out && ref.getTerminus() == this)))
			{
				// Inverse of getIndexForFlaggedResource under the same flags and direction: index
				// 1 in that example returns the reference to B, and an index past the last match
				// returns null.
				if (ix == flagIx)
				{
					return ref;
				}
				ix++;
			}
		}
		return null;
	}

	synchronized Resource getFirstResourceWithFlags(byte refFlags, boolean out)
	{
		if (arcs == null)
		{
			return null;
		}

		Reference ref = null;
		for (int i = 0, size = arcs.size(); i < size; i++)
		{
			ref = (Reference)arcs.get(i);
			if (ref.hasFlags(refFlags) && ((out && ref.getOrigin() == this) || (!out && ref.getTerminus() == this)))
			{
				// Gives the far end of the first match in arcs order: the terminus for OUT, the
				// origin for IN.
				return (out ? (Resource)ref.getTerminus() : (Resource)ref.getOrigin());
			}
		}
		return null;
	}
}
