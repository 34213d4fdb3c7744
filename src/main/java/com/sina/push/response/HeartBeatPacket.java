package com.sina.push.response;

import java.io.DataInputStream;
import java.io.IOException;

public class HeartBeatPacket extends Packet {
    private final boolean fromServer;

    public HeartBeatPacket(DataInputStream in) throws IOException {
        fromServer = in.readInt() == 1;
    }

    /**
     * True when the server started this heartbeat and waits for a ReverseHeartBeatMessage; false
     * when it answers the client's heartbeat.
     */
    public boolean isFromServer() {
        return fromServer;
    }

    @Override
    public String toString() {
        return "HeartBeatPacket[fromServer=" + fromServer + "]";
    }
}
