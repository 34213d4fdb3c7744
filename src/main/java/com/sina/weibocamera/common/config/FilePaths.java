package com.sina.weibocamera.common.config;

import com.sina.weibocamera.common.utils.Constants;

/**
 * The temp folder and picture size keys of Constants, and the sticker library's process-wide
 * load flags: loaded and initialized for the sticker list, enabled for the cached style list.
 * The flags start false in every new process.
 */
public class FilePaths {
    public static final String tmpDir = Constants.TMP_PATH;
    public static final String[] picSizeKeys = Constants.IMAGE_TYPE;

    public static boolean loaded;
    public static boolean initialized;
    public static boolean enabled;
}
