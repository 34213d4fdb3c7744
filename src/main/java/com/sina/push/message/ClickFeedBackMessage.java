/*
 * Holds a click report and serialises it into a CMD_CLICK_FEEDBACK packet.
 */
package com.sina.push.message;

import com.sina.push.net.socket.PushPacket;

/**
 * Tells the server that the notification of a message was clicked.
 */
public class ClickFeedBackMessage {
    private final String msgId;
    private final String aid;

    public ClickFeedBackMessage(String msgId, String aid) {
        this.msgId = msgId;
        this.aid = aid;
    }

    public String getMsgId() {
        return msgId;
    }

    public PushPacket toPacket() {
        // The body is msgId then aid as UTF strings, with null written as an empty string. The
        // server reads fields by position, so the order must stay fixed.
        return new PushPacket(PushPacket.CMD_CLICK_FEEDBACK).putString(msgId).putString(aid);
    }

    @Override
    public String toString() {
        return "ClickFeedBackMessage[msgId=" + msgId + "]";
    }
}
