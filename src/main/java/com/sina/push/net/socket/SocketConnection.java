package com.sina.push.net.socket;

import android.content.Context;
import android.text.TextUtils;

import com.sina.push.exception.PushException;
import com.sina.push.net.info.NetworkOperator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to a push server that carries PushPackets.
 */
public class SocketConnection {
    private static final int CONNECT_TIMEOUT = 20 * 1000;

    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    /**
     * Opens the connection at once. With useProxy the socket is tunnelled through the HTTP proxy
     * named by the http.proxyHost and http.proxyPort properties (HTTP CONNECT). Without a network
     * it fails with the IOException "NoSignalException".
     */
    public SocketConnection(String host, int port, Context context, boolean useProxy) throws IOException, PushException {
        if (TextUtils.isEmpty(host) || port <= 0 || port > 65535) {
            throw new PushException("invalid server address " + host + ":" + port);
        }
        if (!NetworkOperator.isNetworkAvailable(context)) {
            throw new IOException("NoSignalException");
        }
        String proxyHost = System.getProperty("http.proxyHost");
        socket = new Socket();
        try {
            if (useProxy && !TextUtils.isEmpty(proxyHost)) {
                socket.connect(new InetSocketAddress(proxyHost, Integer.getInteger("http.proxyPort", 80)), CONNECT_TIMEOUT);
                openTunnel(host, port);
            } else {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            }
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    private void openTunnel(String host, int port) throws IOException {
        OutputStream os = socket.getOutputStream();
        os.write(("CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n\r\n").getBytes("US-ASCII"));
        os.flush();
        // Read the answer byte by byte so that no byte of the push stream is taken by a buffer.
        InputStream is = socket.getInputStream();
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = is.read();
            if (c < 0) {
                throw new IOException("proxy closed the connection");
            }
            head.append((char) c);
        }
        String status = head.substring(0, head.indexOf("\r\n"));
        if (!status.matches("HTTP/1\\.[01] 200.*")) {
            throw new IOException("proxy refused: " + status);
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public synchronized void send(PushPacket packet) throws IOException {
        packet.writeTo(out);
    }

    public PushPacket read() throws IOException, PushException {
        return PushPacket.readFrom(in);
    }

    /**
     * Sends the packet and waits for the answer.
     */
    public PushPacket request(PushPacket packet) throws IOException, PushException {
        send(packet);
        return read();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
