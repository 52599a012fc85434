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

/**
 * A Job to crawl a URL resource gathering content outlinks (URLs which the
 * resource refers to) and depositing new outlink Resources into a Web data structure.
 */
public class URLCrawlJob extends WebJob {

    /** The resource which we are to crawl. */
    protected final Resource resource;

    /** The crawl depth; this is the number of Resources to follow out beyond the seed. */
    protected short depth;

    /** Some actual content to be processed directly. */
    protected String content;

    /**
     * Instantiate a new seed on the specified resource.
     * @param resource The resource to crawl.
     */
    public URLCrawlJob(Resource resource) {
        this(resource, Short.MAX_VALUE, null);
    }

    /**
     * Instantiate a new URLCrawlJob.
     * @param resource The resource to crawl.
     * @param depth Max depth to crawl (number of resources previously followed back to
     *              seed node).
     */
    public URLCrawlJob(Resource resource, short depth) {
        this(resource, depth, null);
    }

    /**
     * Instantiate a URLCrawlJob with some actual content to process.
     * @param resource The Resource for the data.
     * @param depth Max depth to crawl.
     * @param content Actual content to process.
     */
    public URLCrawlJob(Resource resource, short depth, String content) {
        this.resource = resource;
        this.depth    = depth;
        this.content  = content;
    }

    /**
     * Gets the Resource this job is operating on.
     * @return The Resource this job processes.
     */
    Resource getResource() {
        return resource;
    }

    /**
     * Runs the job grabbing the URL held by the Resource to be crawled and marking the
     * Resource in it's right state as known or parsed.
     */
    public void run() {

        WebContext ctx = (WebContext)context;

        byte jobFlag = ctx.getFlag();

        /* race to set flag, quit if we lose */
        synchronized (resource) {
            if (!resource.hasFlags(jobFlag))
                resource.setFlags(jobFlag);
            else
                return;
        }

        URLCrawlConfig config = (URLCrawlConfig)ctx.getJobConfig();

        URL url = resource.getUrl();

        /* quit if we're not supposed to process this protocol */
        if (!config.allowProtocol(url.getProtocol()))
            return;

        boolean undefined;

        /* denotes whether we change the state or do local processing */
        synchronized (resource) {
            undefined = resource.getState() == (byte) 0;
            if (undefined) {
                if (url.getProtocol().equals("mailto")) {
                    /* internal fake content for mailto: links */
                    resource.setMimeType(MimeTypes.getType(0));
                    resource.setState((byte) 2);
                    return;
                }
                resource.setState((byte) 1);
            }
        }

        if (undefined) {
            if (content != null)
                doContentProcessing();
            else
                doWebProcessing();
        } else
            doLocalReProcessing();
    }

    /**
     * Performs the processing for a URLCrawlJob which will carry out some
     * operation on-content.
     */
    protected void doContentProcessing() {

        WebContext ctx         = (WebContext)context;
        Web web                = ctx.getWeb();
        URLCrawlConfig config  = (URLCrawlConfig)ctx.getJobConfig();
        URL url                = resource.getUrl();
        String mimeType        = resource.getMimeType();

        if (config.shouldStoreMeta()) {
            ResourceMetaData metaData = resource.getMetaData();
            web.setMetaData(resource, metaData);
        }

        if (config.shouldStoreHttpMeta()) {
            ResourceHttpMetaData httpMeta = resource.getHttpMetaData();
            web.setHttpMetaData(resource, httpMeta);
        }

        ParseResult parseResult = null;

        try {

            callingBlocking();

            Parser parser = ParserFactory.getParser(mimeType);
            if (parser != null)
                parseResult = parser.parse(url, new StringReader(content));

            resource.setState((byte) 2);

        } catch (IOException ioe) {
            resource.setError(new ResourceError((byte) 1));
            resource.setState((byte) 3);
            return;
        } finally {
            completedBlocking();
        }

        if (parseResult != null)
            handleParseResult(resource, parseResult);
    }

