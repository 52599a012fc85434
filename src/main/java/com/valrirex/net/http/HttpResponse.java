package com.valrirex.net.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 *	Encapsulation of all the required attributes of a http response.
 */
public class HttpResponse extends HttpRBase {

	/**
	 * Stays -1 until setResponseCode is called.
	 */
	private int responseCode = -1;
	private String responseMessage;
	/**
	 * Total number of bytes read.
	 */
	private long readByteCount;
	/**
	 * Total number of bytes sent.
	 */
	private long writeByteCount;
	private String urlString;
	private boolean HTTP_11 = false;

	/**
	 * Sets the responseCode attribute of the Response object
	 *
	 * @param  n    The new responseCode value
	 * @param  msg  The new responseMessage value
	 */
	public void setResponseCode(int n, String msg) {
		responseCode = n;
		responseMessage = msg;
	}

	/**
	 * Gets the responseCode attribute of the Response object
	 *
	 * @return    The responseCode value
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Gets the responseMessage attribute of the Response object
	 *
	 * @return    The responseMessage value
	 */
	public String getResponseMessage() {
		return responseMessage;
	}

	/**
	 * Parses the HTTP version from the status line and sets HTTP_11 accordingly.
	 *
	 * @param  statusLine               Status line
	 */
	public void parseStatusLine(String statusLine) {
		// Only the first token is examined. An empty line or a bare "HTTP" counts as 1.0, and any
		// other version string counts as 1.1.
		StringTokenizer st = new StringTokenizer(statusLine, " \t");
		String version = "HTTP/1.0";
		try {
			version = st.nextToken();
			if (version.equalsIgnoreCase("HTTP"))
				version = "HTTP/1.0";	// fix for HTTP
		} catch (NoSuchElementException e) {
			// assume HTTP/1.0
			version = "HTTP/1.0";
		}

		if (version.equalsIgnoreCase("HTTP/0.9") || version.equalsIgnoreCase("HTTP/1.0"))
			HTTP_11 = false;
		else
			HTTP_11 = true;
	}


	public String getContent() {
		if (getData() == null)
			return null;
		// Decodes with the platform default charset.
		return (new String(getData()));
	}


	/**
	 * Total number of bytes received from the server.
	 *
	 * @return    The total count of number of bytes read from the server
	 */
	public long getBytesRead() {
		return readByteCount;
	}


	/**
	 * Total number of bytes sent to the server.
	 *
	 * @return    The total count of number of bytes written to the server
	 */
	public long getBytesWritten() {
		return writeByteCount;
	}

	public void setBytesRead(long b) {
		readByteCount = b;
	}

	public void setBytesWritten(long b) {
		writeByteCount = b;
	}

	protected void addBytesRead(long b) {
		readByteCount += b;
	}

	protected void addBytesWritten(long b) {
		writeByteCount += b;
	}


