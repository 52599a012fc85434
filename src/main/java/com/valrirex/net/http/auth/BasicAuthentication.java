package com.valrirex.net.http.auth;

import com.valrirex.net.http.HttpRequest;

import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 *	The Basic authentication of RFC 2617: the user name and password, base 64 encoded.
 */
public class BasicAuthentication extends AuthenticationInfo {

	/**
	 * Chooses between the Proxy-Authorization and Authorization header names.
	 */
	private boolean isProxy;

	/**
	 * Constructor for a proxy or server at the given host and port, for any path.
	 */
	public BasicAuthentication(boolean isProxy, String host, int port, String realm,
			PasswordAuthentication pwAuth) {
		super(isProxy ? HttpAuthenticationHandler.PROXY_AUTHENTICATION
				: HttpAuthenticationHandler.SERVER_AUTHENTICATION, host, port, realm);
		this.isProxy = isProxy;
		setHeaderValue(pwAuth);
	}

	/**
	 * Constructor for the server of the URL, for the paths below the URL's directory.
	 */
	public BasicAuthentication(boolean isProxy, URL url, String realm,
			PasswordAuthentication pwAuth) {
		super(isProxy ? HttpAuthenticationHandler.PROXY_AUTHENTICATION
				: HttpAuthenticationHandler.SERVER_AUTHENTICATION, url, realm);
		this.isProxy = isProxy;
		setHeaderValue(pwAuth);
	}

	private void setHeaderValue(PasswordAuthentication pwAuth) {
		// The header is "Basic" plus Base64 of "user:password" in UTF-8, e.g. user "u" and
		// password "p" give "Basic dTpw".
		String userPass = pwAuth.getUserName() + ":" + new String(pwAuth.getPassword());
		// The value is fixed at construction, so later credential changes do not reach this
		// instance.
		headerValue = "Basic " + Base64.getEncoder().encodeToString(
				userPass.getBytes(StandardCharsets.UTF_8));
	}

	public boolean supportsPreemptiveAuthorization() {
		return true;
	}

	public String getHeaderName() {
		return isProxy ? "Proxy-Authorization" : "Authorization";
	}

	/**
	 * The challenge is ignored; the same value is always sent and the answer always succeeds.
	 */
	public boolean setHeaders(HttpRequest req, HeaderParser p) {
		req.setHeader(getHeaderName(), headerValue);
		return true;
	}
}
