/*
 * Static helpers on paths and File objects: null paths count as absent, and delete removes a whole
 * tree.
 */
package com.weibo.mobileads.util;

import java.io.File;

/**
 * File checks and deletes for the ad cache.
 */
public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isDirExist(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean makeDirs(File dir) {
        // True if the directory is already there; otherwise the result of mkdirs, which is false
        // when a plain file holds the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // listFiles is null for a plain file, which ends the recursion; children go first because
        // File.delete fails on a non-empty directory, and only the top delete's result is
        // returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
