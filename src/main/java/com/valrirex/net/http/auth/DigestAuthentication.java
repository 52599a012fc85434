package com.valrirex.net.http.auth;

import com.valrirex.net.http.HttpRequest;

import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 *	The Digest authentication of RFC 2617 (algorithm MD5 or MD5-sess, qop "auth" or none).
 * Each challenge is answered with a new client nonce; the nonce count goes up while the server nonce stays.
 */
public class DigestAuthentication extends AuthenticationInfo {

	/**
	 * Shared by all instances to produce the client nonces.
	 */
	private static SecureRandom random = new SecureRandom();

	private String scheme;
	private PasswordAuthentication pwAuth;
	private String nonce;
	private String algorithm;
	/**
	 * Counts the answers given to the current server nonce and starts again at zero when the nonce
	 * changes.
	 */
	private int nonceCount;

	/**
	 * Constructor
	 *
	 * @param  scheme  The scheme as the server named it, used in the header
	 */
	public DigestAuthentication(URL url, String realm, String scheme,
			PasswordAuthentication pwAuth) {
		super(HttpAuthenticationHandler.SERVER_AUTHENTICATION, url, realm);
		this.scheme = scheme;
		this.pwAuth = pwAuth;
	}

	public boolean supportsPreemptiveAuthorization() {
		return false;
	}

	public boolean setHeaders(HttpRequest req, HeaderParser p) {
		String newNonce = p.findValue("nonce");
		String alg = p.findValue("algorithm");
		String qop = p.findValue("qop");
		// Refuses a challenge without a nonce or with an unknown algorithm; a missing algorithm is
		// treated as MD5.
		if (newNonce == null || !(alg == null || alg.equalsIgnoreCase("MD5") || alg.equalsIgnoreCase("MD5-sess")))
			return false;
		if (qop != null) {
			// only "auth" is supported out of the offered list
			if (!("," + qop.replace(" ", "") + ",").toLowerCase().contains(",auth,"))
				return false;
			qop = "auth";
		}
		if (!newNonce.equals(nonce))
			nonceCount = 0;
		nonce = newNonce;
		algorithm = alg;
		nonceCount++;

		String uri;
		try {
			// getFile keeps the query string, which is part of the digested uri.
			uri = req.getURL().getFile();
		}
		catch (MalformedURLException e) {
			return false;
		}
		if (uri.length() == 0)
			uri = "/";
		String cnonce = Long.toHexString(random.nextLong());
		// Eight lowercase hex digits, e.g. count 1 gives "00000001" and 26 gives "0000001a".
		String nc = String.format("%08x", nonceCount);

		String opaque = p.findValue("opaque");
		// The algorithm is echoed unquoted exactly as the server spelled it.
		headerValue = scheme + " username=\"" + pwAuth.getUserName() + "\", realm=\"" + realm
				+ "\", nonce=\"" + nonce + "\", uri=\"" + uri
				+ "\", response=\"" + response(req.getMethod(), uri, qop, nc, cnonce) + "\""
				+ (alg != null ? ", algorithm=" + alg : "")
				+ (opaque != null ? ", opaque=\"" + opaque + "\"" : "")
				+ (qop != null ? ", qop=" + qop + ", nc=" + nc + ", cnonce=\"" + cnonce + "\"" : "");
		req.setHeader(getHeaderName(), headerValue);
		return true;
	}

	/**
	 * Computes the request-digest of RFC 2617 for the current nonce.
	 *
	 * @param  qop  "auth", or null for the RFC 2069 digest
	 */
	String response(String method, String uri, String qop, String nc, String cnonce) {
		// With MD5-sess, A1 becomes the hash of the user hash together with the nonce and the
		// client nonce.
		String a1 = md5(pwAuth.getUserName() + ":" + realm + ":" + new String(pwAuth.getPassword()));
		if ("MD5-sess".equalsIgnoreCase(algorithm))
			a1 = md5(a1 + ":" + nonce + ":" + cnonce);
		String a2 = md5(method + ":" + uri);
		if (qop == null)
			return md5(a1 + ":" + nonce + ":" + a2);
		return md5(a1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + a2);
	}

	private static String md5(String s) {
		try {
			// ISO-8859-1 turns characters outside Latin-1 into '?' before hashing.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
				hex.append(String.format("%02x", digest[i] & 0xff));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform.
			throw new IllegalStateException(e.toString());
		}
	}
}
