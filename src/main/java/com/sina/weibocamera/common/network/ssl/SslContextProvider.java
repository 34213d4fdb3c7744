/*
 * Process-wide provider of TLS contexts for OkHttp that trust the platform's default certificate
 * authorities. getInstance creates the single provider on first use, and each createSslContext
 * call builds a new context.
 */
package com.sina.weibocamera.common.network.ssl;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * sslContext提供者
 */
public class SslContextProvider {

    private SslContextProvider() {
    }

    private static  SslContextProvider instance = null;

    public static SslContextProvider getInstance() {
        if (instance == null) {
            synchronized (SslContextProvider.class) {
                if (instance == null) {
                    instance = new SslContextProvider();
                }
            }
        }
        return instance;
    }

    /**
     * 创建一个SslContext
     */
    public SSLContext createSslContext() throws Exception {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (Exception e) {
            sslContext = SSLContext.getInstance("LLS");
        }
        // The trust manager comes from the platform defaults; if none is found, the
        // IllegalStateException propagates, and ApiConfig.createHttpClient catches it.
        sslContext.init(null, new X509TrustManager[]{defaultTrustManager()}, new SecureRandom());
        return sslContext;
    }

    /**
     * Same lookup as ApiConfig.defaultTrustManager: a null KeyStore selects the system trust
     * store, and the first X509TrustManager found is used.
     */
    private static X509TrustManager defaultTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
