package com.valrirex.net.http;

import java.net.HttpCookie;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * A cookie (Netscape version 0) as set by a Set-Cookie header.
 * <p>
 * Cookies are equal when their name, domain and path are equal.
 */
public class Cookie {

    private String  name;
    private String  value;

    /** the lower-cased domain; a leading '.' also admits its sub-domains */
    private String  domain;
    private String  path;

    /** the expiry date, or null if the cookie lasts for the session */
    private Date    expires;
    private boolean secure;

    public Cookie(String name, String value, String domain,
                  String path, Date expires, boolean secure) {
        this.name = name;
        this.value = value;
        // domain must be non-null. It is lower-cased because domainMatches compares with equals
        // and endsWith.
        this.domain = domain.toLowerCase();
        this.path = path;
        this.expires = expires;
        this.secure = secure;
    }

    /**
     * Parses a Set-Cookie header received in response to a request for
     * the given URL. The domain defaults to the host of the URL, the path
     * to the directory of the URL's path.
     *
     * @exception ProtocolException if the header is malformed or sets a
     *  cookie for a domain that the host of the URL is not in, or for a
     *  top-level domain.
     */
    public static Cookie[] parse(String setCookie, URL url)
    throws ProtocolException {

        List parsed;
        try {
            // HttpCookie.parse expects the header name in front and may return several cookies for
            // one header.
            parsed = HttpCookie.parse("Set-Cookie:" + setCookie);
        } catch (IllegalArgumentException ex) {
            throw new ProtocolException("Bad Set-Cookie header: " + setCookie);
        }

        String host = url.getHost().toLowerCase();
        Cookie[] cookies = new Cookie[parsed.size()];
        for (int i = 0; i < cookies.length; i++) {
            HttpCookie c = (HttpCookie)parsed.get(i);

            String domain = c.getDomain();
            if (domain == null) {
                // A cookie without a domain attribute gets the bare host, with no leading dot, so
                // only that exact host matches it.
                domain = host;
            } else {
                if (!domain.startsWith(".")) {
                    // Example: "b.c" becomes ".b.c", which admits "b.c" and "a.b.c".
                    domain = "." + domain;
                }
                // a domain with no dot after its first, such as ".com", is refused
                if (domain.indexOf('.', 1) < 0 || !domainMatches(host, domain.toLowerCase())) {
                    throw new ProtocolException("Bad Set-Cookie header: host "
                        + host + " is not in domain " + domain);
                }
            }

            String path = c.getPath();
            if (path == null) {
                path = url.getPath();
                // The directory of the URL path: "/x/y.html" gives "/x/". An empty path gives "",
                // which becomes "/".
                path = path.substring(0, path.lastIndexOf('/') + 1);
                if (path.length() == 0) {
                    path = "/";
                }
            }

            Date expires = null;
            // HttpCookie reports -1 when no max-age was given; that means a session cookie with no
            // expiry. Max-age 0 expires at once, because hasExpired uses <=.
            if (c.getMaxAge() >= 0) {
                // getMaxAge is a long, so the millisecond product does not overflow int. Example:
                // 3600 gives now + 3,600,000 ms.
                expires = new Date(System.currentTimeMillis()
                                   + c.getMaxAge() * 1000);
            }

            cookies[i] = new Cookie(c.getName(), c.getValue(), domain, path,
                                    expires, c.getSecure());
        }
        return cookies;
    }

    /**
     * Whether the host is the domain or, for a domain starting with a '.',
     * one of its sub-domains.
     */
    private static boolean domainMatches(String host, String domain) {
        // Example: domain ".b.c" matches "a.b.c" and "b.c". Domain "b.c" matches only "b.c".
        return host.equals(domain)
            || (domain.startsWith(".")
                && (host.endsWith(domain) || host.equals(domain.substring(1))));
    }

    public boolean hasExpired() {
        return expires != null
            && expires.getTime() <= System.currentTimeMillis();
    }

    /**
     * Whether this cookie is to be sent with a request for the URL: its
     * host is in the domain, its path starts with the cookie's path, and
     * a secure cookie only goes over https.
     */
    public boolean validWithURL(URL url) {
        String urlPath = url.getPath();
        if (urlPath.length() == 0) {
            urlPath = "/";
        }
        return domainMatches(url.getHost().toLowerCase(), domain)
            && urlPath.startsWith(path)
            && (!secure || "https".equalsIgnoreCase(url.getProtocol()));
    }

    public String getPath() {
        return path;
    }

    /**
     * The cookie as it is sent in a Cookie header: name=value.
     */
    public String toExternalForm() {
        return name + "=" + value;
    }

    public boolean equals(Object obj) {
        if (obj instanceof Cookie) {
            Cookie c = (Cookie)obj;
            // Value, expiry and secure are ignored, so a newer cookie with the same name, domain
            // and path equals the old one. hashCode uses the same three fields.
            return name.equals(c.name) && domain.equals(c.domain)
                && path.equals(c.path);
        }
        return false;
    }

    public int hashCode() {
        return name.hashCode() + domain.hashCode() + path.hashCode();
    }

    public String toString() {
        return toExternalForm() + "; domain=" + domain + "; path=" + path
            + (expires != null ? "; expires=" + expires : "")
            + (secure ? "; secure" : "");
    }
}
