/*
 * Lazily fetches the platform's default HTTPS hostname verifier on the first call and returns that
 * same instance afterwards.
 */
package com.sina.weibocamera.common.network.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * hostName验证器，使用系统默认的校验
 */
public class HostnameVerifierProvider {

    private static HostnameVerifier verifier;

    public static HostnameVerifier getHostnameVerifier() {
        if (verifier == null) {
            verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        return verifier;
    }
}
