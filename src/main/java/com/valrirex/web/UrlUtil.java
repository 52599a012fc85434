package com.valrirex.web;

import java.net.URL;

//--------------------------------------------------------------------------------------------------

/**
 * Utilities for manipulating urls.
 */
public
class UrlUtil
    implements OrderTypes
{

    //----------------------------------------------------------------------------------------------
    // canonicalForm variables
    private static final int CLEAR = -1;
    private static final int TEXT = 0;
    private static final int ONEDOT = 1;
    private static final int TWODOTS = 2;

    //----------------------------------------------------------------------------------------------
    // public interface

    /**
     * Determines the order relation between a source url and a target url.
     *
     * <h3>Note:</h3>
     * Urls with a different protocol, host or port are unrelated.  Otherwise
     * the parent paths and then the files are compared.
     *
     * @param url1, the source (from) url to use.
     * @param url2, the target (to) url to check.
     * @return a byte, the order relation between the urls.
     */
    public static
    final
    byte determineOrder( URL url1, URL url2 )
    {
	// Ports are compared as returned, so an explicit 80 differs from an omitted port (-1).
	if ( !url1.getProtocol().equals(url2.getProtocol()) ) return( REMOTE );
	if ( !url1.getHost().equals(url2.getHost()) ) return( REMOTE );
	if ( url1.getPort() != url2.getPort() ) return( REMOTE );

	String sf = url1.getFile();
	String tf = url2.getFile();
	
	// For example, /a/b.html and /a/c.html share the parent /a/ and give DOMAIN, /a/b and /x/b
	// give SERVER, and identical files give SELF.
	if ( !UrlUtil.getParent(sf).equals(UrlUtil.getParent(tf)) ) return( SERVER );
	if ( !sf.equals(tf) ) return( DOMAIN );
	return( SELF );
    }

    /**
     * Returns the parent of a url file.
     *
     * @param fileStr, the file to get the parent of
     * @return a String, the parent.
     */
    public static
    String getParent( String fileStr )
    {
	// Examples: "/a/b/c" gives "/a/b/", "/a/b/" gives "/a/", "/" gives "/", "abc" gives "", and ""
	// gives "".
	int len = fileStr.length();
	if ( len == 0 ) return("");
	// Cut off trailing slash
	if ( fileStr.charAt(len-1) == '/' )
	{
	    if ( --len == 0 ) return("/");
	}
	
	// Walk backwards looking for a slash
	int pix = 0;
	int ix = 0;
	for( ix = len - 1; ix > 0; ix-- )
	{
	    if ( fileStr.charAt(ix) == '/' )
	    {
		pix = ix + 1;
		break;
	    }
	}
	
	// Special case for leading slash
	if ( ix <= 0 )
	{
	    if ( fileStr.charAt(0) == '/' )
	        pix = 1;
	    else
		pix = 0;
	}
	return(fileStr.substring(0, pix));
    }


    /**
     * Takes a file path of a URL and returns a canonicalized form by removing
     * all '.' and '..' elements.
     *
     * @param fileStr, the file or relative url to canonicalize.
     * @return a String, the canonicalized form of file.
     */
    public static
    String canonicalForm( String fileStr )
    {
	int len = fileStr.length();
	StringBuffer canon = new StringBuffer();
	// Sized to the input, because every character is written at most once and cix only moves back
	// when dot segments are removed.
	canon.setLength(len);

	int cix = 0;   // canon file ix
	int state = CLEAR;
	int bix = 0;  // backwards index
	boolean slashFound = false;  // for backwards index

	char c = 0;
	for( int ix = 0; ix < len; ix++ )
	{
	    c = fileStr.charAt(ix);
	    canon.setCharAt(cix++, c);

	    switch( c )
	    {
	    case '.':
		switch( state )
		{
		case CLEAR:
		    state = ONEDOT;
		    break;
		case ONEDOT:
		    state = TWODOTS;
		    break;
		// For example, "/.../" is kept as it stands.
		case TWODOTS:
		    // three dots or more make a name
		    state = TEXT;
		    break;
		default:
		}
		break;
	    case '/':
		switch ( state )
		{
		// Removes the "./" just written, e.g. "a/./b" becomes "a/b".
		case ONEDOT:
		    // Stay on the current path
		    cix -= 2;
		    break;
		case TWODOTS:
		    // Go up two paths
		    slashFound = false;
		    // Removes the ".." and the segment before it, e.g. "/a/b/../c" becomes "/a/c"; with no
		    // earlier segment, "a/../b" becomes "b".
		    bix = cix - 4; // skip trailing slash
		    for ( ; bix > 0; bix-- )
		    {
			if ( canon.charAt(bix) == '/' )
			{
			    if ( slashFound )
			    {
				cix = bix + 1;
				break;
			    }
			    slashFound = true;
			}
		    }
		    if ( bix <= 0 )
		    {
			if ( canon.charAt(0) == '/' )
			{
			    cix = 1;
			}
			else
			{
			    cix = 0;
			}
		    }
		    break;
		default:
		}
		state = CLEAR;
		break;
	    default:
		state = TEXT;
		break;
	    }
	}

	// Process last part.
	switch ( state )
	{
	// A trailing "." is dropped, e.g. "/a/." becomes "/a/".
	case ONEDOT:
	    // Stay on the current path
	    cix--;
	    break;
	case TWODOTS:
	    // Go up two paths
	    slashFound = false;
	    // A trailing ".." drops the last segment, e.g. "/a/b/.." becomes "/a/".
	    bix = cix - 3; // skip trailing slash
	    for ( ; bix > 0; bix-- )
	    {
		if ( canon.charAt(bix) == '/' )
		{
		    if ( slashFound )
		    {
			cix = bix + 1;
			break;
		    }
		    slashFound = true;
		}
	    }
	    if ( bix <= 0 )
	    {
		if ( canon.charAt(0) == '/' )
		{
		    cix = 1;
		}
		else
		{
		    cix = 0;
		}
	    }
	    break;
	default:
	}
	return(canon.substring(0, cix));
    }


    /**
     * Strips off a url of its session-id paramter.
     *
     * @param urlStr, the url to strip of a session id
     * @return a String, the url with its session id stripped
     */
    public static
    String stripUrl( String urlStr )
    {
	// Everything from the first ';' up to the '?' is removed and the query is kept, e.g.
	// "/p;sid=1?q=2" becomes "/p?q=2"; with no '?', the whole tail after ';' is dropped.
	int ix = urlStr.indexOf((int)';');
	if ( ix != -1 )
	{
	    StringBuffer sb = new StringBuffer();
	    sb.append(urlStr.substring(0, ix));
	    ix = urlStr.indexOf((int)'?', ix);
	    if ( ix != -1 )
	    {
		sb.append(urlStr.substring(ix));
	    }
	    return(sb.toString());
	}
	else
	{
	    return(urlStr);
	}
    }

    //----------------------------------------------------------------------------------------------

}  // end UrlUtil class
