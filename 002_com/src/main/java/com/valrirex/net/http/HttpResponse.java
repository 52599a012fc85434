package com.valrirex.net.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

// HTTP Response representation.
public class HttpResponse extends HttpRBase {

    private int responseCode = -1;
    private String responseMessage;
    private long readByteCount;
    private long writeByteCount;
    private String urlString;
    private boolean HTTP_11 = false;

    public void setResponseCode(int code, String message) {
        this.responseCode = code;
        this.responseMessage = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void parseStatusLine(String line) {
		StringTokenizer st = new StringTokenizer(line, " \t");
		String version = "HTTP/1.0";
		try {
			version = st.nextToken();
			if (version.equalsIgnoreCase("HTTP"))
				version = "HTTP/1.0";
		} catch (NoSuchElementException ex) {
			version = "HTTP/1.0";
		}
		if (version.equalsIgnoreCase("HTTP/0.9") || version.equalsIgnoreCase("HTTP/1.0")) {
			HTTP_11 = false;
		} else {
			HTTP_11 = true;
		}
	}

    public String getContent() {
        if (getData()==null) return null;
        return new String(getData());
    }

    public long getBytesRead() {
        return readByteCount;
    }

    public long getBytesWritten() {
        return writeByteCount;
    }

    public void setBytesRead(long readByteCount) {
        this.readByteCount = readByteCount;
    }

    public void setBytesWritten(long writeByteCount) {
        this.writeByteCount = writeByteCount;
    }

    protected void addBytesRead(long readByteCount) {
        this.readByteCount += readByteCount;
    }

    protected void addBytesWritten(long writeByteCount) {
        this.writeByteCount += writeByteCount;
    }

    protected void readContent(InputStream is, int cntLen, boolean doSaveData) throws IOException {

        InputStream baseInp = is;
        String encoding = getHeader("Content-Encoding");
        BufferedInputStream inp = null;
        if (encoding==null) {
            inp = new BufferedInputStream(baseInp);
        } else if ("gzip".equalsIgnoreCase(encoding) || "x-gzip".equalsIgnoreCase(encoding)) {
            inp = new BufferedInputStream(new GZIPInputStream(baseInp));
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            inp = new BufferedInputStream(new ZipInputStream(baseInp));
        } else {
            System.out.println("Warning: Content-Encoding: "+encoding+" not supported.");
            return;
        }
        if (cntLen==0) {
            return; //no content to read
        } else if (cntLen>0) {
            final int bufSize = 1024;

            //read specified amount of bytes:
            int rcvd = 0;
            int len = 0;
            if (doSaveData) {
                byte[] buf = new byte[cntLen];
                do {
                    len = inp.read(buf, rcvd, cntLen-rcvd);
                    if (len != -1) rcvd += len;
                } while (len!=-1 && rcvd<cntLen);
                setData(buf);
            } else {
                byte[] buf = new byte[bufSize];
                do {
                    len = inp.read(buf, 0, bufSize);
                    if (len != -1) rcvd += len;
                } while (len!=-1 && rcvd<cntLen);
            }
            addBytesRead(rcvd);

        } else {
            // No Content-Length: read until end of stream if the body is chunked
            // or the connection is not kept alive.
            boolean doRead = false;
            if (HTTP_11) {
                String te = getHeader("Transfer-Encoding");
                if (te!=null && te.equalsIgnoreCase("chunked")) {
                    doRead = true;
                } else {
                    doRead = !isKeepAliveHeaderSet();
                }
            } else {
                doRead = !isKeepAliveHeaderSet();
            }
            if (doRead) {
                ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
                final int bufSize = 1024;
                byte[] b = new byte[bufSize];
                int len;
                while ((len=inp.read(b))>0) {
                    bout.write(b, 0, len);
                }
                if (doSaveData) setData(bout.toByteArray());
                addBytesRead(bout.size());
            }
        }
    }

    private boolean isKeepAliveHeaderSet() {
        String keep = getHeader("Connection");
        if (keep==null) keep = getHeader("Proxy-Connection");
        if (keep!=null && keep.toLowerCase().equals("keep-alive")) return true;
        if (HTTP_11 && keep==null) return true;
        return false;
    }

    public void setURLString(String urlString) {
        this.urlString = urlString;
    }

    public String getURLString() {
        return urlString;
    }

    /**
     * Used to calculate http response header size.
     */
    protected long calculateHeaderSize() {
        int noOfChars = 0;
        Enumeration headerNames = getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String name = (String) headerNames.nextElement();
            noOfChars += name.length();
            String value = getHeader(name);
            noOfChars += value.length();
            noOfChars += 2; //for CR LF newline
        }
        return noOfChars;
    }

    /**
     * Returns the response code and message, the response headers and
     * the response body as text.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Response code: "+responseCode+" ("+responseMessage+")\n");
        buf.append("Response Headers:\n");
        buf.append(headersToString());
        buf.append("Response Body:\n");
        buf.append(getContent());

        return buf.toString();

    }
}
