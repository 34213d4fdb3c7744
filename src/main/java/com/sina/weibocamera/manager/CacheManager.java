/*
 * Measures and clears the app's cache: the internal cache directory, the external one only while
 * storage reports mounted, and whatever CacheCleaner tracks. getCacheSize adds up the byte counts
 * and turns them into a short size string. clearCache deletes both directories recursively and
 * passes the rest to CacheCleaner.clearOnExit. Both methods check the external storage state each
 * time they are called.
 */
package com.sina.weibocamera.manager;

import android.content.Context;
import android.os.Environment;

import com.sina.weibocamera.common.manager.CacheCleaner;
import com.sina.weibocamera.common.util.FileUtils;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {
    /**
     * 返回缓存大小
     */
    public static String getCacheSize(Context context) {
        long cacheSize = 0;
        try {
            // If any step throws, the bytes counted before it are still formatted and returned.
            cacheSize = FileUtils.getSize(context.getCacheDir());
            if (Environment.getExternalStorageState()
                           .equals(android.os.Environment.MEDIA_MOUNTED)) {
                cacheSize += FileUtils.getSize(context.getExternalCacheDir());
            }
            cacheSize += CacheCleaner.getInstance().measureSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatSize(cacheSize);
    }

    /**
     * 清除所有缓存
     */
    public static void clearCache(Context context) {
        deleteRecursively(context.getCacheDir());
        if (Environment.getExternalStorageState()
                       .equals(android.os.Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
        }
        CacheCleaner.getInstance().clearOnExit();
    }

    /**
     * Deletes depth-first, children before their directory, and stops with false at the first
     * child it cannot remove, leaving the rest in place. A null root counts as success. A
     * directory whose listing returns null is deleted directly.
     */
    private static boolean deleteRecursively(File root) {
        if (root != null &&
            root.isDirectory()) {
            String[] children = root.list();
            if (children == null) {
                return root.delete();
            }
            for (String child : children) {
                if (!deleteRecursively(new File(root,
                                                child))) {
                    return false;
                }
            }
        }

        return root == null || root.delete();
    }

    /**
     * Divides by 1024 up to four times and picks the largest unit whose value is at least 1,
     * rounding half-up to two places. For example, 1,572,864 bytes gives kb 1536 and MSize 1.5, so
     * the result is "1.50M". Anything under 1024 bytes prints "0K".
     */
    private static String formatSize(double size) {
        String result;
        double kb = size / 1024;
        double MSize = kb / 1024;
        double GSize = MSize / 1024;
        double TSize = GSize / 1024;

        if (kb < 1) {
            result = "0K";
        } else if (MSize < 1) {
            // Going through Double.toString rounds the shortest decimal form of the value, so
            // 1.005 becomes "1.01"; new BigDecimal(1.005) holds 1.00499… and would round to
            // "1.00".
            result = new BigDecimal(Double.toString(kb)).setScale(2, BigDecimal.ROUND_HALF_UP)
                                                        .toPlainString() + "KB";

        } else if (GSize < 1) {
            result = new BigDecimal(Double.toString(MSize)).setScale(2, BigDecimal.ROUND_HALF_UP)
                                                           .toPlainString() + "M";

        } else if (TSize < 1) {
            result = new BigDecimal(Double.toString(GSize)).setScale(2, BigDecimal.ROUND_HALF_UP)
                                                           .toPlainString() + "GB";
        } else {
            result = new BigDecimal(TSize).setScale(2, BigDecimal.ROUND_HALF_UP)
                                          .toPlainString() + "TB";
        }

        return result;
    }
}