    /**
     * Performs the processing for a URLCrawlJob which involves connecting to
     * some URL over the network.
     */
    protected void doWebProcessing() {

        WebContext ctx         = (WebContext)context;
        Web web                = ctx.getWeb();
        URLCrawlConfig config  = (URLCrawlConfig)ctx.getJobConfig();
        URL url                = resource.getUrl();

        URLConnection conn = null;
        String mimeType    = MimeTypes.getType(0);
        int contentLength  = -1;
        int respCode       = -1;
        byte cacheable     = 0;
        TypedUrl redirectUrl = null;

        /* get the actual data and it's MIME type */
        try {

            callingBlocking();

            /* get the associated data for the actual URL */
            conn = url.openConnection();

            /* add our user-agent string to the connection */
            conn.setRequestProperty("User-Agent",
                                    config.getUserAgent());

            /* disable redirects but respect them */
            if (conn instanceof HttpURLConnection)
                ((HttpURLConnection)conn).setInstanceFollowRedirects(false);

            /* grab the MIME type */
            mimeType = conn.getContentType();
            if (mimeType == null || mimeType.length() == 0)
                mimeType = MimeTypes.getType(0);
            else {
                int ix = mimeType.indexOf(';');
                if (ix != -1)
                    mimeType = mimeType.substring(0, ix);
                mimeType = (String)ctx.getObjectPool().lookupOrAdd(mimeType);
            }

            /* get the content length */
            contentLength = conn.getContentLength();
            if (contentLength == -1)
                contentLength = -1;

            /* the response checks below only apply to HTTP access */
            if (conn instanceof HttpURLConnection) {

                /* get the HTTP response code. */
                respCode = ((HttpURLConnection)conn).getResponseCode();
                if (config.shouldStoreHttpMeta())
                    cacheable = determineCacheable(conn);

                /* a redirect is treated as an outgoing link */
                if (respCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    respCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String location = conn.getHeaderField("Location");
                    if (location != null) {
                        try {
                            redirectUrl = new TypedUrl(new URL(url, location),
                                                       (byte) 1);
                        } catch (MalformedURLException mue) {
                            resource.setError(new ResourceError((byte) 2));
                            resource.setState((byte) 3);
                            return;
                        }
                    } else {
                        resource.setError(new ResourceError((byte) 2));
                        resource.setState((byte) 3);
                        return;
                    }
                }
                else if (respCode > 299) {
                    resource.setError(new ResourceError((byte) 2));
                    resource.setState((byte) 3);
                    return;
                }
            }
        } catch (FileNotFoundException fnfe) {
            resource.setError(new ResourceError((byte) 2));
            resource.setState((byte) 3);
            return;
        } catch (MalformedURLException mue) {
            resource.setError(new ResourceError((byte) 2));
            resource.setState((byte) 3);
            return;
        } catch (IOException ioe) {
            resource.setError(new ResourceError((byte) 1));
            resource.setState((byte) 3);
            return;
        } finally {

            /* make sure we're holding a good copy of the mimeType */
            resource.setMimeType(mimeType);

            /* set content length if configured to do so. */
            if (config.shouldStoreMeta()) {
                ResourceMetaData metaData = resource.getMetaData();
                metaData.setContentLength(contentLength);
                web.setMetaData(resource, metaData);
            }

            if (config.shouldStoreHttpMeta()) {
                if (respCode != -1 || cacheable != 0) {
                    ResourceHttpMetaData httpMeta = resource.getHttpMetaData();
                    httpMeta.setHttpResponseCode(respCode);
                    httpMeta.setCacheable(cacheable);
                    web.setHttpMetaData(resource, httpMeta);
                }
            }

            completedBlocking();
        }

        /* now parse the connections document */
        boolean mustCount = config.shouldStoreMeta() && contentLength == -1;
        InputStream in = null;
        ParseResult parseResult = null;
        try {

            callingBlocking();

            in = conn.getInputStream();

            /*
             * if we didnt find a content length we have to count ourselves
             * for discovered sites.
             */
            if (mustCount)
                in = new CountingInputStream(conn.getInputStream());

            Parser parser = null;
            if (redirectUrl == null)
                parser = ParserFactory.getParser(mimeType);

            /* if we have a parser use it, otherwise read in the stream. */
            if (parser != null)
                parseResult = parser.parse(url, new InputStreamReader(in));
            else if (mustCount) {
                byte buf[] = new byte[4096];
                while (in.read(buf) != -1);
            }

            /* if a content length was unknown update it with ours */
            if (mustCount)
                contentLength = (int)((CountingInputStream)in).getCount();

            resource.setState((byte) 2);

        } catch (IOException ioe) {
            resource.setError(new ResourceError((byte) 1));
            resource.setState((byte) 3);
            return;
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) { }
            if (mustCount) {
                ResourceMetaData metaData = resource.getMetaData();
                metaData.setContentLength(contentLength);
                web.setMetaData(resource, metaData);
            }
            completedBlocking();
        }
        /* if we had a redirect then treat it as a link going out */
        if (redirectUrl != null) {
            if (parseResult == null) {
                List<TypedUrl> urls = new LinkedList<>();
                urls.add(redirectUrl);
                parseResult = new ParseResult(urls, Collections.emptyList());
            } else
                parseResult.getUrls().add(redirectUrl);
        }

