/*
 * Builds the SSLSocketFactory and X509TrustManager pair that OkHttp's sslSocketFactory setup
 * takes, both backed by the platform's default trust store.
 */
package com.jallalor.mds.sdk.vin.http.utils;

import android.content.Context;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL parameters for OkHttp: the platform's trusted certificates.
 */
public class HttpsUtils {

    /** Accepts every host name, as its name says. */
    public static final HostnameVerifier UnSafeHostnameVerifier = (hostname, session) -> true;

    /**
     * Returns the factory together with its trust manager, since OkHttp needs both of them.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams buildSSLParams(Context context) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory fall back to the system's default trusted CAs.
            factory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // If several X509 managers are returned, the loop keeps the last one.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // With no key managers and the default random source, the context can verify servers
            // but offers no client certificate.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (Exception e) {
            // Any setup failure becomes an unchecked IllegalStateException, so callers get either
            // a result or an exception, never null.
            throw new IllegalStateException(e);
        }
    }
}
