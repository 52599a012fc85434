package com.valrirex.net.http.auth;

import com.valrirex.net.http.HttpRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Hashtable;

/*
 Supports:
 - Basic Authentication
 - Digest Authentication

 NTLM is not implemented here.
 */

/**
 *	This class handles the RFC2617 authentications for HTTP requests. It uses the helper classes BasicAuthentication and DigestAuthentication to provide actual encodings.
 * The code parses the authentication header information available in the HTTP response to compute the authentication header that needs to be sent out with the subsequent request.
 */
public class HttpAuthenticationHandler {
	/**
	 * These characters start the cache keys, e.g. "s:host:8080:users".
	 */
	static final char SERVER_AUTHENTICATION = 's';
	static final char PROXY_AUTHENTICATION = 'p';

	/**
	 * Stores the previous authentications that were done with a host.
	 * The key used is a combination of SERVER_PROXY_FLAG:HOST:PORT:REALM
	 */
	private Hashtable cache;
	private PasswordAuthentication pwAuth;

	/**
	 * Constructor
	 */
	public HttpAuthenticationHandler() {
		cache = new Hashtable();

	}


	/**
	 * Sets the authentication that is used to respond when asked.
	 *
	 * @param  pwAuth  The new passwordAuth value
	 */
	public void setPasswordAuthentication(PasswordAuthentication pwAuth) {
		this.pwAuth = pwAuth;

	}


	/**
	 * Returns the authentication that is used to respond when asked.
	 *
	 * @return    The passwordAuth value
	 */
	public PasswordAuthentication getPasswordAuthentication() {
		return pwAuth;
	}


	/**
	 * If the request doesn't have an Authorization header and a cached authentication supporting preemptive authorization is found (proxy or server), then it is added to the request.
	 *
	 * @param  req                      The HttpRequest
	 * @exception  IOException  
	 */
	public void setPreemtiveAuthHeader(HttpRequest req) throws IOException {
		// When a proxy is configured only the proxy header is considered; no server header is
		// added here.
		if (isUsingProxy(req.getProtocol())) {
			// for a proxy authorization the realm is ignored
			String proxyHost = getProxyHost(req.getProtocol());
			int proxyPort = getProxyPort(req.getProtocol());
			// The key without realm only exists for authentications that support preemptive use,
			// so a cached Digest is never found here.
			AuthenticationInfo pauth = getProxyAuth(proxyHost, proxyPort);
			// An existing header of that name is never overwritten.
			if (pauth != null && pauth.supportsPreemptiveAuthorization() &&
					req.getHeader(pauth.getHeaderName()) == null) {
				req.setHeader(pauth.getHeaderName(), pauth.getHeaderValue());
			}
		}
		else {
			AuthenticationInfo sauth = getServerAuth(req.getURL());
			if (sauth != null && sauth.supportsPreemptiveAuthorization() &&
					req.getHeader(sauth.getHeaderName()) == null) {
				req.setHeader(sauth.getHeaderName(), sauth.getHeaderValue());
			}

		}
	}


	/**
	 * Returns the proxy authentication for the Proxy-authenticate challenge of the connection, taken from the cache or created with the configured password authentication.
	 *
	 * @param connection  The connection holding the response headers
	 * @param req         The request to set the authentication headers on
	 * @return            The authentication, or null if none applies
	 */
	public AuthenticationInfo getProxyAuthentication(URLConnection connection, HttpRequest req)
	{
		AuthenticationInfo ret = null;
		String raw = connection.getHeaderField("Proxy-authenticate");
		String host = getProxyHost(req.getProtocol());
		int port = getProxyPort(req.getProtocol());
		// Without a configured proxy host the challenge is ignored and null is returned.
		if (host != null && raw != null) {
			HeaderParser p = new HeaderParser(raw);
			String realm = p.findValue("realm");
			String scheme = p.findKey(0);
			// A missing realm makes the key end in ":null".
			ret = getProxyAuth(host, port, realm);
			/* If we cannot find it and the scheme is "basic", create a
			BasicAuthentication using the password authentication
			information. */
			if (ret == null && "basic".equalsIgnoreCase(scheme)) {
				InetAddress addr = null;
				try {
					addr = InetAddress.getByName(host);
				}
				catch (UnknownHostException ignored) {
				}
				PasswordAuthentication a = getPasswordAuthentication();
				if (a!=null)
				ret = new BasicAuthentication(true, host, port, realm, a);
			}
			if (ret != null) {
				// A refused challenge gives null. A returned authentication is not cached here, so
				// the caller has to call addToCache.
				if (!ret.setHeaders(req, p))
					ret = null;
			}
		}
		return ret;

	}


