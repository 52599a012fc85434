package com.valrirex.net.http.auth;

import com.valrirex.net.http.HttpRequest;

import java.net.URL;

/**
 *	An authentication against a server or proxy, as kept in the cache of the
 * HttpAuthenticationHandler under its type, host, port and realm.
 */
public abstract class AuthenticationInfo {

	/** SERVER_AUTHENTICATION or PROXY_AUTHENTICATION */
	char type;
	/**
	 * Together with type and realm these form the cache key; a port from URL.getPort is -1 when
	 * the URL names none.
	 */
	String host;
	int port;
	String realm;

	/** The path below which the authentication applies, or null for any path. */
	String path;

	/** The value of the authorization header. */
	String headerValue;

	/**
	 * Leaves path null, so the authentication applies to every path on the host.
	 */
	AuthenticationInfo(char type, String host, int port, String realm) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.realm = realm;
	}

	/**
	 * An authentication for the host and port of the URL, applying below the directory of its path.
	 */
	AuthenticationInfo(char type, URL url, String realm) {
		this(type, url.getHost(), url.getPort(), realm);
		// Keeps the path up to and including its last slash, e.g. "/a/b/c.html" gives "/a/b/"; a
		// path without a slash gives "", which matches every path.
		path = url.getPath().substring(0, url.getPath().lastIndexOf('/') + 1);
	}

	/**
	 * Whether the header may be sent before the server asks for it.
	 */
	public abstract boolean supportsPreemptiveAuthorization();

	public String getHeaderName() {
		return "Authorization";
	}

	public String getHeaderValue() {
		return headerValue;
	}

	/**
	 * Answers the challenge in the parsed authenticate header by setting the authorization header on the request.
	 *
	 * @return  false if the challenge cannot be answered
	 */
	public abstract boolean setHeaders(HttpRequest req, HeaderParser p);
}
