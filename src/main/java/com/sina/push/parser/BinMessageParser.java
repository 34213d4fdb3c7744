/*
 * Turns one framed PushPacket from the server into a typed response Packet. parse picks the
 * response class from the command byte and hands it the body stream, and each response constructor
 * reads its own fields from that stream in a fixed order. A null packet, an unknown command, or a
 * body that ends early or fails to read all come out as PushParseException, so callers handle one
 * exception type.
 */
package com.sina.push.parser;

import com.sina.push.exception.PushParseException;
import com.sina.push.net.socket.PushPacket;
import com.sina.push.response.AckPacket;
import com.sina.push.response.BusinessUpdatePacket;
import com.sina.push.response.ConnectAckPacket;
import com.sina.push.response.ControlPacket;
import com.sina.push.response.DisconnectPacket;
import com.sina.push.response.FeedBackResultPacket;
import com.sina.push.response.HeartBeatPacket;
import com.sina.push.response.NotifyPacket;
import com.sina.push.response.OfflinePacket;
import com.sina.push.response.Packet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a server packet from a PushPacket by its command byte.
 */
public class BinMessageParser {

    public static Packet parse(PushPacket packet) throws PushParseException {
        if (packet == null) {
            throw new PushParseException("no packet");
        }
        // The body is opened once before the switch, and the chosen constructor consumes only the
        // fields it needs from this stream.
        DataInputStream in = packet.openBody();
        try {
            switch (packet.getCmd()) {
                case PushPacket.CMD_CONNECT_ACK:
                    return new ConnectAckPacket(in);
                case PushPacket.CMD_HEARTBEAT_ACK:
                    return new HeartBeatPacket(in);
                case PushPacket.CMD_ACK:
                    return new AckPacket(in);
                case PushPacket.CMD_DISCONNECT:
                    return new DisconnectPacket(in);
                case PushPacket.CMD_FEEDBACK_RESULT:
                    return new FeedBackResultPacket(in);
                case PushPacket.CMD_CONTROL:
                    return new ControlPacket(in);
                case PushPacket.CMD_BUSINESS_UPDATE:
                    return new BusinessUpdatePacket(in);
                case PushPacket.CMD_NOTIFY:
                    return new NotifyPacket(in);
                case PushPacket.CMD_OFFLINE:
                    return new OfflinePacket(in);
                default:
                    throw new PushParseException("unknown command " + packet.getCmd());
            }
        } catch (IOException e) {
            // An IOException here, for example an EOFException when the body is shorter than the
            // fields the class reads, is wrapped with the command number and keeps the original
            // exception as its cause.
            throw new PushParseException("bad body of command " + packet.getCmd(), e);
        }
    }
}
