package com.sina.push.response;

/**
 * A packet from the push server, as BinMessageParser reads it from a PushPacket.
 */
public abstract class Packet {
}
