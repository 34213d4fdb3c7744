package com.sina.push.utils;

import java.security.MessageDigest;

public class DigestUtil {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null if the text is null.
     */
    public static String digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
