/*
 * Keep-alive frame whose body is only the aid, written as one UTF string.
 */
package com.sina.push.message;

import com.sina.push.net.socket.PushPacket;

public class HeartBeatMessage {
    private final String aid;

    public HeartBeatMessage(String aid) {
        this.aid = aid;
    }

    public PushPacket toPacket() {
        return new PushPacket(PushPacket.CMD_HEARTBEAT).putString(aid);
    }
}
