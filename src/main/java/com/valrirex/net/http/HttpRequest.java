package com.valrirex.net.http;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Encapsulation of all the required attributes of a HTTP request.
 */
public class HttpRequest extends HttpRBase {

	private String method;
	private String urlString;
	private URL url;
	private String protocol;

	private String query;

	private boolean isMultiPart;

	/**
	 * Constructor
	 *
	 * @param  method     The HTTP method
	 * @param  urlString  The URL of the request
	 */
	public HttpRequest(String method, String urlString) {
		this.method = method;
		this.urlString = urlString;
	}

	/**
	 * Gets the method attribute of the Request object
	 *
	 * @return    The method value
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Gets the URL of the Request.
	 *
	 * @return    The URL String
	 */
	public String getURLString() {
		return urlString;
	}

	/**
	 * Gets the lower-cased scheme of the URL, or null if it has none.
	 *
	 * @return    The protocol value
	 */
	public String getProtocol() {
		// A null result is not cached, so a URL without a scheme is rescanned on every call.
		if (protocol != null) {
			return protocol;
		}

		int limit = urlString.length();
		int start;
		int i;
		// skip leading whitespace
		for (start = 0; start < limit && urlString.charAt(start) <= ' ';
				start++) {
			;
		}

		// the scheme ends at the first ':' seen before any '/'
		for (i = start; i < limit; i++) {
			int c = urlString.charAt(i);
			if (c == '/') {
				break;
			}
			if (c == ':') {
				protocol = urlString.substring(start, i).toLowerCase();
				break;
			}
		}
		return protocol;
	}

	/**
	 * Sets the attached query
	 *
	 * @param  s  The Query
	 */
	public void setQueryString(String s) {
		query = s;
	}

	public String getQueryString() {
		return query;
	}

	/**
	 * Gets an URL object for this request
	 *
	 * @return                         The URL object
	 * @exception  MalformedURLException
	 */
	public URL getURL() throws MalformedURLException {
		// The URL is built once and cached, so a query set after the first call never reaches it.
		if (url == null) {
			String s = urlString;
			// Only an exact, case-sensitive "GET" with a non-empty query gets "?" plus the query
			// appended; other methods keep it out of the URL.
			if ("GET".equals(method) &&
					query != null &&
					query.length() > 0) {
				s += "?" + query;
			}
			url = (new URL(s));
		}
		return url;
	}

	/**
	 * Sets the multiPart attribute of the Request object
	 *
	 * @param  b  The new multiPart value
	 */
	public void setMultiPart(boolean b) {
		isMultiPart = b;
	}

	/**
	 * Gets a value indicating whether a multipart request is to be sent.
	 *
	 * @return    The multiPart value
	 */
	public boolean isMultiPart() {
		return isMultiPart;
	}

	public String toString() {
		return getClass().getName() + ": " + method + " " + urlString;
	}
}
