/*
 * Reads the server's answer to a click feedback: the message id as a readUTF string (a two-byte
 * length, then modified UTF-8), then the result as a four-byte int, in this order.
 */
package com.sina.push.response;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The server's answer to a click feedback: 0 taken, 1 send it again.
 */
public class FeedBackResultPacket extends Packet {
    private final String msgId;
    private final int result;

    public FeedBackResultPacket(DataInputStream in) throws IOException {
        msgId = in.readUTF();
        result = in.readInt();
    }

    public String getMsgId() {
        return msgId;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "FeedBackResultPacket[msgId=" + msgId + ", result=" + result + "]";
    }
}
