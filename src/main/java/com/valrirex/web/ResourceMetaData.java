/*
 * Holds a web resource's content length, which is -1 until set, and bases copying and equality on
 * that single value.
 */
package com.valrirex.web;

//--------------------------------------------------------------------------------------------------

/**
 * A class for encapsulating a web resource's meta data.
 */
public
class ResourceMetaData
    implements Cloneable
{

    /** 
     * Content length indicating the length was unknown.
     */
    public static final int CONTENT_LENGTH_UNKNOWN = -1;

    private int contentLength = CONTENT_LENGTH_UNKNOWN;

    public
    int getContentLength()
    {
	return(contentLength);
    }

    /**
     * Package-private, so only classes in com.valrirex.web can set the length.
     */
    void setContentLength( int contentLength )
    {
	this.contentLength = contentLength;
    }

    public
    Object clone()
    {
	try
	{
	    return(super.clone());
	}
	catch( CloneNotSupportedException e )
	{
	    // Unreachable, since the class implements Cloneable.
	    return(null);
	}
    }

    public
    boolean equals( Object rhs )
    {
	return( (rhs instanceof ResourceMetaData) &&
		(contentLength == ((ResourceMetaData)rhs).contentLength) );
    }

    public
    int hashCode()
    {
	// Equal lengths give equal hashes, which matches equals.
	return(contentLength);
    }
}
