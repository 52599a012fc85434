/*
 * Keeps an in-memory table of cookies and turns the entries that match a URL into one Cookie
 * request header. Cookies enter the table from Set-Cookie response headers through getCookies, or
 * directly through addCookie, and leave it through getCookieHeader. HttpClient calls getCookies
 * after each connection and getCookieHeader when opening the next one, so this table is the state
 * carried between requests. Each cookie is stored as both key and value, so a cookie equal to a
 * stored one replaces it.
 */
package com.valrirex.net.http;

import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles cookies.
 */

public class HttpCookieHandler {

    /**
     * Will be a Hashtable with [Cookie]-[Cookie] (key-value) pairs.
     */
    private Hashtable cookieTable;

    public HttpCookieHandler() {
        cookieTable = new Hashtable();
    }

    /**
     * Parses set-cookie headers received from the server.
     * <p>
     * Adds received cookies to the cookie table.
     */
    public void getCookies(URLConnection connection, boolean debug) {

        Cookie              cookie;
        String              header, headerKey;
        String 		    setCookie;
        String 		    setCookie2;
        Cookie[]            cookies;
        Vector              parsedCookies = new Vector();
        int                 i, headerIndex;

        setCookie = connection.getHeaderField("Set-Cookie");
        setCookie2 = connection.getHeaderField("Set-Cookie2");

        // Set-Cookie2 only triggers a warning; its values are never parsed or stored.
        if (setCookie2 != null) {
            System.out.println("Warning: Set-Cookie2 ignored.");
            System.out.println("(only version 0 cookies supported");
        }

        // No cookies to read...
        if (setCookie == null)
            return;

        // The fields are scanned by index because a response may carry several Set-Cookie fields,
        // and the lookup by name used above returns just one of them.
        headerIndex = 0;
        header = connection.getHeaderField(headerIndex);

        while (header != null) {
            headerKey = connection.getHeaderFieldKey(headerIndex);
            if ("Set-Cookie".equalsIgnoreCase(headerKey)) {
                try {
                    // A header that fails to parse is reported and skipped, while cookies from the
                    // other Set-Cookie headers are still kept.
                    cookies = Cookie.parse(header, connection.getURL());
                    for (i = 0; i < cookies.length; i++) {
                        parsedCookies.addElement(cookies[i]);
                    }
                } catch (ProtocolException ex) {
                    System.out.println("Warning: Parse of cookie failed: " + ex);
                }
            }
            headerIndex++;
            header = connection.getHeaderField(headerIndex);
        }

        if (debug) {
            System.out.println("HttpCookieHandler: Received and parsed "
                + parsedCookies.size() + " cookies:");
            i = 0;
            Enumeration e = parsedCookies.elements();
            while (e.hasMoreElements()) {
                System.out.println("  Cookie " + (i++) + ": "
                    + e.nextElement());
            }
        }

        Enumeration e = parsedCookies.elements();
        while (e.hasMoreElements()) {
            cookie = (Cookie)e.nextElement();
            Cookie existing = (Cookie)cookieTable.get(cookie);
            if (existing != null) {
                // An expired cookie equal to a stored one deletes the stored entry, which lets a
                // server remove a cookie; otherwise the new cookie replaces the old entry under
                // the same key.
                if (cookie.hasExpired()) {
                    cookieTable.remove(existing);
                } else {
                    cookieTable.put(cookie, cookie);
                }
            } else {
                cookieTable.put(cookie, cookie);
            }
        }
    }

    public void addCookie(String name, String value, String domain,
                          String path, Date expires, boolean secure) {
        Cookie cookie = new Cookie(name, value, domain, path, expires, secure);
        // A cookie equal to one already in the table overwrites it.
        cookieTable.put(cookie, cookie);
    }

    /**
     * Finds all the cookies in the cookie table applicable
     * to the specified target and adds them to the Cookie
     * http header field. Note that the received cookies
     * are sorted in decreasing order of their path length.
     */
    public String getCookieHeader(URL url) {

        Vector names    = new Vector();
        Vector lens     = new Vector();
        Vector remove   = new Vector();

        // collect names and insert in decreasing order of path length
        Enumeration list = cookieTable.elements();
        // Expired cookies are only collected here and removed after the loop, so the table is not
        // changed while its enumeration is still running.
        while (list.hasMoreElements()) {
            Cookie cookie = (Cookie)list.nextElement();
            if (cookie.hasExpired()) {
                remove.addElement(cookie);
            } else if (cookie.validWithURL(url)) {
                int len = cookie.getPath().length();
                int idx = 0;
                // Insertion sort by descending path length: idx moves past every stored length
                // that is greater than or equal to len. With stored lengths [5, 1] and len 3, idx
                // stops at 1 and the result is [5, 3, 1]. Equal lengths keep the order in which
                // they were met.
                while (idx < lens.size()
                       && ((Integer)lens.elementAt(idx)).intValue() >= len) {
                    idx++;
                }
                names.insertElementAt(cookie.toExternalForm(), idx);
                lens.insertElementAt(new Integer(len), idx);
            }
        }

        // delete expired cookies from cookie table
        for (int i = 0; i < remove.size(); i++) {
            cookieTable.remove(remove.elementAt(i));
        }

        // The cookies are joined with "; ". A null result, when nothing matches, makes
        // openConnection send no Cookie header.
        if (!names.isEmpty()) {
            StringBuffer buf = new StringBuffer();
            buf.append(names.elementAt(0));
            for (int idx = 1; idx < names.size(); idx++) {
                buf.append("; ");
               buf.append(names.elementAt(idx));
            }
            return buf.toString();
        }

        return null;
    }
}
