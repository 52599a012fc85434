package com.valrirex.web;

import java.util.Properties;

//--------------------------------------------------------------------------------------------------

/**
 * A class for storing the configuration of a url crawl job.
 */
public
class URLCrawlConfig
{

    /**
     * The default value for whether to store a resource's meta data.
     */	
    private static final String DEFAULT_STORE_META = "false";

    /**
     * The default value for whether to store a resource's http meta data.
     */	
    private static final String DEFAULT_STORE_HTTP_META = "false";

    /**
     * The default value for user agent.
     */
    private static final String DEFAULT_USER_AGENT = "Minq HttpCrawler/1.0";

    //----------------------------------------------------------------------------------------------
    // data members
    
    private WebConstraint constraint;  // web constraint

    private boolean storeMeta;         // whether to store web meta data

    private boolean storeHttpMeta;     // whether to store web http meta data

    private String userAgent;          // the default user agent

    //----------------------------------------------------------------------------------------------
    // construction

    public
    URLCrawlConfig( WebConstraint constraint )
    {
	this(constraint, new Properties());
    }

    public
    URLCrawlConfig( WebConstraint constraint,
		    Properties props )
    {
	if ( constraint == null )
	{
	    throw( new IllegalArgumentException("constraint=null") );
	}
	if ( props == null )
	{
	    throw( new IllegalArgumentException("props=null") );
	}

	this.constraint = constraint;

	String p = null;
	p = props.getProperty("crawl.storeMeta", DEFAULT_STORE_META);
	storeMeta = new Boolean(p).booleanValue();
	
	p = props.getProperty("crawl.storeHttpMeta", DEFAULT_STORE_HTTP_META);
	storeHttpMeta = new Boolean(p).booleanValue();
	
	userAgent = props.getProperty("crawl.userAgent", DEFAULT_USER_AGENT);
    }

    //----------------------------------------------------------------------------------------------
    // public interface

    /**
     * Returns the web constraint used in this crawl.
     */
    public
    WebConstraint getConstraint()
    {
	return(constraint);
    }

    /**
     * Returns true if the constraint allows this reference.
     *
     * @param href, the <code>Reference</code> to check.
     * @return a boolean, true if the constraint allows this reference.
     */
    public synchronized
    boolean allow( Reference href )
    {
	return( constraint.allow(href) );
    }

    /**
     * Returns true if the constraint allows this protocol.
     *
     * @param protocol, the protocol to check
     * @return a boolean, true if the constraint allows this protocol.
     */
    public synchronized
    boolean allowProtocol( String protocol )
    {
	return( constraint.allowProtocol(protocol));
    }

    /**
     * Returns true if the crawled resource's meta data should be stored.
     */
    public
    boolean shouldStoreMeta()
    {
	return(storeMeta);
    }

    /**
     * Returns true if the crawled resource's http-specific meta data should be stored.
     */
    public
    boolean shouldStoreHttpMeta()
    {
	return(storeHttpMeta);
    }

    /**
     * Returns the user agent to use for this crawl.
     */
    public
    String getUserAgent()
    {
	return(userAgent);
    }

    //----------------------------------------------------------------------------------------------

} // end URLCrawlConfig class
