package com.sina.push.response;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The server closes the session: wait waitTime seconds, then reconnect after retryDelay seconds
 * (-1: do not reconnect).
 */
public class DisconnectPacket extends Packet {
    private final int waitTime;
    private final int retryDelay;

    public DisconnectPacket(DataInputStream in) throws IOException {
        waitTime = in.readInt();
        retryDelay = in.readInt();
    }

    public int getWaitTime() {
        return waitTime;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    @Override
    public String toString() {
        return "DisconnectPacket[wait=" + waitTime + ", retryDelay=" + retryDelay + "]";
    }
}
