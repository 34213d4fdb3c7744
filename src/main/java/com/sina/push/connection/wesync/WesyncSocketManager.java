/*
 * Opens a TLS socket to the given address while the object is constructed, using a context
 * initialised with the caller's trust managers. Callers take the connected socket from getSocket
 * and end it with shutdown.
 */
package com.sina.push.connection.wesync;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * A TLS socket to a wesync server, trusting the given trust managers.
 */
public class WesyncSocketManager {
    private final Socket socket;

    public WesyncSocketManager(Context context, String ip, int port, TrustManager[] trustManagers, int timeout) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, null);
        // The socket is created unconnected so that connect below can apply the timeout in
        // milliseconds; a timeout of 0 waits without limit.
        socket = sslContext.getSocketFactory().createSocket();
        socket.connect(new InetSocketAddress(ip, port), timeout);
    }

    public Socket getSocket() {
        return socket;
    }

    public void shutdown() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
