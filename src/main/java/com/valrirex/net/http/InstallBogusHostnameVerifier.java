package com.valrirex.net.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Installing this replaces the JVM-wide default verifier for every HttpsURLConnection created
 * afterwards, not just one connection.
 */
class InstallBogusHostnameVerifier {

    InstallBogusHostnameVerifier() {
        //set custom HostnameVerifier:
        HttpsURLConnection.setDefaultHostnameVerifier(
                new HostnameVerifier() {

                    // Returns false for every host, so any connection that consults this verifier
                    // is refused.
                    public boolean verify(String urlHostname, SSLSession session) {
                        // a host name that its certificate does not name is refused
                        return false;
                    }
                });

    }

}
