/*
 * String helpers for MD5 hex digests and UTF-8 URL encoding that return a fallback value instead
 * of throwing.
 */
package com.weibo.mobileads;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static String md5(String txt) {
        String hashedTxt = txt;
        // Null and empty input are returned unchanged, not hashed.
        if (txt != null && !"".equals(txt)) {
            try {
                MessageDigest md5;
                md5 = MessageDigest.getInstance("MD5");
                md5.update(txt.getBytes());
                hashedTxt = new BigInteger(1, md5.digest()).toString(16);
                // BigInteger drops leading zero digits, so the hex is left-padded back to the full
                // 32 characters.
                while (hashedTxt.length() < 32) { // pad with 0s
                    hashedTxt = '0' + hashedTxt;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return hashedTxt;
    }

    public static String urlEncode(String txt) {
        String result = "";
        try {
            // Null becomes "", and "a b" becomes "a+b".
            result = (txt == null) ? "" : URLEncoder.encode(txt, "utf-8");
        } catch (UnsupportedEncodingException ignore) {
        }
        return result;
    }

}
