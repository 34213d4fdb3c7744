package com.sina.push.response;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The answer to a ConnectMessage. From the dispatcher it gives the device's ids and the gateway
 * to log in to; from the gateway it confirms the login. Result 0 is success.
 */
public class ConnectAckPacket extends Packet {
    private final int result;
    private final String aid;
    private final String gdid;
    private final String gwid;
    private final String gatewayHost;
    private final int gatewayPort;

    public ConnectAckPacket(DataInputStream in) throws IOException {
        result = in.readInt();
        aid = in.readUTF();
        gdid = in.readUTF();
        gwid = in.readUTF();
        gatewayHost = in.readUTF();
        gatewayPort = in.readInt();
    }

    public int getResult() {
        return result;
    }

    public String getAid() {
        return aid;
    }

    public String getGdid() {
        return gdid;
    }

    public String getGwid() {
        return gwid;
    }

    public String getGatewayHost() {
        return gatewayHost;
    }

    public int getGatewayPort() {
        return gatewayPort;
    }

    @Override
    public String toString() {
        return "ConnectAckPacket[result=" + result + ", aid=" + aid + ", gdid=" + gdid + ", gateway=" + gatewayHost + ":" + gatewayPort + "]";
    }
}
