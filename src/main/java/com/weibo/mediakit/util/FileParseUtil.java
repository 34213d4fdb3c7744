/*
 * Small helpers that delete a file only when the path is non-empty and the file exists, and that
 * parse numbers with a fallback value instead of throwing.
 */
package com.weibo.mediakit.util;

import android.text.TextUtils;

import java.io.File;

public class FileParseUtil {

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Any parse failure, including null or a value out of int range, prints the stack trace and
     * returns defValue, so "12a" gives defValue.
     */
    public static int parseIntOrDefault(String value, int defValue) {
        int result = defValue;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int parseIntOrZero(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long parseLongOrZero(String value) {
        long result = 0L;
        try {
            result = Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
