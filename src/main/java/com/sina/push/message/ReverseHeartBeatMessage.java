package com.sina.push.message;

import com.sina.push.net.socket.PushPacket;

/**
 * The answer to a heartbeat the server started.
 */
public class ReverseHeartBeatMessage {
    private final String aid;

    public ReverseHeartBeatMessage(String aid) {
        this.aid = aid;
    }

    public PushPacket toPacket() {
        return new PushPacket(PushPacket.CMD_REVERSE_HEARTBEAT).putString(aid);
    }
}
