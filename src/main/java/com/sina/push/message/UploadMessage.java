package com.sina.push.message;

import com.sina.push.net.socket.PushPacket;

/**
 * Data the app sends up through the long connection (PushManager.sendUploadData).
 */
public class UploadMessage {
    private final String aid;
    private final byte[] data;

    public UploadMessage(String aid, byte[] data) {
        this.aid = aid;
        this.data = data;
    }

    public PushPacket toPacket() {
        return new PushPacket(PushPacket.CMD_UPLOAD).putString(aid).putBytes(data);
    }
}
