package com.sina.push.message;

import com.sina.push.net.socket.PushPacket;

/**
 * The answer to a ControlPacket: the control type, the value asked for and 0 (done) or 1 (not).
 */
public class ControlAckMessage {
    private final int type;
    private final int value;
    private final int status;

    public ControlAckMessage(int type, int value, int status) {
        this.type = type;
        this.value = value;
        this.status = status;
    }

    public PushPacket toPacket() {
        return new PushPacket(PushPacket.CMD_CONTROL_ACK).putInt(type).putInt(value).putInt(status);
    }

    @Override
    public String toString() {
        return "ControlAckMessage[type=" + type + ", value=" + value + ", status=" + status + "]";
    }
}
