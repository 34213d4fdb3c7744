/*
 * Finds the distribution channel of the installed APK from the name of a META-INF/channel_ entry
 * inside it, and keeps the channel's name and id in static fields. initChannel must run before the
 * getters, which otherwise return empty strings. The raw channel string is stored in preferences,
 * so the APK is scanned again only while the stored marker differs from 452.
 */
package com.sina.weibocamera.common.util;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    private static String channelId = "";
    private static String channelName = "";

    public static void initChannel(Context context) {
        String channel = "";

        if (452 == PreferenceUtil2.getInt("prefer_channel_version")) {
            channel = PreferenceUtil2.getString("prefer_channel");
        } else {
            channel = readChannelFromApk(context);
            PreferenceUtil2.putString("prefer_channel", channel);
            PreferenceUtil2.putInt("prefer_channel_version", 452);
        }
        // The channel string needs at least three '&'-separated parts, with the name at index 1
        // and the id at index 2. Fewer parts throw ArrayIndexOutOfBoundsException. The built-in
        // default gives name Default and id 0.
        String[] channelArr = channel.split("&");
        channelName = channelArr[1];
        channelId = channelArr[2];
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getChannelName() {
        return channelName;
    }

    private static String readChannelFromApk(Context context) {
        ZipFile zipFile = null;
        String channel = "默认渠道&Default&0";
        try {
            String apkPath = context.getApplicationInfo().sourceDir;
            zipFile = new ZipFile(apkPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // The first entry whose name contains the prefix wins, and the channel is that
                // name with the prefix removed. With no such entry, or on IOException, the default
                // stays.
                if (entryName.contains("META-INF/channel_")) {
                    channel = entryName.replace("META-INF/channel_", "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return channel;
    }

}
