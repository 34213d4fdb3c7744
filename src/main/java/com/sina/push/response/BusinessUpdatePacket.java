/*
 * Holds the raw bytes of a business update command, taken from the body by PushPacket.readBytes;
 * SinaPushService.handleBusinessUpdate takes such a packet and logs it.
 */
package com.sina.push.response;

import com.sina.push.net.socket.PushPacket;

import java.io.DataInputStream;
import java.io.IOException;

public class BusinessUpdatePacket extends Packet {
    private final byte[] data;

    public BusinessUpdatePacket(DataInputStream in) throws IOException {
        data = PushPacket.readBytes(in);
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BusinessUpdatePacket[length=" + data.length + "]";
    }
}
