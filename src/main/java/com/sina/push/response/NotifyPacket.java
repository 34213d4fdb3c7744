/*
 * Reads one push message as two readUTF strings, id then JSON; each carries a two-byte length, so
 * either is at most 65535 encoded bytes. OfflinePacket reads its messages with this same
 * constructor.
 */
package com.sina.push.response;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A push message: its id and its JSON.
 */
public class NotifyPacket extends Packet {
    private final String msgId;
    private final String srcJson;

    public NotifyPacket(DataInputStream in) throws IOException {
        msgId = in.readUTF();
        srcJson = in.readUTF();
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSrcJson() {
        return srcJson;
    }

    @Override
    public String toString() {
        return "NotifyPacket[msgId=" + msgId + ", json=" + srcJson + "]";
    }
}
