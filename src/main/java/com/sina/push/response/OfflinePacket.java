/*
 * Reads a four-byte count and then that many NotifyPacket records back to back from the same
 * stream.
 */
package com.sina.push.response;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages kept for the device while it was offline.
 */
public class OfflinePacket extends Packet {
    private final List<NotifyPacket> messages = new ArrayList<>();

    public OfflinePacket(DataInputStream in) throws IOException {
        // A count of zero or less leaves the list empty; a count larger than the records present
        // ends in an EOFException on the first missing read.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            messages.add(new NotifyPacket(in));
        }
    }

    public List<NotifyPacket> getMessages() {
        return messages;
    }

    @Override
    public String toString() {
        return "OfflinePacket[count=" + messages.size() + "]";
    }
}