	/**
	 * Returns an AuthenticationInfo taken from the cache (if there was a previous request to the server that required authentication for the same realm) or created with the configured password authentication.
	 *
	 * @param  connection               The connection holding the response headers
	 * @param  req                      The request to set the authentication headers on
	 * @return                          The serverAuthentication value, or null if none applies
	 * @exception  IOException  Thrown if the URL of the request is malformed.
	 */
	public AuthenticationInfo getServerAuthentication(URLConnection connection, HttpRequest req)
			throws IOException
	{
		AuthenticationInfo ret = null;
		String raw = connection.getHeaderField("WWW-Authenticate");
		if (raw != null) {
			URL url = req.getURL();
			HeaderParser p = new HeaderParser(raw);
			String realm = p.findValue("realm");
			String scheme = p.findKey(0);
			// look up a cached authentication for this realm
			ret = getServerAuth(url, realm);
			InetAddress addr = null;
			if (ret == null) {
				try {
					addr = InetAddress.getByName(url.getHost());
				}
				catch (UnknownHostException ignored) {
				}
			}
			// If we cannot find it and the scheme is "basic", create a
			// BasicAuthentication using the password authentication
			// information.
			if (ret == null && "basic".equalsIgnoreCase(scheme)) {
				PasswordAuthentication a = getPasswordAuthentication();
				if (a!=null)
				ret = new BasicAuthentication(false, url, realm, a);
			}
			// The scheme is passed as the server spelled it, because it is echoed in the header.
			if (ret == null && "digest".equalsIgnoreCase(scheme)) {
				PasswordAuthentication a = getPasswordAuthentication();
				if (a != null)
					ret = new DigestAuthentication(url, realm, scheme, a);
			}
			if (ret != null) {
				if (!ret.setHeaders(req, p))
					ret = null;
			}
		}
		return ret;

	}


	/**
	 * Adds the authentication to the cache. The cache is populated against 2 keys, one which does not include the realm information (for preemptive lookups) and one which includes realm information to perform correct lookups.
	 *
	 * @param  authInfo  AuthenticationInfo of any type.
	 */
	public void addToCache(AuthenticationInfo authInfo) {
		// A later entry for another realm on the same type, host and port replaces the entry under
		// the key without realm.
		cache.put(cacheKey(authInfo, true), authInfo);
		if (authInfo.supportsPreemptiveAuthorization())
			cache.put(cacheKey(authInfo, false), authInfo);
	}


	/**
	 * Removes the AuthenticationInfo from the cache.
	 *
	 * @param  authInfo  AuthenticationInfo of any type.
	 */
	public void removeFromCache(AuthenticationInfo authInfo) {
		// Removing the key without realm removes whatever is stored there, even an entry added for
		// another realm.
		cache.remove(cacheKey(authInfo, true));
		if (authInfo.supportsPreemptiveAuthorization())
			cache.remove(cacheKey(authInfo, false));
	}


	/**
	 * Clears all of the authentication from the cache
	 */
	public void clearCache() {
		cache.clear();

	}


	/**
	 * Gets the cacheKey for this AuthenticationInfo. This is made up of the authInfo type, host and port and optionally the realm.
	 *
	 * @param  authInfo      The authentication
	 * @param  includeRealm  Whether the realm is part of the key
	 * @return   The cacheKey value
	 */
	private String cacheKey(AuthenticationInfo authInfo, boolean includeRealm) {
		if (includeRealm)
			return (authInfo.type + ":" + authInfo.host + ":" + authInfo.port + ":" + authInfo.realm);
		else
			return (authInfo.type + ":" + authInfo.host + ":" + authInfo.port);
	}


