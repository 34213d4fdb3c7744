package com.sina.weibocamera.common.util;

import java.security.MessageDigest;

/**
 * Hex digests of strings and bytes.
 */
public class DigestUtil {

    /**
     * Lower-case hex digest of the UTF-8 bytes; null when the algorithm is unknown.
     */
    public static String digest(String text, String algorithm) {
        try {
            return digest(text.getBytes("UTF-8"), algorithm);
        } catch (Exception e) {
            return null;
        }
    }

    public static String digest(byte[] bytes, String algorithm) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
