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

    /**
     * Fixed at construction; the crawl job reads it both while fetching and while counting content
     * length.
     */
    private boolean storeMeta;         // whether to store web meta data

    private boolean storeHttpMeta;     // whether to store web http meta data

    private String userAgent;          // the default user agent

    //----------------------------------------------------------------------------------------------
    // construction

    /**
     * Creates a url crawl configuration using the specified constraint. The default
     * storage of meta data and http meta data is disabled, and the default http
     * User-Agent is "Sample WebSpider/1.0".
     * @param constraint constraint which determines the allowable traversals
     * performed during a crawl.
     */
    public
    URLCrawlConfig( WebConstraint constraint )
    {
	// An empty Properties makes every setting fall back to its default.
	this(constraint, new Properties());
    }

    /**
     * Creates a url crawl configuration using the specified properties and
     * constraint. The following are the property names whose values determine
     * the crawls behaviour:
     * <ul><li>crawl.storeMeta - Description: specifies if the meta data for
     * link sources found during a crawl will be stored by the crawl configuration;
     * Value space: true or false; Default: false.</li>
     * <li>crawl.storeHttpMeta - Description: specifies if the http meta data
     * for link sources found during a crawl will be stored by the crawl
     * configuration; Value space: true or false; Default: false.</li>
     * <li>crawl.userAgent - Description: the User-Agent to send with any http
     * request submitted as part of the crawl; Value space: this can specify any
     * User-Agent value, but values of clients typically begin with Mozilla;
     * Default crawl programs generally identify themselves with the format
     * &lt;program&gt;/&lt;version&gt; e.g. "Sample WebSpider/1.0".</li>
     * </ul>
     *
     * @param constraint constraint which determines the allowable traversals
     * performed during a crawl.
     * @param props property values which define aspects of what to store during
     * the crawl.
     */
    public
    URLCrawlConfig( WebConstraint constraint,
		    Properties props )
    {
	// Both arguments are rejected when null, so allow and allowProtocol can call the constraint
	// without checks.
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
	// new Boolean(String) is true only for "true", ignoring case; any other value, including a
	// misspelling, means false.
	storeMeta = new Boolean(p).booleanValue();
	
	p = props.getProperty("crawl.storeHttpMeta", DEFAULT_STORE_HTTP_META);
	storeHttpMeta = new Boolean(p).booleanValue();
	
	// This value is sent as the User-Agent request header on every connection the crawl job opens.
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
	// Synchronized on this config, so jobs sharing it reach the constraint one at a time.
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
