package com.sina.push.utils;

/**
 * Address of the push server used while DataCenterConfig.useCustomServer is on. It comes from the
 * system property "push.server" ("host:port"), read once when the class loads; without it the
 * server is looked for on this machine at port 4828.
 */
public class ServerConfig {
    public static String host;
    public static int port;

    public static String debugIp;
    public static int debugPort;

    static {
        String server = System.getProperty("push.server", "127.0.0.1:4828");
        int colon = server.lastIndexOf(':');
        host = server.substring(0, colon);
        port = Integer.parseInt(server.substring(colon + 1));
    }
}
