package com.valrirex.net.http;

import com.valrirex.net.http.auth.AuthenticationInfo;
import com.valrirex.net.http.auth.HttpAuthenticationHandler;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;

/**
 * <P>
 * A lightweight web client.
 * </P>
 */
public class HttpClient {

    /**
     * Sent as the default User-Agent header; see the constructor.
     */
    public static final String version = "Minq HttpClient/1.0";

    /** headers that are always transmitted with a request */
    private Headertable defaultHeaders = new Headertable();

    /** whether to use the default (system wide) authenticator */
    private boolean useDefaultAuthenticator = false;

    /** the authentication handler */
    HttpAuthenticationHandler authHandler;

    /** the cookie handler */
    private HttpCookieHandler cookieHandler = new HttpCookieHandler();

    /** the last request object */
    private HttpRequest lastRequest;

    /**
     * When true, content of every type is read, and doReadContentTypes is not consulted.
     */
    private boolean doReadContent;
    /**
     * Content-type prefixes compared with startsWith in isReadContentType.
     */
    private ArrayList doReadContentTypes;

    /*
     * constants for representing traceFlags.
     */
    public static final int TRACE_OFF     = 0;
    /**
     * Trace flags are bits tested by masking: TRACE_ON (1) prints status messages, TRACE_HEADERS
     * (2) prints headers, and 3 enables both.
     */
    public static final int TRACE_ON      = 1;
    public static final int TRACE_HEADERS = 2;

    private int traceFlags;

    static {
        // setFollowRedirects is a static HttpURLConnection setting. Loading this class turns off
        // automatic redirects for every HttpURLConnection in the JVM, not only those opened here.
        setFollowRedirects(false);
    }

    /**
     * indicating whether the SSL initialisation has already been performed
     */
    private static boolean sslInitiated = false;

    /**
     * an array of headers that are automatically submitted as request
     * headers on a connection
     */
    static final String[] stdReqHeaders = {
        "Cookie",
        "User-Agent",
        "Host",
        "Authorization",
        "Proxy-Authorization",
        "Accept",
        "Accept-Encoding",
        "Proxy-Connection",
        "Connection",
        "If-Modified-Since",
        "Content-Type",
        "Content-Length"
    };

    //-------------------------------------------------------------------
    public HttpClient() {
        defaultHeaders.setHeader("User-Agent", version);
        authHandler = new HttpAuthenticationHandler();

        // By default we read only content that is text.
        doReadContentTypes = new ArrayList(2);
        // A prefix match: "text" covers "text/html" and "text/plain; charset=...".
        // setReadContentTypes replaces the whole list.
        doReadContentTypes.add("text");
    }

    //-------------------------------------------------------------------
    /**
     * Use the default Java2 authentication mechanism.
     * <P>
     * If this method is called, the {@link HttpClient} will not provide
     * any user credentials, but leave this completely
     * to the standard Java2 authentication mechanism.
     * </P>
     */
    public void useDefaultAuthenticator(boolean useDefault) {
        // When true, execute always takes the single-connect path, even if credentials are set.
        useDefaultAuthenticator = useDefault;
    }

    //-------------------------------------------------------------------
    /**
     * Sets the password for authentication against any realm.
     */
    public void setPasswordAuthentication(PasswordAuthentication pwAuth) {
        authHandler.setPasswordAuthentication(pwAuth);
    }

    //-------------------------------------------------------------------
    /**
     * Gets the current password authentication.
     *
     * @see HttpClient#setPasswordAuthentication
     */
    public PasswordAuthentication getPasswordAuthentication() {
        return authHandler.getPasswordAuthentication();
    }

    //-------------------------------------------------------------------
    /**
     * Clear user credentials which were supplied in earlier requests.
     */
    public void clearAuthenticationCache() {
        authHandler.clearCache();
    }

    //-------------------------------------------------------------------
    public void setTraceFlags(int flags) {
        traceFlags = flags;
    }

    //-------------------------------------------------------------------
    public void setReadContent(boolean doReadContent) {
        this.doReadContent = doReadContent;
    }

