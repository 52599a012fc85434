package com.valrirex.net.http;

import com.sun.net.ssl.HostnameVerifier;
import com.sun.net.ssl.HttpsURLConnection;

class InstallBogusHostnameVerifier {

    InstallBogusHostnameVerifier() {
        //set custom HostnameVerifier:
        HttpsURLConnection.setDefaultHostnameVerifier(
                new HostnameVerifier() {

                    public boolean verify(String urlHostname, String certHostname) {
                        return true;
                    }
                });

    }

}