	/**
	 * Returns the matching re-usable authentication for the host and port, without realm.
	 *
	 * @param  url  The url which computes the host and port for cache lookup
	 * @return      The authentication value
	 */
	private AuthenticationInfo getServerAuth(URL url) {
		// getPort is -1 without an explicit port, so "host" and "host:80" give different keys.
		String key = SERVER_AUTHENTICATION +
				":" + url.getHost() +
				":" + url.getPort();
		return getAuth(key, url);
	}


	/**
	 * Find out if there is a re-usable authentication for this host, given the realm.
	 *
	 * @param  url    The url which computes the host and port for cache lookup
	 * @param  realm  A specific realm for this host
	 * @return        The auth value
	 */
	private AuthenticationInfo getServerAuth(URL url, String realm) {
		String key = SERVER_AUTHENTICATION +
				":" + url.getHost() +
				":" + url.getPort() +
				":" + realm;
		return getAuth(key, url);
	}


	/**
	 * Looks up a cached authentication, which only applies if the URL path starts with its path.
	 *
	 * @param  key  Host and port with or without realm
	 * @param  url  The url whose path is checked
	 * @return      The auth value
	 */
	private AuthenticationInfo getAuth(String key, URL url) {
		AuthenticationInfo result = (AuthenticationInfo) cache.get(key);
		if (result != null) {
			String p = url.getPath();
			// A null path matches every path; the prefix "/a/" matches "/a/b" but not "/ab".
			if (result.path != null && !p.startsWith(result.path))
			{
				result = null;
			}
		}
		return result;
	}


	/**
	 * Find out if there is a re-usable authentication for this host, based on the host and port.
	 *
	 * @param  host  The proxy host
	 * @param  port  The proxy port
	 * @return       The auth value
	 */
	private AuthenticationInfo getProxyAuth(String host, int port) {
		String key = PROXY_AUTHENTICATION +
				":" + host +
				":" + port;
		// Proxy lookups do not check a path.
		return (AuthenticationInfo) cache.get(key);
	}


	/**
	 * Find out if there is a re-usable authentication for this host and realm.
	 *
	 * @param  host   The proxy host
	 * @param  port   The proxy port
	 * @return        The auth value
	 * @param  realm  The realm for this proxy
	 */
	private AuthenticationInfo getProxyAuth(String host, int port, String realm) {
		String key = PROXY_AUTHENTICATION +
				":" + host +
				":" + port +
				":" + realm;
		return (AuthenticationInfo) cache.get(key);
	}


	/**
	 * Gets the configured proxyHost
	 *
	 * @param  prot  The protocol, needed to decide which system property to use.
	 * @return       The proxyHost value
	 */
	private String getProxyHost(String prot) {
		String propName = "http.proxyHost";
		// "https" and "shttp" use the https.* properties; every other protocol uses the http.*
		// ones.
		if ("https".equals(prot) || "shttp".equals(prot))
			propName = "https.proxyHost";
		String host = System.getProperty(propName);
		// An empty host property counts as no proxy.
		if (host != null && host.length() == 0)
			host = null;
		return host;
	}


	/**
	 * Gets the configured proxy port
	 *
	 * @param  prot  The protocol, needed to decide which system property to use.
	 * @return       The proxyPort value
	 */
	private int getProxyPort(String prot) {
		String propName = "http.proxyPort";
		if ("https".equals(prot) || "shttp".equals(prot))
			propName = "https.proxyPort";
		int port = 0;
		// An unset property gives 0; a set but unparsable one gives 80.
		if (System.getProperty(propName) != null)
			port = Integer.getInteger(propName, 80).intValue();
		return port;
	}


	/**
	 * Checks to see whether we are configured to use a proxy.
	 *
	 * @param  prot  The protocol, needed to decide which system property to use.
	 * @return       The usingProxy value
	 */
	private boolean isUsingProxy(String prot) {
		// A proxy is used whenever the host property is set; no exclusion list is consulted.
		return (getProxyHost(prot) != null);
	}
}
