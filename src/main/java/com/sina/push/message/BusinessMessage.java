package com.sina.push.message;

import com.sina.push.net.socket.PushPacket;

/**
 * Business data the app sends up through the long connection (PushManager.sendBusinessData).
 */
public class BusinessMessage {
    private final String aid;
    private final byte[] data;

    public BusinessMessage(String aid, byte[] data) {
        this.aid = aid;
        this.data = data;
    }

    public PushPacket toPacket() {
        return new PushPacket(PushPacket.CMD_BUSINESS).putString(aid).putBytes(data);
    }
}
