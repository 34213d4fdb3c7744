/*
 * A control command from the server, read as two big-endian four-byte ints in order, type then
 * value; what each type means is decided by whoever handles the packet.
 */
package com.sina.push.response;

import java.io.DataInputStream;
import java.io.IOException;

public class ControlPacket extends Packet {
    private final int type;
    private final int value;

    public ControlPacket(DataInputStream in) throws IOException {
        type = in.readInt();
        value = in.readInt();
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ControlPacket[type=" + type + ", value=" + value + "]";
    }
}
