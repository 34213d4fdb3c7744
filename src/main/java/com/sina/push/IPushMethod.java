/*
 * Declares what an app can ask of the push client: channel and user set-up, sending data,
 * refreshing the connection, log switches, and reading its gdid and gwid. The channel calls take
 * untyped strings.
 */
package com.sina.push;

/**
 * The commands an app gives the push SDK.
 */
public interface IPushMethod {

    void initPushChannel(String... params);

    String getGdid();

    void switchUser(String uid, String token);

    void close();

    void switchChannelTo(String... params);

    void setPushLoggable(boolean isLoggable);

    void sendUploadData(byte[] data);

    void refreshConnection();

    String getGwid();

    void setLogEnabled(boolean isEnable);
}
