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

public class HttpAuthenticationHandler {
    static final char SERVER_AUTHENTICATION = 's';
    static final char PROXY_AUTHENTICATION = 's';

    private Hashtable cache = new Hashtable();
    
    private PasswordAuthentication pwAuth; 
    
    public HttpAuthenticationHandler() { }
    
    public void setPasswordAuthentication(PasswordAuthentication pwAuth) {
        this.pwAuth = pwAuth;
    }
    
    public PasswordAuthentication getPasswordAuthentication() {
        return pwAuth;
    }
    
    /**
     * Checks whether there is authentication information in the cache that
     * allows preemtive authorization and sets the corresponding header if such
     * an information is present.
     */
    public void setPreemtiveAuthHeader(HttpRequest req) throws IOException {
        if (isUsingProxy(req.getProtocol())) {
            String proxyHost = getProxyHost(req.getProtocol());
            int proxyPort = getProxyPort(req.getProtocol());
            AuthenticationInfo pauth = getProxyAuth(proxyHost, proxyPort);
            if (pauth != null && pauth.supportsPreemptiveAuthorization() &&
                req.getHeader(pauth.getHeaderName()) == null) {
                req.setHeader(pauth.getHeaderName(), pauth.getHeaderValue());
            }
        } else {
            AuthenticationInfo sauth = getServerAuth(req.getURL());
            if (sauth != null && sauth.supportsPreemptiveAuthorization() &&
                    req.getHeader(sauth.getHeaderName()) == null) {
                req.setHeader(sauth.getHeaderName(), sauth.getHeaderValue());
            }
        }
    }

    /**
     * Finds and return the appropriate Proxy-Authorization entry. Returns
     * null if nothing is found.
     */
    public AuthenticationInfo getProxyAuthentication(URLConnection connection, HttpRequest req) {
        AuthenticationInfo ret = null;
        String raw = connection.getHeaderField("Proxy-authenticate");
        
        String host = getProxyHost(req.getProtocol());
        int port = getProxyPort(req.getProtocol());

        if (host == null || raw == null) return ret;

        HeaderParser p = new HeaderParser(raw);
        String realm = p.findValue("realm");
        String scheme = p.findKey(0);

        ret = getProxyAuth(host, port, realm);
        
        /* If we cannot find it and the scheme is "basic", create a
        BasicAuthentication using the password authentication
        information. */
 
        if (ret==null && "basic".equalsIgnoreCase (scheme)) {
            InetAddress addr = null;
            try {
                addr = InetAddress.getByName(host);
            } catch (UnknownHostException ignored) { }
            
            PasswordAuthentication a = getPasswordAuthentication();

            if (a!=null) {
                ret = new BasicAuthentication(true, host, port, realm, a);
            }
            
        }

        if (ret != null) {
            if (!ret.setHeaders(req, p)) {
                ret = null;
            }
        }

        return ret;
    }

    public AuthenticationInfo getServerAuthentication(URLConnection connection, HttpRequest req) throws IOException {
        AuthenticationInfo ret = null;
        String raw = connection.getHeaderField("WWW-Authenticate");
        URL url = req.getURL();

        if (raw==null) return ret;

        HeaderParser p = new HeaderParser(raw);
        String realm = p.findValue("realm");
        String scheme = p.findKey(0);

        // first see if we know anything of this already
        ret = getServerAuth(url, realm);

        InetAddress addr = null;
        if (ret==null) {
            try {
                addr = InetAddress.getByName(url.getHost());
            } catch (UnknownHostException ignored) { }
        }

        // If we cannot find it and the scheme is "basic", create a
        // BasicAuthentication using the password authentication
        // information.
        if (ret==null && "basic".equalsIgnoreCase(scheme)) {
            PasswordAuthentication a = getPasswordAuthentication();
            if (a!=null) {
                ret = new BasicAuthentication(false, url, realm, a);
            }
        }

        if (ret==null && "digest".equalsIgnoreCase(scheme)) {
            PasswordAuthentication a = getPasswordAuthentication();
            if (a!=null) {
                ret = new DigestAuthentication(url, realm, scheme, a);
            }
        }

        if (ret!=null) {
            if (!ret.setHeaders(req, p)) {
                ret = null;
            }
        }

        return ret;
    }

    public void addToCache(AuthenticationInfo authInfo) {
        cache.put(cacheKey(authInfo, true), authInfo);
        if (authInfo.supportsPreemptiveAuthorization()) {
            cache.put(cacheKey(authInfo, false), authInfo);
        }
    }
    
    public void removeFromCache(AuthenticationInfo authInfo) {
        cache.remove(cacheKey(authInfo, true));
        if (authInfo.supportsPreemptiveAuthorization()) {
            cache.remove(cacheKey(authInfo, false));
        }
    }

    public void clearCache() {
        cache.clear();
    }
    
    private String cacheKey(AuthenticationInfo authInfo, boolean includeRealm) {
        if (includeRealm) {
            return authInfo.type +":" +authInfo.host +":" +authInfo.port +":" +authInfo.realm;
        } else {
            return authInfo.type +":" +authInfo.host +":" +authInfo.port;
        }
    }

    private AuthenticationInfo getServerAuth(URL url) {
        String key = SERVER_AUTHENTICATION +":" + url.getHost() +":" + url.getPort();
        AuthenticationInfo result = getAuth(key, url);
        return result;
    }

    private AuthenticationInfo getServerAuth(URL url, String realm) {
        String key = SERVER_AUTHENTICATION +":" + url.getHost() +":" + url.getPort() +":" + realm;
        AuthenticationInfo result = getAuth(key, url);
        return result;
    }

    private AuthenticationInfo getAuth(String key, URL url) {
        AuthenticationInfo result = (AuthenticationInfo)cache.get(key);
        if (result != null) {
            String p = url.getPath();
            if (result.path!=null && !p.startsWith(result.path)) {
                result = null;
            }
        }

        return result;
    }

    private AuthenticationInfo getProxyAuth(String host, int port) {
        String key = SERVER_AUTHENTICATION +":" + host +":" + port;
        return (AuthenticationInfo)cache.get(key);
    }


    private AuthenticationInfo getProxyAuth(String host, int port, String realm) {
        String key = SERVER_AUTHENTICATION +":" + host +":" + port +":" + realm;
        AuthenticationInfo result = (AuthenticationInfo)cache.get(key);
        return result;
    }

    private String getProxyHost(String prot) {
        String propName = "http.proxyHost";
        if ("https".equals(prot) || "shttp".equals(prot)) {
            propName = "https.proxyHost";
        }
        
        String host = System.getProperty(propName);
        if (host!=null && host.length()==0) host = null;
        return host;
    }

    private int getProxyPort(String prot) {
        String propName = "http.proxyPort";
        if ("https".equals(prot) || "shttp".equals(prot)) {
            propName = "https.proxyPort";
        }
        int port = 0;
        if (System.getProperty(propName)!=null) {
            port = Integer.getInteger(propName, 80).intValue();
        }
        return port;
    }

    private boolean isUsingProxy(String prot) {
        String host = getProxyHost(prot);
        return (host!=null);
    }

}
