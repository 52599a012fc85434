/*
 * Holds the headers and the raw body bytes that HTTP request and response objects share, and
 * passes all header work to a Headertable. Body bytes can be set directly, from a string, or by
 * draining a stream. getData returns the same array that was stored.
 */
package com.valrirex.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Base class for HTTP request and response objects.
 */

public class HttpRBase {

    /**
     * The request or response headers.
     */
    private Headertable headers = new Headertable();

    /**
     * The raw data as an array of bytes.
     */
    private byte[] data;

    //-------------------------------------------------------------------
    protected HttpRBase() { }

    //-------------------------------------------------------------------
    public String getHeader(String name) {
        return headers.getHeader(name);
    }

    //-------------------------------------------------------------------
    public Headertable getHeadertable() {
        // Returns the live table, so changes made through it change this object's headers.
        return headers;
    }

    //-------------------------------------------------------------------
    public String[] getHeaderValues(String name) {
        return headers.getHeaderValues(name);
    }

    //-------------------------------------------------------------------
    public void setHeader(String name, String value) {
        headers.setHeader(name, value);
    }

    //-------------------------------------------------------------------
    public void addHeader(String name, String value) {
        headers.addHeader(name, value);
    }

    //-------------------------------------------------------------------
    public boolean containsHeader(String name) {
        return headers.containsHeader(name);
    }

    //-------------------------------------------------------------------
    public Enumeration getHeaderNames() {
        return headers.getHeaderNames();
    }

    //-------------------------------------------------------------------
    /**
     * Get the array of bytes representing the data.
     */
    public byte[] getData() {
        // The internal array itself is returned, not a copy; it is null when no data has been set.
        return data;
    }

    //-------------------------------------------------------------------
    /**
     * Set the array of bytes representing the data.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    //-------------------------------------------------------------------
    /**
     * Set the data to everything read from the given stream,
     * or clear it if the stream is null.
     */
    public void setData(InputStream is) throws IOException {

        if (is != null) {

            ByteArrayOutputStream tmp = new ByteArrayOutputStream();

            byte[] buf = new byte[4096];
            int l;
            // Reads until end of stream in chunks of up to 4096 bytes. A 10000-byte body takes
            // reads of 4096, 4096 and 1808 bytes before read returns -1. The stream is left open
            // for the caller.
            while ((l = is.read(buf)) >= 0) {
               tmp.write(buf, 0, l);
            }

            this.data = tmp.toByteArray();
        } else {
            // A null stream clears any earlier data.
            this.data = null;
        }
    }

    //-------------------------------------------------------------------
    /**
     * Set the data to be transmitted to a single string.
     */
    public void setData(String data) {
        // A null or empty string clears the data instead of storing a zero-length array. getBytes
        // encodes with the platform default charset.
        if (data != null && data.length() > 0) {
            setData(data.getBytes());
        } else {
            this.data = null;
        }
    }

    //-------------------------------------------------------------------
    public String headersToString() {
        StringBuffer buf = new StringBuffer();
        if (headers != null) {
            Enumeration headerNames = headers.getHeaderNames();
            while (headerNames.hasMoreElements()) {
               String name = (String)headerNames.nextElement();
               String value = headers.getHeader(name);
               // Writes one line per header name with the value that getHeader gives for it,
               // indented two spaces, e.g. "  Accept: text/html" followed by a newline.
               buf.append("  ");
               buf.append(name);
               buf.append(": ");
               buf.append(value);
               buf.append("\n");
            }
        }
        return buf.toString();
    }
}
