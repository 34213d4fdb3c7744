package com.sina.push.message;

import com.sina.push.net.socket.PushPacket;

/**
 * Tells the server that the notification of a message was dismissed.
 */
public class DeleteFeedBackMessage {
    private final String msgId;
    private final String aid;

    public DeleteFeedBackMessage(String msgId, String aid) {
        this.msgId = msgId;
        this.aid = aid;
    }

    public PushPacket toPacket() {
        return new PushPacket(PushPacket.CMD_DELETE_FEEDBACK).putString(msgId).putString(aid);
    }
}
