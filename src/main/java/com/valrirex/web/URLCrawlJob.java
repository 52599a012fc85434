package com.valrirex.web;

import com.valrirex.io.CountingInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

//--------------------------------------------------------------------------------------------------

/**
 * A class for command the processing and crawling of a <code>URL type</code>
 * resource. 
 * A Job to crawl a URL resource gathering content outlinks (URLs which the
 * resource refers to) and depositing new outlink Resources into a Web data structure.
 */
public
class URLCrawlJob
    extends WebJob
{
    //----------------------------------------------------------------------------------------------
    // data members

    /** The resource which we are to crawl. */
    protected Resource resource;     // the resource to process

    /** The crawl depth; this is the number of Resources to follow out beyond the seed. */
    protected short depth;           // depth to breadth-first

    /** Some actual content to be processed directly. */
    protected String content;        // content to process
					      
    //----------------------------------------------------------------------------------------------
    // construction

    /**
     * Instantiate a new seed on the specified resource.
     * @param resource The resource to crawl.
     */
    public
    URLCrawlJob( Resource resource )
    {
	// Short.MAX_VALUE as the depth means each spawned child gets one less, allowing up to 32767
	// levels below the seed.
	this(resource, Short.MAX_VALUE, null);
    }

    /**
     * Instantiate a new URLCrawlJob.
     * @param resource The resource to crawl.
     * @param depth Max depth to crawl (number of resources previously followed back to
     *              seed node).
     */
    public
    URLCrawlJob( Resource resource, short depth )
    {
	this(resource, depth, null);
    }

    /**
     * Construct a new URLCrawlJob instance.
     *
     * @param resource, the Resource to load and process
     * @param depth, the maximum depth of the crawl. 
     * @param content, if not null, holds the content to process.
     */
    public
    URLCrawlJob( Resource resource, short depth, String content )
    {
	this.resource = resource;
	this.depth = depth;
	this.content = content;
    }

    //----------------------------------------------------------------------------------------------
    // public interface

    /**
     * Gets the Resource this job is operating on.
     * @return The Resource this job processes.
     */
    Resource
    getResource()
    {
	return(resource);
    }

    /**
     * Runs the job grabbing the URL held by the Resource to be crawled and marking the
     * Resource in it's right state as known or parsed.
     */
    public
    void run()
    {
	WebContext ctx = (WebContext)context;
	byte jobFlag = ctx.getFlag();

	// Synchronize on the entire anaylis  since more then on job can be trying to
	// crawl the resource, we need to determine if we should do
	// static analysis (first time in) or hygienic analysis
	// (re-entry).
	boolean wasFlagged = false;
	/* race to set flag, quit if we lose */
	synchronized ( resource )
	{
	    // The test and set happen as one step under the resource lock, so only one job carrying
	    // this context's flag gets past this point per resource; the rest return below.
	    if ( !resource.hasFlags(jobFlag) )
	    {
		resource.setFlags(jobFlag);
	    }
	    else
	    {
		wasFlagged = true;
	    }
	}
	
	if ( wasFlagged ) return;
	
	URLCrawlConfig config = (URLCrawlConfig)ctx.getJobConfig();
	URL url = resource.getUrl();

	// Check protocol constraint
	if ( !config.allowProtocol(url.getProtocol()) ) return;

	// This part hold the big synchronization lock.
	/* denotes whether we change the state or do local processing */
	boolean undefined = false;
	// Reading the state and moving it to PROCESSING happen under one lock, so only one job fetches
	// an UNDEFINED resource; later jobs see another state and take the re-processing path.
	synchronized ( resource )
	{
	    // Process only if not yet fetched or processed
	    undefined = (resource.getState() == Resource.UNDEFINED );
	    // Do static analysis if we have not yet parsed and analyzed the resource
	    if ( undefined )
	    {
		// If it's a mailto fake loading and processing it.
		if ( url.getProtocol().equals("mailto") )
		{
		    // mailto URLs are never fetched; marking them PROCESSED with an unknown type keeps any
		    // later job from fetching them.
		    resource.setMimeType( MimeTypes.getType(MimeTypes.UNKNOWN) );
		    resource.setState(Resource.PROCESSED);
		    return;
		}
		else
		{
		    resource.setState(Resource.PROCESSING);
		}
	    }
	}

	// Do static analysis if we have not yet parsed and analyzed the resource
	if ( undefined )
	{
	    // Content supplied at construction is parsed instead of fetching the URL.
	    if ( content != null )
		doContentProcessing();
	    else
		doWebProcessing();
	}
	else  // do hygienic analysis
	{
	    doLocalReProcessing();
	}
    }

    /**
     * Procesess a resource whose content has already been retrieved.
     */
    protected
    void doContentProcessing()
    {
	WebContext ctx = (WebContext)context;
	Web web = ctx.getWeb();
	URLCrawlConfig config = (URLCrawlConfig)ctx.getJobConfig();
	URL url = resource.getUrl();
	String mimeType = resource.getMimeType();

	if ( config.shouldStoreMeta() )
	{
	    ResourceMetaData metaData = resource.getMetaData();
	    web.setMetaData(resource, metaData);
	}
	if ( config.shouldStoreHttpMeta() )
	{
	    ResourceHttpMetaData httpMeta = resource.getHttpMetaData();
	    web.setHttpMetaData(resource, httpMeta);
	}

	ParseResult parseResult = null;
	try
	{
	    // The finally below guarantees completedBlocking runs once for this call, even on the
	    // error return.
	    callingBlocking();

	    Parser parser = ParserFactory.getParser(mimeType);
	    if ( parser != null )
	    {
		parseResult = parser.parse(url, new StringReader(content));
	    }
	    // The state becomes PROCESSED even when no parser exists for the MIME type; such a
	    // resource simply yields no links.
	    resource.setState(Resource.PROCESSED);
	}
	catch( IOException ioe )
	{
	    resource.setError( new ResourceError(ResourceError.IO));
	    resource.setState(Resource.ERROR);
	    return;
	}
	finally
	{
	    completedBlocking();
	}

	// If a result manifested itself, process it.
	if ( parseResult != null )
	{
	    handleParseResult(resource, parseResult);
	}

    }

    /**
     * Procesess a resource by retrieving its content.
     */
    protected
    void doWebProcessing()
    {	
	WebContext ctx = (WebContext)context;
	Web web = ctx.getWeb();
	URLCrawlConfig config = (URLCrawlConfig)ctx.getJobConfig();
	URL url = resource.getUrl();
	URLConnection conn = null;

	// These defaults are what the finally block records if the connection fails before they are
	// replaced.
	String mimeType = MimeTypes.getType(MimeTypes.UNKNOWN);
	int contentLength = -1;
	int respCode = ResourceHttpMetaData.HTTP_RESPONSE_UNKNOWN;
	byte cacheable = ResourceHttpMetaData.CACHEABLE_UNKNOWN;
	TypedUrl redirectUrl = null;

	/* get the actual data and it's MIME type */
	try
	{
	    callingBlocking();

	    /* get the associated data for the actual URL */
	    conn = url.openConnection();

	    // Set meta info users have give as we go along.
	    /* add our user-agent string to the connection */
	    conn.setRequestProperty("User-Agent", config.getUserAgent());
	    /* disable redirects but respect them */
	    if ( conn instanceof HttpURLConnection ) 
	    {
		((HttpURLConnection)conn).setInstanceFollowRedirects(false);
	    }
	    
	    // Attempt to fetch the resource.  "null" or "" means unknown.
	    /* grab the MIME type */
	    mimeType = conn.getContentType();
	    // A null or empty content type is recorded as unknown.
	    if ( (mimeType == null) || (mimeType.length() == 0) )
	    {
		mimeType = MimeTypes.getType(MimeTypes.UNKNOWN);
	    }
	    else
	    {
		// Scrub out the character encoding if it's there.
		int ix = mimeType.indexOf((int)';');
		if ( ix != -1 )
		{
		    // "text/html; charset=UTF-8" becomes "text/html", so the parser lookup uses the bare
		    // type.
		    mimeType = mimeType.substring(0, ix);
		}

		mimeType =
		    (String)ctx.getObjectPool().lookupOrAdd(mimeType);
	    }

	    /* get the content length */
	    contentLength = conn.getContentLength();
	    if ( contentLength == -1 )
	    {
		contentLength = -1;
	    }

	    /* the response checks below only apply to HTTP access */
	    if ( conn instanceof HttpURLConnection )
	    {
		/* get the HTTP response code. */
		respCode = ((HttpURLConnection)conn).getResponseCode();

		// Only attempt to determine cacheability if need to
		if ( config.shouldStoreHttpMeta() )
		{
		    // Cacheability is computed only when HTTP meta data is stored, because that is the
		    // only place it is used.
		    cacheable = determineCacheable(conn);
		}

		// Handle redirection by creating a redirect arc
		if ( (respCode == 301) || (respCode == 302) )
		{
		    // Redirect following is switched off above, so a 301 or 302 becomes a REDIRECT arc to
		    // the Location header; without that header the resource is an error.
		    String location = conn.getHeaderField("Location");
		    if ( location == null )
		    {
			resource.setError( new ResourceError(ResourceError.NOT_FOUND) );
			resource.setState(Resource.ERROR);
			((HttpURLConnection)conn).disconnect();
			return;
		    }
		    else
		    {
			try
			{
			    redirectUrl = new TypedUrl(new URL(url, location), ReferenceTypes.REDIRECT);
			}
			catch( MalformedURLException mue )
			{
			    resource.setError( new ResourceError(ResourceError.NOT_FOUND) );
			    resource.setState(Resource.ERROR);
			    ((HttpURLConnection)conn).disconnect();
			    return;
			}
		    }
		}
		// Any other response above 299 is treated as not found
		else if ( respCode > 299 )
		{
		    // This covers the other 3xx codes (such as 304 or 307) and every 4xx and 5xx; none of
		    // them produce links.
		    resource.setError( new ResourceError(ResourceError.NOT_FOUND) );
		    resource.setState(Resource.ERROR);
		    ((HttpURLConnection)conn).disconnect();
		    return;
		}
	    }
	}
	catch( FileNotFoundException fnfe )
	{
	    // FileNotFoundException and MalformedURLException are subclasses of IOException, so their
	    // catches must come before the IOException one.
	    resource.setError( new ResourceError(ResourceError.NOT_FOUND) );
	    resource.setState(Resource.ERROR);
	    return;
	}
	catch( MalformedURLException mue )
	{
	    resource.setError( new ResourceError(ResourceError.NOT_FOUND) );
	    resource.setState(Resource.ERROR);
	    return;
	}
	catch( IOException ioe )
	{
	    resource.setError( new ResourceError(ResourceError.IO) );
	    resource.setState(Resource.ERROR);
	    return;
	}
	finally
	{
	    /* make sure we're holding a good copy of the mimeType */
	    resource.setMimeType(mimeType);
	    /* set content length if configured to do so. */
	    if ( config.shouldStoreMeta() )
	    {
		// This finally also runs on the error returns above, so the MIME type and any meta data
		// gathered so far are recorded for failed fetches as well.
		ResourceMetaData metaData = resource.getMetaData();
		metaData.setContentLength(contentLength);
		web.setMetaData(resource, metaData);
	    }	    

	    if ( config.shouldStoreHttpMeta() )
	    {
		// HTTP meta data is written only when something beyond the unknown defaults was learned; a
		// non-HTTP connection leaves both fields unknown and stores nothing.
		if ( (respCode != ResourceHttpMetaData.HTTP_RESPONSE_UNKNOWN) ||
		     (cacheable != ResourceHttpMetaData.CACHEABLE_UNKNOWN) )
		{
		    ResourceHttpMetaData httpMeta = resource.getHttpMetaData();
		    httpMeta.setHttpResponseCode(respCode);
		    httpMeta.setCacheable(cacheable);
		    web.setHttpMetaData(resource, httpMeta);
		}
	    }
	    completedBlocking();
	}

	/* now parse the connections document */
	// -Determine if we must go find out the size of
	//  the resource.  
	// -The resource size
	//  is required to be unknown and only needed if
	//  we are concerned about the resource size.
	boolean mustCount = (  config.shouldStoreMeta() &&
			       (contentLength == -1) );

	// The body is counted only when meta data is stored and the server sent no length.
	InputStream in = null;
	InputStreamReader reader = null;
	ParseResult parseResult = null;	
	try
	{
	    callingBlocking();

	    in = conn.getInputStream();
	    /*
	     * if we didnt find a content length we have to count ourselves
	     * for discovered sites.
	     */
	    if ( mustCount )
	    {
		in = new CountingInputStream(conn.getInputStream());
	    }
	    
	    // If this is a redirect, we can't use the files contents.
	    Parser parser = null;
	    // A redirect's body is not parsed; its only outgoing link is the Location target.
	    if ( redirectUrl == null )
	    {
		parser = ParserFactory.getParser(mimeType);
	    }

	    /* if we have a parser use it, otherwise read in the stream. */
	    if ( parser != null )
	    {
		parseResult = parser.parse(url, new InputStreamReader(in));
	    }
	    else
	    {
		// Only consume if we have to, to get the content counted.
		if ( mustCount )
		{
		    // The stream is drained so the counting stream sees every byte even when there is no
		    // parser.
		    byte buf[] = new byte[4096];
		    int n = 0;
		    while( (n = in.read(buf)) != -1 );
		}
	    }
	    
	    /* if a content length was unknown update it with ours */
	    if ( mustCount )
	    {
		// The byte count is narrowed to int to fit ResourceMetaData's length field.
		contentLength = (int)((CountingInputStream)in).getCount();
	    }
	    resource.setState(Resource.PROCESSED);
	}
	catch( IOException ioe )
	{
	    resource.setError( new ResourceError(ResourceError.IO) );
	    resource.setState(Resource.ERROR);
	    return;
	}
	finally
	{
	    // Failures on close are ignored.
	    try
	    {
		if ( in != null )
		    in.close();
	    }
	    catch( IOException ioe )
	    {
	    }

	    // After a read failure contentLength is still -1 here, so the stored length stays unknown.
	    if ( mustCount )
	    {
		ResourceMetaData metaData = resource.getMetaData();
		metaData.setContentLength(contentLength);
		web.setMetaData(resource, metaData);
	    }	    
	    completedBlocking();
	}

	// Add the redirect target to the result.
	if ( redirectUrl != null )
	{
	    if ( parseResult == null )
	    {
		LinkedList urls = new LinkedList();
		urls.add(redirectUrl);
		// The result holds just the redirect target, with an empty second list.
		parseResult = new ParseResult(urls, Collections.EMPTY_LIST);
	    }
	    else
	    {
		parseResult.getUrls().add(redirectUrl);
	    }
	}

	// If a result manifested itself, process it.
	if ( parseResult != null )
	{
	    handleParseResult(resource, parseResult);
	}
    }

    /**
     * Handles the parse result returned when processing an resource.
     * Creates a new resource for the specified ParseResult and adds it to the specified
     * Web data structure.
     *
     * @param origin, the resource that was tried.
     * @param parseResult, the result of parsing the resource.
     */
    protected
    void handleParseResult( Resource origin, ParseResult parseResult )
    {
	/* we may need to spawn new job(s) for the ParseResult contents */
	List resultRefs = parseResult.getUrls();
	// An empty result adds neither nodes nor arcs.
	if ( resultRefs.size() > 0 )
	{
	    Web web = ((WebContext)context).getWeb();
	    URLCrawlConfig config = (URLCrawlConfig)((WebContext)context).getJobConfig();
	    
	    List spawnList = new LinkedList();
	    Resource terminus = null;
	    Reference reference = null;
	    int size = resultRefs.size();
	    int refIx = 0;

	    TypedUrl turl = null;
	    for( int i = 0; i < size; i++)
	    {
		turl = (TypedUrl)resultRefs.get(i);
	    }
		
	    // Now actually populate the web
	    synchronized ( web )
	    {
		URL terminusUrl = null;

		// The whole loop holds the web lock, so the lookup and insert for a URL happen as one
		// step, and two jobs finding the same new URL cannot both create a node.
		for( int i = 0; i < size; i++)
		{
		    turl = (TypedUrl)resultRefs.get(i);
		    terminusUrl = turl.getUrl();
		    // Nodes are found by the URL's string form; a node that already exists only gets a new
		    // arc.
		    terminus = web.findByURL(terminusUrl.toString());
		    reference = new Reference(turl.getType());

		    // Create and insert non-yet existing nodes
		    if ( terminus == null )
		    {
			terminus = new Resource(terminusUrl);
			// New nodes start as UNDEFINED, so the spawned job, which looks for that state,
			// fetches them.
			terminus.setState(Resource.UNDEFINED);
			
			// A mailto is not processed, only its incoming links are indexed.
			if ( terminusUrl.getProtocol().equals("mailto") )
			{
			    terminus.setMimeType(MimeTypes.getType(MimeTypes.UNKNOWN));
			    terminus.setState(Resource.PROCESSED);
			    web.insertResource(origin, terminus, reference);
			}
			else
			{
			    web.insertResource(origin, terminus, reference);
			
			    // If allowed, spawn a new crawl for the newly added resource.
			    if ( depth > 0 )
			    {
				if ( config.allow(reference) &&
				     config.allowProtocol(terminusUrl.getProtocol()) )
				{
				    // Each child gets one less depth; at depth 0, new nodes are still added to the
				    // web but are not crawled.
				    spawn(new URLCrawlJob(terminus, (short)(depth - 1)));
				}
			    }
			}			
		    }
		    // Only insert a reference since a node already exists
		    else
		    {
			// An existing node gets another incoming arc, but no job is spawned for it here.
			web.insertReference(origin, terminus, reference);
		    }
		}		
	    }
	}
    }

    /**
     * Procesess a resource that is assumed (and verified elsewhere)
     * to already exist in the web.
     */
    protected
    void doLocalReProcessing()
    {
	byte jobFlag = ((WebContext)context).getFlag();
	URLCrawlConfig config = (URLCrawlConfig)((WebContext)context).getJobConfig();
	Resource terminus = null;
	Reference ref = null;
	/* only the outbound links need worrying about for local processing */
	int oix[] = resource.getOutArcIndices();
	// Re-processing does not fetch again; it walks the existing out-arcs and spawns jobs only for
	// targets this job's flag has not marked.
	for( int i = 0; i < oix.length; i++ )
	{
	    ref = (Reference)resource.getArc(oix[i]);
	    terminus = (Resource)resource.getNode(oix[i]);
	    if ( depth > 0 )
	    {
		// Spawn new crawl if not yet flagged by this job
		if ( !terminus.hasFlags(jobFlag) )
		{
		    if ( config.allow(ref) &&
			 config.allowProtocol(terminus.getUrl().getProtocol()) )
		    {
			spawn(new URLCrawlJob(terminus, (short)(depth - 1)));
		    }
		}
	    }
	    // Flow control is applied once per arc, whether or not a job was spawned.
	    doFlowControl();
	}
    }

    /**
     * A convenience method for determining the cachability of a web resource
     * based on information returned through an http connection.
     *
     * @param conn, the connection
     * @return a byte, indicates the resource cachability.
     */
    protected
    byte determineCacheable( URLConnection conn )
    {
	String headerField = null;
	// The answer is YES unless a header forbids caching.
	byte cacheable = ResourceHttpMetaData.CACHEABLE_YES;  // default to yes
	    
	// Check HTTP/1.0 cache header for "no-cache"
	headerField = conn.getHeaderField("pragma");
	if ( (headerField != null) && (headerField.toLowerCase().indexOf("no-cache") != -1) )
	{
	    cacheable = ResourceHttpMetaData.CACHEABLE_NO;
	}
	else
	{
	    // Check HTTP/1.1 cache header for "no-cache | no-store | private"
	    headerField = conn.getHeaderField("cache-control");
	    if ( headerField != null )
	    {
		headerField = headerField.toLowerCase();
		// no-cache and no-store take precedence over private, so "private, no-store" gives NO.
		if ( (headerField.indexOf("no-cache") != -1) ||
		     (headerField.indexOf("no-store") != -1) )
		{
		    cacheable = ResourceHttpMetaData.CACHEABLE_NO;
		}
		else if ( headerField.indexOf("private") != -1 )
		{
		    cacheable = ResourceHttpMetaData.CACHEABLE_PRIVATE;
		}
	    }
	}

	return(cacheable);
    }
    //----------------------------------------------------------------------------------------------

} // end URLCrawlJob class
