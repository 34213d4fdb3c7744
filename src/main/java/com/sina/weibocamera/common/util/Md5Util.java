/*
 * Computes MD5 digests of bytes, text and whole files. Bytes and text go to DigestUtil, while a
 * file is read here in 8 KB blocks and only the final hex conversion uses DigestUtil.
 */
package com.sina.weibocamera.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests in lower-case hex.
 */
public class Md5Util {

    public static String md5(byte[] bytes) {
        return DigestUtil.digest(bytes, "MD5");
    }

    public static String md5(String text) {
        return DigestUtil.digest(text, "MD5");
    }

    /**
     * Null when the file cannot be read.
     */
    public static String md5File(File file) {
        // try-with-resources closes the stream whether the loop ends or throws; any failure,
        // including a missing file, is logged and gives null.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return DigestUtil.toHex(digest.digest());
        } catch (Exception e) {
            LogUtil2.logException(e);
            return null;
        }
    }
}
