package com.valrirex.web;

//--------------------------------------------------------------------------------------------------

/**
 * A class for encapsulating a web resource's httpspecific meta data.
 */
public
class ResourceHttpMetaData
    implements Cloneable
{

    /** 
     * Response code indicating the http response was unknown.
     */
    public static final int HTTP_RESPONSE_UNKNOWN = -1; 
    //Cacheable values
    
    /** 
     * Cacheable constant indicating cacheability was unknown.
     */
    public static final byte CACHEABLE_UNKNOWN = 0;

    /** 
     * Cacheable constant indicating resource was not cacheable.
     */
    public static final byte CACHEABLE_NO = 1;

    /** 
     * Cacheable constant indicating resource was privately cacheable.
     */
    public static final byte CACHEABLE_PRIVATE = 2;

    /** 
     * Cacheable constant indicating resource was publically cacheable.
     */
    public static final byte CACHEABLE_YES = 3;

    /**
     * A textual translation of the cacheable content constants.
     */	
    private static final String[] CACHEABLE_NAMES =
    {
	"unknown", "no", "private", "yes"
    };

    //----------------------------------------------------------------------------------------------
    // data members

    /** 
     * The HTTP response code of last access
     */
    private short httpResponse;

    /** 
     * Indicates whether resource was cacheable.
     */
    private byte cacheable;

    //----------------------------------------------------------------------------------------------
    // construction
    /**
     * Construct a new <code>ResourceHttpMetaData</code> instance.
     */
    ResourceHttpMetaData()
    {
	// Both fields start at their unknown values; -1 lies within the short range, so the range
	// check passes.
	this(HTTP_RESPONSE_UNKNOWN, CACHEABLE_UNKNOWN);
    }

    /**
     * Construct a new <code>ResourceHttpMetaData</code> instance.
     *
     * @param httpResponse, the last received http response code
     * @param cacheable, indicates whether resource was cacheable	
     */
    ResourceHttpMetaData( int httpResponse, byte cacheable )
    {
	// The code is stored in a short, so values outside the short range are rejected here rather
	// than silently changed by the cast below; 70000, for example, would not survive the cast.
	if ( (httpResponse < Short.MIN_VALUE) || (httpResponse > Short.MAX_VALUE) )
	{
	    throw( new RuntimeException("httpResponse="+httpResponse+
					" not within expected range") );
	}
	// cacheable indexes CACHEABLE_NAMES in toString, so only 0 through CACHEABLE_YES (3) are
	// accepted.
	if ( (cacheable < 0) || (cacheable > CACHEABLE_YES) )
	{
	    throw( new IllegalArgumentException("cacheable="+cacheable) );
	}
	
	this.httpResponse = (short)httpResponse;
	this.cacheable = cacheable;
    }

    //----------------------------------------------------------------------------------------------
    // public interface

    public
    int getHttpResponseCode()
    {
	return(httpResponse);
    }

    public
    void setHttpResponseCode( int httpResponse )
    {
	// Same rule as the constructor: the value must fit in a short, or the cast would change it.
	if ( (httpResponse < Short.MIN_VALUE) || (httpResponse > Short.MAX_VALUE) )
	{
	    throw( new RuntimeException("httpResponse="+httpResponse+
					" not within expected range") );
	}
	
	this.httpResponse = (short)httpResponse;
    }

    public
    byte getCacheable()
    {
	return(cacheable);
    }

    void setCacheable( byte cacheable )
    {
	this.cacheable = cacheable;
    }

    //----------------------------------------------------------------------------------------------
    // public overidden interface

    public
    String toString()
    {
	// The name lookup relies on cacheable staying within 0..3, the range the constructor enforces.
	return("ResourceHttpMetaData [response="+httpResponse+
	       ", cacheable="+CACHEABLE_NAMES[cacheable]+"]");
    }  

    public
    Object clone()
    {
	Object o = null;
	try
	{
	    // The class implements Cloneable and both fields are primitives, so the field copy made
	    // here shares no state with the original.
	    o = super.clone();
	}
	catch( CloneNotSupportedException e )
	{
	    // Eat This exception
	}
	return(o);
    }

    public
    boolean equals( Object rhs )
    {
	if ( this == rhs ) return( true );
	if ( rhs == null ) return( false );
	if ( !(rhs instanceof ResourceHttpMetaData) ) return( false );
	ResourceHttpMetaData thatOne = (ResourceHttpMetaData)rhs;
	// Only the response code and cacheability take part in equality.
	if ( (httpResponse != thatOne.httpResponse) ||
	     (cacheable != thatOne.cacheable) )
	{
	    return( false );
	}
	return( true );
    }

    //----------------------------------------------------------------------------------------------

}  // end ResourceHttpMetaData class