    //-------------------------------------------------------------------
    public void setReadContentTypes(Collection c) {
        // Cleared first, so the collection replaces the previous prefixes. Elements are later cast
        // to String.
        doReadContentTypes.clear();
        doReadContentTypes.addAll(c);
    }

    //-------------------------------------------------------------------
    public void addCookie(String name, String value, String domain,
                          String path, Date expires, boolean secure) {
        cookieHandler.addCookie(name, value,domain, path, expires, secure);
    }

    //-------------------------------------------------------------------
    /**
     * Sets whether HTTP connection(s) will be persistent or not.
     */
    public static void setKeepAlive(boolean set) {
        // A JVM-wide system property. It affects every connection in the process opened after it
        // is set.
        System.setProperty("http.keepAlive", set ? "true" : "false");
    }

    //-------------------------------------------------------------------
    /**
     * Sets whether client applications can automatically follow HTTP
     * redirect invitations.
     */
    public static void setFollowRedirects(boolean set) {
        HttpURLConnection.setFollowRedirects(set);
    }

    //-------------------------------------------------------------------
    /**
     * Sets the proxy server to use to connect to other servers.
     */
    public static void setProxy(String proxyHost, int proxyPort) {
        // System properties, so the proxy applies to all URLConnections in the JVM, for http and
        // https alike.
        System.setProperty("http.proxyHost", proxyHost);
        System.setProperty("http.proxyPort", "" + proxyPort);

        System.setProperty("https.proxyHost", proxyHost);
        System.setProperty("https.proxyPort", "" + proxyPort);
    }

    //-------------------------------------------------------------------
    public static void setNoProxy() {
        // Sets an empty host and port 0 rather than removing the properties.
        System.setProperty("http.proxyHost", "");
        System.setProperty("http.proxyPort", "0");

        System.setProperty("https.proxyHost", "");
        System.setProperty("https.proxyPort", "0");
    }

    //-------------------------------------------------------------------
    /**
     * Perform a simple GET request.
     */
    public HttpResponse get(String url) throws IOException {
        // The cast selects the String-query overload: no query and no extra headers.
        return get(url, (String)null, null);
    }

    //-------------------------------------------------------------------
    /**
     * Perform a GET request.
     *
     * @param url the URL that identifies the requested resource.
     * @param parameters query name-value parameters.
     * @param headers extra headers as name-value pairs.
     *  These headers replace any default headers.
     * @return an HttpResponse object.
     */
    public HttpResponse get(String      url,
                            NVPair[]        parameters,
                            NVPair[]        headers)
                            throws IOException {
        // null parameters give a null query.
        return this.get(url, nv2query(parameters), headers);
    }

