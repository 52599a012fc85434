package com.valrirex.web;

//--------------------------------------------------------------------------------------------------

/**
 * A class for encapsulating a web resource's last error encountered.
 */
public
class ResourceError
{

    /** 
     * Used to indicate io error occurred.
     */
    public static final byte IO = 1;     

    /** 
     * Used to indicate web resource not found.
     */	
    public static final byte NOT_FOUND = 2;     

    //----------------------------------------------------------------------------------------------
    // data members

    private byte type;  // error type

    //----------------------------------------------------------------------------------------------
    // construction

    ResourceError( byte type )
    {
	// The byte is stored as given, unchecked, so any value, not only IO or NOT_FOUND, can end up
	// here.
	this.type = type;
    }

    //----------------------------------------------------------------------------------------------
    // public interface

    public
    byte getType()
    {
	// Compare the result against IO or NOT_FOUND.
	return(type);
    }

    public
    String toString()
    {
	// Prints the numeric code rather than the constant name, so NOT_FOUND shows as "ResourceError
	// [type=2]".
	return("ResourceError [type="+type+"]");
    }  

    //----------------------------------------------------------------------------------------------

}  // end ResourceError class
