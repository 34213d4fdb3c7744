/*
 * Reads a distribution channel string from the name of a marker entry inside the installed package
 * file and caches it in preferences. The cache is tagged with the marker value 422, so the package
 * is only scanned again when that tag is missing or different. init splits the string on "&" into
 * a name and an id, kept in static fields. Until init runs, both getters return "".
 */
package com.sina.weibocamera.common.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

    private final static String KEY_CHANNEL_VERSION = "prefer_channel_version";
    private final static String KEY_CHANNEL = "prefer_channel";
    private static String sChannelName = "";
    private static String sChannelId = "";

    /**
     * Opens the package at sourceDir as a zip and takes the first entry whose name contains
     * "META-INF/channel_", with that prefix removed; for example "META-INF/channel_A&B&7" yields
     * "A&B&7". If no entry matches or the zip can't be read, the built-in default is returned.
     * Either way the zip is closed in finally.
     */
    private static String getChannelFromFile(Context ctx) {
        String channel = "默认渠道&Default&0";
        String sourceDir = ctx.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains("META-INF/channel_")) {
                    channel = entryName.replace("META-INF/channel_", "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return channel;
    }

    public static void init(Context context) {
        String preferChannelNameAndId;
        int preferChannelVersion = PreferenceUtil.getInt(KEY_CHANNEL_VERSION);
        // The cached string is reused only when the stored tag equals 422. Otherwise the package
        // is scanned and both keys are rewritten, so later launches skip the scan.
        if (422 == preferChannelVersion) {
            preferChannelNameAndId = PreferenceUtil.getString(KEY_CHANNEL);
        } else {
            preferChannelNameAndId = getChannelFromFile(context);
            PreferenceUtil.setString(KEY_CHANNEL, preferChannelNameAndId);
            PreferenceUtil.setInt(KEY_CHANNEL_VERSION, 422);
        }

        // The string needs at least three "&"-separated parts, and part 0 is not read. The default
        // string gives the name "Default" and the id "0".
        String[] channelTmp = preferChannelNameAndId.split("&");
        sChannelName = channelTmp[1];
        sChannelId = channelTmp[2];

    }

    public static String getChannelName() {
        return sChannelName;
    }

    public static String getChannelId() {
        return sChannelId;
    }
}
