package com.sina.push.net.socket;

import com.sina.push.exception.PushException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One frame of the push protocol: a command byte, the body length (4 bytes, big-endian) and the
 * body. Body fields are written in order: strings as UTF (2-byte length + modified UTF-8, null
 * as ""), ints and longs big-endian, byte arrays as a 4-byte length and the bytes.
 */
public class PushPacket {
    // client -> server
    public static final int CMD_CONNECT = 1;
    public static final int CMD_HEARTBEAT = 2;
    public static final int CMD_SMART_HEARTBEAT = 3;
    public static final int CMD_REVERSE_HEARTBEAT = 4;
    public static final int CMD_CLICK_FEEDBACK = 5;
    public static final int CMD_DELETE_FEEDBACK = 6;
    public static final int CMD_COMMAND_ACK = 7;
    public static final int CMD_CONTROL_ACK = 8;
    public static final int CMD_UPLOAD = 9;
    public static final int CMD_BUSINESS = 10;
    // server -> client
    public static final int CMD_CONNECT_ACK = 65;
    public static final int CMD_HEARTBEAT_ACK = 66;
    public static final int CMD_ACK = 67;
    public static final int CMD_DISCONNECT = 68;
    public static final int CMD_FEEDBACK_RESULT = 69;
    public static final int CMD_CONTROL = 70;
    public static final int CMD_BUSINESS_UPDATE = 71;
    public static final int CMD_NOTIFY = 72;
    public static final int CMD_OFFLINE = 73;

    private static final int MAX_BODY = 1024 * 1024;

    private final int cmd;
    private byte[] body;
    private ByteArrayOutputStream buffer;
    private DataOutputStream writer;

    /**
     * A packet to fill with the put methods.
     */
    public PushPacket(int cmd) {
        this.cmd = cmd;
        buffer = new ByteArrayOutputStream();
        writer = new DataOutputStream(buffer);
    }

    public PushPacket(int cmd, byte[] body) {
        this.cmd = cmd;
        this.body = body;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getBody() {
        if (body == null) {
            body = buffer.toByteArray();
        }
        return body;
    }

    public PushPacket putString(String value) {
        try {
            writer.writeUTF(value == null ? "" : value);
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
        return this;
    }

    public PushPacket putInt(int value) {
        try {
            writer.writeInt(value);
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
        return this;
    }

    public PushPacket putLong(long value) {
        try {
            writer.writeLong(value);
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
        return this;
    }

    public PushPacket putBytes(byte[] value) {
        try {
            byte[] bytes = value == null ? new byte[0] : value;
            writer.writeInt(bytes.length);
            writer.write(bytes);
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
        }
        return this;
    }

    /**
     * A reader over the body, for the fields in the order they were put.
     */
    public DataInputStream openBody() {
        return new DataInputStream(new ByteArrayInputStream(getBody()));
    }

    public static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > MAX_BODY) {
            throw new IOException("bad field length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    public void writeTo(OutputStream out) throws IOException {
        byte[] data = getBody();
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeByte(cmd);
        dos.writeInt(data.length);
        dos.write(data);
        dos.flush();
    }

    /**
     * Blocks until a whole frame has arrived. An IOException (EOFException at the end of the
     * stream) means the connection is gone; a PushException means the frame is not valid.
     */
    public static PushPacket readFrom(InputStream in) throws IOException, PushException {
        DataInputStream dis = new DataInputStream(in);
        int cmd = dis.readUnsignedByte();
        int length = dis.readInt();
        if (length < 0 || length > MAX_BODY) {
            throw new PushException("bad packet length " + length);
        }
        byte[] data = new byte[length];
        dis.readFully(data);
        return new PushPacket(cmd, data);
    }

    @Override
    public String toString() {
        return "PushPacket[cmd=" + cmd + ", length=" + getBody().length + "]";
    }
}
