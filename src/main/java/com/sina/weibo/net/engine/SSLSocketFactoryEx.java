/*
 * Builds a TLS socket factory whose server-certificate checks accept a chain if either the
 * platform's default trust store or one caller-supplied KeyStore accepts it. The constructor
 * creates one SSLContext with KeyStoresTrustManagerEX as its only trust manager and no key
 * managers. Every createSocket overload and both cipher-suite queries then forward to that
 * context's socket factory. KeyStoresTrustManagerEX collects the X509 trust managers from one
 * TrustManagerFactory per store, with the default store first. It tries them in order for servers,
 * while client checks go only to the first.
 */
package com.sina.weibo.net.engine;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Custom implementation of a SSLSocketFactory that trusts the standard keystore
 * and the given keystore.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {



    /**
     * Assigned in the constructor, which either sets it or throws, so every delegating method
     * below can read it without a null check.
     */
    SSLContext sslContext = null;


    public SSLSocketFactoryEx(KeyStore keyStore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {

        sslContext = SSLContext.getInstance("TLS");

        // The varargs constructor receives this single keyStore as a one-element array, so the
        // manager list holds the default store's managers followed by this store's managers.
        TrustManager tm = new KeyStoresTrustManagerEX(keyStore);

        // Null key managers mean no client certificate is offered during the handshake, and the
        // null SecureRandom lets the context use its default source.
        sslContext.init(null, new TrustManager[] {tm}, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Each call fetches the context's factory afresh; the returned socket is unconnected and
        // the caller must connect it before any handshake.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
            int localPort) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(host, port, localHost,
                localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddress, int localPort) throws IOException {
        return sslContext.getSocketFactory().createSocket(address, port,
                localAddress, localPort);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        // Layers TLS over the already connected socket s; with autoClose true, closing the
        // returned socket also closes s.
        return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslContext.getSocketFactory().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslContext.getSocketFactory().getSupportedCipherSuites();
    }
    /**
     * Trust manager that merges several stores: a server chain is trusted when any one backing
     * manager accepts it.
     */
    public static class KeyStoresTrustManagerEX implements X509TrustManager {

	        // The backing set of trust managers
	        protected ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();

	        /**
	         * Each factory uses the platform's default algorithm, and any failure in getInstance
	         * or init is rethrown unchecked, so construction either yields a usable list or
	         * throws.
	         */
	        protected KeyStoresTrustManagerEX(final KeyStore... additionalkeyStores) {
	            final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

	            try {
	                // The default Trustmanager with default keystore
	                final TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	                // The cast selects init(KeyStore) over the parameters overload, and a null
	                // KeyStore makes the factory load the platform's default trust material.
	                original.init((KeyStore) null);
	                factories.add(original);

	                // A null entry here also loads the default material, so the default store's
	                // managers would then appear twice in the list.
	                for (final KeyStore keyStore : additionalkeyStores) {
	                    final TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	                    additionalCerts.init(keyStore);
	                    factories.add(additionalCerts);
	                }

	            } catch (final Exception e) {
	                throw new RuntimeException(e);
	            }

	            /*
	             * Iterate over the returned trustmanagers, and hold on to any that are X509TrustManagers
	             */
	            for (final TrustManagerFactory tmf : factories)
	                for (final TrustManager tm : tmf.getTrustManagers())
	                    if (tm instanceof X509TrustManager)
	                        x509TrustManagers.add((X509TrustManager) tm);

	            // Guarantees the list is non-empty, which the get(0) call in checkClientTrusted
	            // relies on.
	            if (x509TrustManagers.size() == 0)
	                throw new RuntimeException("Couldn't find any X509TrustManagers");

	        }

	        /*
	         * Delegate to the default trust manager.
	         */
	        @Override
			public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
	            // Client chains are judged by the default store's first manager only; the
	            // caller-supplied stores take no part in this check.
	            final X509TrustManager defaultX509TrustManager = x509TrustManagers.get(0);
	            defaultX509TrustManager.checkClientTrusted(chain, authType);
	        }

	        /*
	         * Loop over the trustmanagers until we find one that accepts our server
	         */
	        @Override
			public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
	            // Example: a chain rejected by the default manager but accepted by the supplied
	            // store's manager returns on the second pass. A chain that every manager rejects
	            // reaches the exception below, which carries no message or cause from the
	            // individual managers.
	            for (final X509TrustManager tm : x509TrustManagers)
	                try {
	                    tm.checkServerTrusted(chain, authType);
	                    return;
	                } catch (final CertificateException e) {
	                    // Not trusted by this manager; try the next one.
	                }
	            throw new CertificateException();
	        }

	        @Override
			public X509Certificate[] getAcceptedIssuers() {
	            // Union of every manager's issuers in list order; an issuer present in more than
	            // one store appears more than once.
	            final List<X509Certificate> list = new ArrayList<X509Certificate>();
	            for (final X509TrustManager tm : x509TrustManagers)
	                list.addAll(Arrays.asList(tm.getAcceptedIssuers()));
	            return list.toArray(new X509Certificate[list.size()]);
	        }
	    }
}