	/**
	 * Reads the content sent back by the server, optionally storing it as the response data.
	 *
	 * @param  s           The InputStream to read from.
	 * @param  contentLen  The content length, or a negative value if unknown
	 * @param  saveData    Whether the content is kept as the response data
	 * @exception  IOException  
	 */
	protected void readContent(InputStream s, int contentLen, boolean saveData) throws IOException {
		BufferedInputStream inp = null;
		String encoding = getHeader("Content-Encoding");
		if (encoding != null) {
			// an empty body, such as that of a HEAD response, has nothing to decode
			PushbackInputStream pin = new PushbackInputStream(s);
			int first = pin.read();
			if (first == -1)
				return;
			pin.unread(first);
			s = pin;
		}
		if (encoding == null)
			inp = new BufferedInputStream(s);
		else if ("gzip".equalsIgnoreCase(encoding) || "x-gzip".equalsIgnoreCase(encoding))
			inp = new BufferedInputStream(new GZIPInputStream(s));
		else if ("deflate".equalsIgnoreCase(encoding))
			inp = new BufferedInputStream(new InflaterInputStream(s));
		else {
			// Returns without reading the body, which leaves the data and byte count unchanged.
			System.out.println("Warning: Content-Encoding: " + encoding + " not supported.");
			return;
		}

		if (contentLen == 0) {
			return; //no content to read
		}
		// An exact-length read is done only for unencoded bodies, because Content-Length counts
		// encoded bytes.
		if (contentLen > 0 && encoding == null) {
			//read specified amount of bytes:
			int total = 0;
			int numRead = 0;
			if (saveData) {
				byte buf[] = new byte[contentLen];
				do {
					numRead = inp.read(buf, total, contentLen - total);
					if (numRead != -1) total += numRead;
				}
				while (numRead != -1 && total < contentLen);
				// A stream that ends early is trimmed. If contentLen is 100 and only 60 bytes
				// arrive, the data is 60 bytes and 60 is added to the byte count.
				setData(Arrays.copyOf(buf, total));
			} else {
				byte buf[] = new byte[1024];
				do {
					numRead = inp.read(buf, 0, 1024);
					if (numRead != -1) total += numRead;
				}
				while (numRead != -1 && total < contentLen);
			}
			// Bytes are counted even when saveData is false.
			addBytesRead(total);
		} else {
			// No content-length header. Could be chunked or neither of the two.
			boolean doRead;

			if (contentLen > 0) {
				// the Content-Length counts the encoded bytes: decode to the end
				doRead = true;
			}
			else if (HTTP_11) {
				// HTTP/1.1 defaults to KeepAlive mode. If not in KeepAlive mode
				// then expect data till socket is closed.
				String te = getHeader("Transfer-Encoding");
				if (te != null && te.equalsIgnoreCase("chunked")){
					doRead = true;
				}
				else // Non Chunked does not know what to do
					doRead = !isKeepAliveHeaderSet();
			}
			else {
				// If not in KeepAlive mode, read until the end of the stream
				doRead = !isKeepAliveHeaderSet();
			}
			if (doRead) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
				byte buf[] = new byte[1024];
				int n;
				// The loop stops on 0 as well as -1.
				while ((n = inp.read(buf)) > 0)
					bout.write(buf, 0, n);
				if (saveData)
					setData(bout.toByteArray());
				// For encoded bodies this counts decoded bytes, not bytes received.
				addBytesRead(bout.size());
			}
		}
	}


	/**
	 * Depends on HTTP_11, so parseStatusLine must run first. Connection takes precedence over
	 * Proxy-Connection. Only a value equal to "keep-alive", ignoring case, returns true. Any other
	 * value, such as "close", returns false.
	 */
	private boolean isKeepAliveHeaderSet() {
		String keep = getHeader("Connection");

		if (keep == null) {
			keep = getHeader("Proxy-Connection");
		}

		// check for keep-alive
		if (keep != null && keep.toLowerCase().equals("keep-alive")) {
			return true;
		}
		else if (HTTP_11 && keep == null) // HTTP/1.1 defaults to keep-alive
		 {
			return true;
		}
		return false;
	}

	/**
	 * Sets the urlString attribute of the Response object
	 *
	 * @param  urlString  The new urlString value
	 */
	public void setURLString(String urlString) {
		this.urlString = urlString;
	}

	/**
	 * Gets the urlString attribute of the Response object
	 *
	 * @return    The urlString value
	 */
	public String getURLString() {
		return urlString;
	}

	/**
	 * Calculates the size of the headers from their names and values
	 */

	protected long calculateHeaderSize() {
		// Each header counts as name + value + 2, so "Host: a" adds 4 + 1 + 2 = 7. Whitespace is
		// not counted.
		int noOfChars = 0;
		Enumeration headerNames = getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String name = (String) headerNames.nextElement();
			noOfChars += name.length();

			String value = getHeader(name);
			noOfChars += value.length();

			// add two characters for colon and for EOL
			noOfChars += 2;

		}

		return noOfChars;
	}

	/**
	 * Returns the response code and message, the response headers and
	 * the response body as text.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Response code: " + responseCode + " (" + responseMessage + ")\n");
		buf.append("Response Headers:\n");
		buf.append(headersToString());
		buf.append("Response Body:\n");
		// Appends "null" when there is no data.
		buf.append(getContent());
		return buf.toString();
	}

}
