package com.valrirex.web;

import java.net.URL;

//--------------------------------------------------------------------------------------------------

/**
 * A package private holder conglomerate for a <code>URL</code> and its type in the
 * web directed graph.
 */
class
TypedUrl
{

    //----------------------------------------------------------------------------------------------
    // data members

    private URL url;
    private byte type;  // the type of arc

    //----------------------------------------------------------------------------------------------
    // construction

    TypedUrl( URL url, byte type )
    {
	this.url = url;
	this.type = type;
    }

    //----------------------------------------------------------------------------------------------
    // package private interface

    URL
    getUrl()
    {
	return(url);
    }

    byte
    getType()
    {
	return(type);
    }

    public
    String toString()
    {
	return("TypedUrl ["+url+", type="+type+"]");
    }  

    //----------------------------------------------------------------------------------------------

}  // end TypedUrl class