    //-------------------------------------------------------------------
    /**
     * Perform a GET request.
     *
     * @param url the URL that identifies the requested resource.
     * @param query the query string.
     * @param headers extra headers as name-value pairs.
     *  These headers replace any default headers.
     * @return an HttpResponse object.
     */
    public HttpResponse get(String      url,
                            String      query,
                            NVPair[]        headers) throws IOException {

        // construct a new HttpRequest object
        HttpRequest request = new HttpRequest("GET", url);
        request.setQueryString(query);

        // Set extra request headers.
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                request.addHeader(headers[i].getName(), headers[i].getValue());
            }
        }

        return execute(request);
    }

    //-------------------------------------------------------------------
    /**
     * Perform a POST request.
     *
     * @param url the URL that identifies the requested resource.
     * @param formData form name-value data.
     * @param headers extra headers as name-value pairs.
     *  These headers replace any default headers.
     * @return an HttpResponse object.
     */
    public HttpResponse post(String      url,
                             NVPair[]        formData,
                             NVPair[]        headers)
                             throws IOException {
        // construct a new HttpRequest object
        HttpRequest request = new HttpRequest("POST", url);
        // null formData gives null data, and sendBody then writes nothing.
        request.setData(nv2query(formData));

        // Set extra request headers.
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                request.addHeader(headers[i].getName(), headers[i].getValue());
            }
        }

        return execute(request);
    }

    //-------------------------------------------------------------------
    /**
     * Perform a POST request with Multi Part Form data.
     *
     * @param url The URL that identifies the requested resource.
     * @param formData form name-value data.
     * @param inputElementName the name of the file input element in the
     *  HTML page.
     * @param fileName the file name.
     * @param fileContentType the content type of the file data, e.g.
     *  "text/plain".
     * @param fileContent the content of the file.
     * @param headers extra headers as name-value pairs.
     *  These headers replace any default headers.
     * @return an HttpResponse object.
     */
    public HttpResponse post(String      url,
                             NVPair[]        formData,
                             String      inputElementName,
                             String      fileName,
                             String      fileContentType,
                             StringBuffer    fileContent,
                             NVPair[]        headers)
                             throws IOException {

        // construct a new HttpRequest object
        HttpRequest request = new HttpRequest("POST", url);
        request.setMultiPart(true);

        MultiPart multiPart =
            new MultiPart(formData, inputElementName,
                          fileName, fileContentType, fileContent);

        // add the required Content-Type header
        request.addHeader("Content-Type", multiPart.getContentTypeHeader());
        request.setData(multiPart.getEncodedData());

        // Set extra request headers.
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                request.addHeader(headers[i].getName(), headers[i].getValue());
            }
        }

        return execute(request);
    }

    //-------------------------------------------------------------------
    /**
     * Execute an HTTP request
     *
     * @param request an HTTP request encapsulated in an HttpRequest object.
     * @return an HttpResponse object.
     */
    public HttpResponse execute(HttpRequest request) throws IOException {

        // remember the request so that clients can subsequently query
        // the request headers (e.g. when the reply was "Not-Modified"
        // and the request headers contain an "If-Modified-Since" header.
        // Note that this field is not used internally!
        lastRequest = request;

        String prot = request.getProtocol();

        // SSL is set up lazily, once per JVM, on the first https or shttp request.
        if (("https".equals(prot) || "shttp".equals(prot))
            && !sslInitiated) {
            initSSL((traceFlags & TRACE_ON) == TRACE_ON);
        }

        HttpResponse response = new HttpResponse();
        response.setURLString(request.getURLString());

        trace("Connecting to: " + request.getURL());

        // Credential retries happen only when a password is set and the default authenticator is
        // off. After connecting, cookies are taken from the connection before the response is
        // filled in. Request properties are copied back only after the connection is made.
        URLConnection conn = null;

        // Connect, authenticating if necessary
        if (!useDefaultAuthenticator && getPasswordAuthentication() != null) {
            // connect and possibly set authorization header
            conn = connectAndCheckAuthentication(request, response);
        } else {
            // connect without setting authorization header
            conn = doConnect(request, response);
        }

        // Find cookies
        cookieHandler.getCookies(conn, (traceFlags & TRACE_ON) == TRACE_ON);

        // Add connection output to response object
        updateResponse(conn, response);

        // Add request properties filled in by the connection back to
        // request.
        updateRequestHeaders(conn, request);

        // dump connection and request headers to stdout
        traceHeaders(conn, request, response);

        return response;
    }

    //-------------------------------------------------------------------
    /**
     * Get the last request object.
     * This method is <b>not</b> used internally, but is available for
     * cases when clients can use it to query request headers for
     * display etc,.
     */
    public HttpRequest getLastRequest() {
       return lastRequest;
    }

    //-------------------------------------------------------------------
    /**
     * Convert an array of name-value pairs into a URL-encoded query
     * string, e.g. 'name1=value1&name2=value2'.
     */
    public static String nv2query(NVPair[] pairs) {

        // null gives null. An empty array gives "".
        if (pairs == null)
            return null;

        StringBuffer qbuf = new StringBuffer();
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0)
                qbuf.append("&");
            // The one-argument URLEncoder.encode uses the platform default charset. Example:
            // ("a","1"),("b","x y") gives "a=1&b=x+y".
            qbuf.append(URLEncoder.encode(pairs[i].getName()));
            qbuf.append("=");
            qbuf.append(URLEncoder.encode(pairs[i].getValue()));
        }
        return qbuf.toString();
    }

    //-------------------------------------------------------------------
    /**
     * Connect to a server and possibly get server and proxy authentication.
     * When the request fails with HTTP 401 or 407, the authentication
     * handler is asked for server or proxy authentication and the request
     * is retried, up to three times. Authentication that led to a
     * successful response is stored in the cache.
     */
    protected URLConnection connectAndCheckAuthentication(HttpRequest request,
                                                          HttpResponse response)
    throws IOException {

        // Counts only attempts that obtained new credentials. That means at most three retries, so
        // four connects.
        int retries = 0;
        URLConnection conn;
        AuthenticationInfo serverAuthentication = null;
        AuthenticationInfo proxyAuthentication  = null;
        int respCode;

        // We'll jump back to here if we require
        // server or proxy authentication.
        do {
            // Reset to -1 so getResponseCode reads this attempt's status. Otherwise it would
            // return the previous attempt's code.
            response.setResponseCode(-1, null);
            conn = doConnect(request, response);

            // A non-HTTP connection has no status code, so it is returned after one attempt.
            if (!(conn instanceof HttpURLConnection)) {
                return conn;
            }

            respCode = response.getResponseCode();

            // 407 - Proxy Authentication Required:
            if (respCode == HttpURLConnection.HTTP_PROXY_AUTH) {
                // remove old item from cache
                if (proxyAuthentication != null) {
                    // Credentials that led to another 407 are dropped from the cache before new
                    // ones are requested.
                    authHandler.removeFromCache(proxyAuthentication);
                }

                // get the authentication from the connection
                proxyAuthentication =
                authHandler.getProxyAuthentication(conn, request);

                // if we got auth data, retry the HTTP access...
                if (proxyAuthentication != null) {
                    // disconnect immediately
                    ((HttpURLConnection)conn).disconnect();
                    retries++;
                    // dump some status info
                    trace("Proxy authentication required. Re-trying...");
                    // In a do-while, continue jumps to the retries < 3 test, not straight back to
                    // the top.
                    continue;
                }
            }

            // 401 - Authorization required:
            if (respCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

                // remove the old item from the cache
                if (serverAuthentication != null) {
                    authHandler.removeFromCache(serverAuthentication);
                }

                serverAuthentication =
                authHandler.getServerAuthentication(conn, request);

                // if we got auth data, retry the HTTP access...
                if (serverAuthentication != null) {
                    // disconnect immediately
                    ((HttpURLConnection)conn).disconnect();
                    retries++;
                    // dump some status info
                    trace("Server authentication required. Re-trying...");
                    continue;
                }
            }

            // when the request succeeds we
            // store the authentication in the cache

            if (respCode == HttpURLConnection.HTTP_OK
                ||
                (respCode >= HttpURLConnection.HTTP_MULT_CHOICE &&
                 respCode <= HttpURLConnection.HTTP_USE_PROXY)) {

                // Credentials are cached only for 200 or 300-305. Other 2xx codes, such as 201,
                // store nothing.
                if (proxyAuthentication != null) {
                    authHandler.addToCache(proxyAuthentication);
                }

                if (serverAuthentication != null) {
                    authHandler.addToCache(serverAuthentication);
                }
            }

            // Reached for any other code, or for 401/407 when the handler returns no credentials.
            break;

        } while (retries < 3);

        return conn;
    }

    //-------------------------------------------------------------------
    /**
     * Connect to the server and request the resource.
     */
    protected URLConnection doConnect(HttpRequest  request,
                                      HttpResponse response)
    throws IOException {

        // Preemptively add authorization header for access to sites
        // with basic authentication.
        authHandler.setPreemtiveAuthHeader(request);

        // Must precede sendBody: openConnection sets doOutput for POST, and getOutputStream
        // requires it.
        URLConnection conn = openConnection(request);

        // getOutputStream connects implicitly. For a POST the connection is already open here, and
        // connect() then has no effect.
        int byteCount = sendBody(request, conn);

        conn.connect();

        // call here and not in updateResponse, because we must be sure
        // that the number of bytes returned by estimateRequestHeaderSize
        // is not influenced by parsing the response headers.
        byteCount += estimateRequestHeaderSize(conn);
        response.addBytesWritten(byteCount);

        // Contact the server and determine the return code
        getResponseCode(conn, response);

        return conn;
    }

    //-------------------------------------------------------------------
    private int estimateRequestHeaderSize(URLConnection conn) {
        int noOfChars = 0;
        for (int i = 0; i < stdReqHeaders.length; i++) {
            String name = stdReqHeaders[i];
            String value = conn.getRequestProperty(name);
            if (value != null) {
                noOfChars += name.length();
                noOfChars += value.length();
                noOfChars += 2; // length of ": "
            }
        }
        return noOfChars;
    }

    //-------------------------------------------------------------------
    /**
     * Open a {@link java.net.URLConnection} and set request properties
     * from the cookies, the default headers and the request headers.
     *
     * @param request the request to open a connection for
     */
    protected URLConnection openConnection(HttpRequest request)
    throws IOException {

        // establish the connection
        URL url = request.getURL();
        // Only creates the connection object; nothing is sent until connect or getOutputStream.
        URLConnection conn = url.openConnection();

        if ("POST".equals(request.getMethod())
            && !request.isMultiPart()
            && request.getData() != null) {
            // Decoded with the platform default charset, for tracing only.
            trace(" Using POST data: " + new String(request.getData()));
        }

        conn.setDoInput(true);

        // Set extra request headers.
        Headertable headers = new Headertable();

        // Add cookies
        String cookieValue = cookieHandler.getCookieHeader(url);
        // Order matters: cookie, then defaults, then the request's own headers. A request header
        // with the same name is the one passed to setHeader last.
        if (cookieValue != null) {
            headers.setHeader("Cookie", cookieValue);
        }

        Enumeration headerNames = defaultHeaders.getHeaderNames();
        while (headerNames.hasMoreElements()) {
           String name = (String)headerNames.nextElement();
           String value = defaultHeaders.getHeader(name);
           headers.setHeader(name, value);
        }

        headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
           String name = (String)headerNames.nextElement();
           String value = request.getHeader(name);
           headers.setHeader(name, value);
        }

        headerNames = headers.getHeaderNames();
        while (headerNames.hasMoreElements()) {
           String name = (String)headerNames.nextElement();
           String value = headers.getHeader(name);
           // Request properties can only be set before the connection is made. That is why headers
           // are applied here, before sendBody and connect.
           conn.setRequestProperty(name, value);
        }

        // The method must also be set before connecting. doOutput is enabled only for POST,
        // matching the conditions in sendBody.
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection)conn).setRequestMethod(request.getMethod());
            if ("POST".equals(request.getMethod())) {
                conn.setDoOutput(true);
            }
        }

        return conn;
    }

    //-------------------------------------------------------------------
    protected int sendBody(HttpRequest request, URLConnection conn)
    throws IOException {

        int bytesWritten = 0;

        // Same conditions as in openConnection. A non-HTTP, non-POST or empty request writes
        // nothing and returns 0.
        if (conn instanceof HttpURLConnection
            && "POST".equals(request.getMethod())
            && request.getData() != null) {
            DataOutputStream out =
                new DataOutputStream(conn.getOutputStream());
            out.write(request.getData());
            // The number of bytes written through this stream, which equals the data length.
            bytesWritten = out.size();
        }

        return bytesWritten;
    }

    //-------------------------------------------------------------------
    /**
     * Copies the status line, the headers and, where applicable, the
     * content of the connection into the response.
     */
    protected void updateResponse(URLConnection conn,
                                  HttpResponse response)
    throws IOException {

        //---------------------------------------------------------------------
        if ((traceFlags & TRACE_ON) == TRACE_ON) {
            System.out.print("Connected. ");
            int respCode = response.getResponseCode();
            if (respCode > -1) {
                System.out.print("HTTP Response: " + respCode);
                String responseMessage = response.getResponseMessage();
                if (responseMessage != null) {
                    System.out.print(" [" + responseMessage + "]");
                }
                System.out.println();
            } else {
                System.out.println();
            }
        }

        //---------------------------------------------------------------------
        int headerIndex = 0;
        // HttpURLConnection returns the status line as field 0 with a null key. The loop ends at
        // the first index with no field.
        String headerField = conn.getHeaderField(headerIndex);

        while (headerField != null) {
            String headerKey = conn.getHeaderFieldKey(headerIndex);
            // A header without a key is the HTTP status line.
            if (headerKey == null) {
                response.parseStatusLine(headerField);
            } else {
                response.addHeader(headerKey, headerField);
            }
            headerIndex++;
            headerField = conn.getHeaderField(headerIndex);
        }

        // count the received header bytes
        response.addBytesRead(response.calculateHeaderSize());

        //---------------------------------------------------------------------
        int respCode = response.getResponseCode();

        // 1xx informational responses carry no content
        if (!((respCode >= 100 &&
                respCode < HttpURLConnection.HTTP_OK)
                ||
                respCode == HttpURLConnection.HTTP_NO_CONTENT
                ||
                respCode == HttpURLConnection.HTTP_MOVED_TEMP
                ||
                respCode == HttpURLConnection.HTTP_NOT_MODIFIED)) {

            // Besides 1xx, the codes 204, 302 and 304 also skip reading. A code of -1 falls
            // through and is read.
            boolean shouldRead = false;
            InputStream is = null;
            int cntLen = 0;
            // For codes of 400 and above, HttpURLConnection.getInputStream throws. The exception
            // is swallowed, is stays null and no content is read.
            try {
                shouldRead = isReadContentType(conn.getContentType());
                cntLen = conn.getContentLength();
                is = conn.getInputStream();
            } catch (IOException ex) { }
            if (is != null) {
                // The stream is handed over whatever its type; shouldRead is passed along with it.
                response.readContent(is, cntLen, shouldRead);
            }
        }
    }

    //-------------------------------------------------------------------
    protected boolean isReadContentType(String type) {

        // Checked in order: read-all flag, then a missing type, then the prefix list.
        if (doReadContent) {
            return true;
        }

        // A missing or blank Content-Type counts as readable.
        if (type == null || type.trim().equals("")) {
            return true;
        }

        Iterator i = doReadContentTypes.iterator();
        while (i.hasNext()) {
            String readType = (String)i.next();
            // Case-sensitive prefix test.
            if (type.startsWith(readType)) {
                return true;
            }
        }

        return false;
    }

    //-------------------------------------------------------------------
    /**
     * Checks if the given content type is a MIME text type.
     */
    protected boolean isContentTypeText(String type) {

        if (type != null) {
            // Lower-cased first, so "Text/HTML" also counts.
            type = type.toLowerCase();
            if (type.startsWith("text/")) {
                return true;
            }
        }

        return false;
    }

    //-------------------------------------------------------------------
    /**
     * Get the return code of a connection and save it in the response object.
     *
     * The code is parsed from the status line (header field 0) of the
     * connection. Returns -1 if there is no status line.
     */
    protected int getResponseCode(URLConnection conn,
                                  HttpResponse response) {
        // check if we already know the response code
        int responseCode = response.getResponseCode();
        // -1 means not yet known. connectAndCheckAuthentication resets it before each attempt.
        if (responseCode != -1) {
            return responseCode;
        }

        // forces the response to be read (if not yet read)
        try {
            // Forces the exchange so that field 0 is available. Error codes throw here, but the
            // headers can still be read.
            conn.getInputStream();
        } catch (IOException ex) {
            // responseCode not set yet!
        }

        String resp = conn.getHeaderField(0);
        if (resp == null) { return -1; }

        // Example: "HTTP/1.1 401 Unauthorized" gives the tokens "HTTP/1.1", "401", "Unauthorized".
        StringTokenizer elem = new StringTokenizer(resp, " \t");

        String responseMessage;

        try {
            // The protocol token is skipped. A status line with a single token leaves the code at
            // -1.
            elem.nextToken();
            responseCode = Integer.valueOf(elem.nextToken()).intValue();
        } catch (NoSuchElementException e) { }

        try {
           // nextToken("") sets no delimiters and returns the rest of the line with its leading
           // blank, hence trim. Nothing after the code gives null.
           responseMessage = elem.nextToken("").trim();
        } catch (NoSuchElementException e) {
           responseMessage = null;
        }

        response.setResponseCode(responseCode, responseMessage);
        return responseCode;
    }

    //-------------------------------------------------------------------
    /**
     * Print a status message to stdout.
     */
    protected void trace(String msg) {
       if ((traceFlags & TRACE_ON) == TRACE_ON) {
           System.out.println(msg);
       }
    }

    //-------------------------------------------------------------------
    /**
     * Print a header to stdout.
     */
    protected void traceHeader(String msg) {
       // Level 0 and no value: prints just the title line.
       traceHeader(0, msg, null);
    }

    //-------------------------------------------------------------------
    /**
     * Print request and response headers to stdout.
     */
    protected void traceHeaders(URLConnection conn,
                                HttpRequest  request,
                                HttpResponse response) {

       // Only with the TRACE_HEADERS bit set. Request headers include those copied in by
       // updateRequestHeaders.
       if ((traceFlags & TRACE_HEADERS) == TRACE_HEADERS) {
         traceHeader("Request Headers:");
         Enumeration headerNames = request.getHeaderNames();
         while (headerNames.hasMoreElements()) {
            String name = (String)headerNames.nextElement();
            String value = request.getHeader(name);
            traceHeader(2, name, value);
         }

         traceHeader("Response Headers:");
         headerNames = response.getHeaderNames();
         while (headerNames.hasMoreElements()) {
            String name = (String)headerNames.nextElement();
            String value = response.getHeader(name);
            traceHeader(2, name, value);
         }
       }
    }

    //-------------------------------------------------------------------
   /**
    * Updates request headers with headers set by the {@link URLConnection}
    * object.
    * <p>
    * When the HttpClient uses a java.net.URLConnection object to establish
    * an HTTP connection, there are a couple of request headers that are set
    * automatically and are not shown by the request.getHeaderNames()
    * method. Of interest to clients are those headers that give information
    * about the transmitted data blocks (i.e. Content-Length and
    * Content-Type).
    * </p>
    */
    protected void updateRequestHeaders(URLConnection conn,
                                        HttpRequest request) {

        // Only names in stdReqHeaders are considered. Headers the request already has are never
        // overwritten.
        for (int i = 0; i < stdReqHeaders.length; i++) {
            String name = stdReqHeaders[i];
            if (!request.containsHeader(name)) {
               String value = conn.getRequestProperty(name);
               if (value != null) {
                  request.addHeader(name, value);
               }
            }
        }
    }

    //-------------------------------------------------------------------
  /**
   * Print a header at the given indentation level.
   */
   protected void traceHeader(int level, String name, String value) {

       if ((traceFlags & TRACE_HEADERS) == TRACE_HEADERS) {
           for (int i = 0; i < level; i++)
               System.out.print(" ");

           System.out.print(name);

           if (value != null)
               System.out.print(": " + value);
           System.out.println();
      }
   }

    //--------------------------------------------------------------------
    /**
     * Initialize SSL support.
     */
    public static void initSSL(boolean doTrace) {

        // Checked here as well, because initSSL is public and may be called directly.
        if (sslInitiated) {
            return;
        }

        if (doTrace) {
            System.out.println("Init HTTPS/SSL package");
        }

        try {
            // Creates the default SSL context up front; the returned context is not kept.
            SSLContext.getDefault();
        }
        catch (Exception e) {
            System.out.println("Warning: could not initialize SSL support");
        }

        // Set even after a failure, so initialisation is not retried and the warning prints once.
        sslInitiated = true;
    }
}
