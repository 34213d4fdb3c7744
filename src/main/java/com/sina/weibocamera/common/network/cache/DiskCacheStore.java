/*
 * Stores strings on disk in a DiskLruCache under the app cache directory, keyed by the MD5 hex of
 * each caller key. Each entry holds one value, written as UTF-8 bytes and read back as a string.
 * The cache is capped at 10 MB and opened with the app version code.
 */
package com.sina.weibocamera.common.network.cache;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCacheStore {
    private DiskLruCache cache;
    private File directory;
    private int maxSize;
    private int appVersion;

    public DiskCacheStore(Context context) {
        File cacheDir = context.getCacheDir();
        directory = new File(cacheDir, "data-cache");
        maxSize = 10 * 1024 * 1024;
        // DiskLruCache discards existing entries when opened with a different app version, so an
        // app update starts with an empty cache.
        appVersion = getAppVersion(context);

        openCache();
    }

    private void openCache() {
        try {
            // Each entry has exactly one value, which is why reads and writes use index 0.
            cache = DiskLruCache.open(directory, appVersion, 1, maxSize);
        } catch (IOException e) {
            // Open errors are printed rather than thrown.
            e.printStackTrace();
        }
    }

    public String getString(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = cache.get(hashKey(key));
            if (snapshot == null) {
                return null;
            }

            return snapshot.getString(0);
        } finally {
            if (snapshot != null) {
                // Closing the snapshot releases its open file streams.
                snapshot.close();
            }
        }
    }

    public void putString(String key, String value) throws IOException {
        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(hashKey(key));
            // DiskLruCache returns null while another edit of the same key is in progress, and
            // this write is then dropped without error.
            if (editor == null) {
                return;
            }

            if (writeEntry(value, editor)) {
                cache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            if (editor != null) {
                // Aborting releases the entry's edit lock and discards the partial data before the
                // exception propagates.
                editor.abort();
            }
            throw e;
        }
    }

    protected boolean writeEntry(String value, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0));
            // A null value is written as an empty string.
            out.write(value == null ? "".getBytes("UTF-8") : value.getBytes("UTF-8"));
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    protected String hashKey(String key) throws UnsupportedEncodingException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes("UTF-8"));
            byte[] digest = md.digest();
            // Signum 1 reads the digest as a positive number. The hex output drops leading zeros,
            // so keys can be shorter than 32 characters, but they stay lowercase hex, which
            // DiskLruCache accepts.
            BigInteger bi = new BigInteger(1, digest);
            key = bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
            // falls back to the raw key
        }
        return key;
    }

    private int getAppVersion(Context context) {
        try {
            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to version 1 when the package cannot be found.
        return 1;
    }
}
