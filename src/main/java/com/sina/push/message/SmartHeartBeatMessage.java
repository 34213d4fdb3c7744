package com.sina.push.message;

import com.sina.push.net.socket.PushPacket;

/**
 * A heartbeat that also tells the server the interval the client will keep.
 */
public class SmartHeartBeatMessage {
    private final String aid;
    private final long interval;

    public SmartHeartBeatMessage(String aid, long interval) {
        this.aid = aid;
        this.interval = interval;
    }

    public PushPacket toPacket() {
        return new PushPacket(PushPacket.CMD_SMART_HEARTBEAT).putString(aid).putLong(interval);
    }
}
