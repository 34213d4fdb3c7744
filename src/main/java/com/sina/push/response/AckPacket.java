package com.sina.push.response;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The server's confirmation of a message; ack type 1 asks the client to confirm it in turn.
 */
public class AckPacket extends Packet {
    private final int ackType;
    private final long msgId;

    public AckPacket(DataInputStream in) throws IOException {
        ackType = in.readInt();
        msgId = in.readLong();
    }

    public int getAckType() {
        return ackType;
    }

    public long getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "AckPacket[type=" + ackType + ", msgId=" + msgId + "]";
    }
}
