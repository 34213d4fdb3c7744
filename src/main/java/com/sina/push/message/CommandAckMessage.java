/*
 * Holds the message id and aid to acknowledge, and builds a CMD_COMMAND_ACK packet from them.
 */
package com.sina.push.message;

import com.sina.push.net.socket.PushPacket;

/**
 * Confirms a server packet that asked for confirmation (AckPacket of type 1).
 */
public class CommandAckMessage {
    private final String msgId;
    private final String aid;

    public CommandAckMessage(String msgId, String aid) {
        this.msgId = msgId;
        this.aid = aid;
    }

    public PushPacket toPacket() {
        // Same field layout as the click feedback, msgId then aid; only the command byte tells the
        // two apart.
        return new PushPacket(PushPacket.CMD_COMMAND_ACK).putString(msgId).putString(aid);
    }

    @Override
    public String toString() {
        return "CommandAckMessage[msgId=" + msgId + "]";
    }
}