        if (parseResult != null)
            handleParseResult(resource, parseResult);
    }

    /**
     * Creates a new resource for the specified ParseResult and adds it to the specified
     * Web data structure.
     * @param origin The origin of the ParseResult.
     * @param parseResult The parse result to process.
     */
    protected void handleParseResult(Resource origin, ParseResult parseResult) {
        /* we may need to spawn new job(s) for the ParseResult contents */
        List<TypedUrl> resultRefs = parseResult.getUrls();
        if (resultRefs.size() > 0) {

            Web web = ((WebContext)context).getWeb();
            URLCrawlConfig config =
                (URLCrawlConfig)((WebContext)context).getJobConfig();

            int size = resultRefs.size();

            synchronized (web) {

                for (int i = 0; i < size; i++) {

                    TypedUrl turl = resultRefs.get(i);

                    URL terminusUrl    = turl.getUrl();
                    Resource terminus  = web.findByURL(terminusUrl.toString());
                    Reference reference = new Reference(turl.getType());

                    if (terminus == null) {
                        terminus = new Resource(terminusUrl);
                        terminus.setState((byte) 0);
                        if (terminusUrl.getProtocol().equals("mailto")) {
                            /* special case for mailto: URLs, dont parse these */
                            terminus.setMimeType(MimeTypes.getType(0));
                            terminus.setState((byte) 2);
                            web.insertResource(origin, terminus, reference);
                        } else {
                            /* Only spawn if they are allowed to be crawled. */
                            web.insertResource(origin, terminus,
                                reference);
                            if ((depth > 0) &&
                                config.allow(reference) &&
                                config.allowProtocol(terminusUrl.getProtocol()))
                                spawn(new URLCrawlJob(terminus,
                                                      (short)(depth - 1)));
                        }

                    } else
                        web.insertReference(origin, terminus, reference);
                }
            }
        }
    }

    /**
     * Does processing capable of being done locally if a job is seeded on a
     * previously known URL.
     */
    protected void doLocalReProcessing() {

        byte jobFlag = ((WebContext)context).getFlag();
        URLCrawlConfig config = (URLCrawlConfig)((WebContext)context).getJobConfig();

        /* only the outbound links need worrying about for local processing */
        int oix[] = resource.getOutArcIndices();
        for (int i : oix) {
            Reference ref = (Reference)resource.getArc(i);
            Resource terminus = (Resource)resource.getNode(i);
            if ((depth > 0) &&
                !terminus.hasFlags(jobFlag) &&
                config.allow(ref) &&
                config.allowProtocol(terminus.getUrl().getProtocol()))
                spawn(new URLCrawlJob(terminus, (short)(depth - 1)));
            doFlowControl();
        }
    }

    protected byte determineCacheable(URLConnection conn) {
        byte cacheable = 3;
        String headerField;
        if ((headerField = conn.getHeaderField("pragma")) != null &&
            headerField.toLowerCase().indexOf("no-cache") != -1)
            cacheable = 1;
        else if ((headerField = conn.getHeaderField("cache-control")) != null) {
            headerField = headerField.toLowerCase();
            if (headerField.indexOf("no-cache") != -1 ||
                headerField.indexOf("no-store") != -1)
                cacheable = 1;
            else if (headerField.indexOf("private") != -1)
                cacheable = 2;
        }
        return cacheable;
    }
}
