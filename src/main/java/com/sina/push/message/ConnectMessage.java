/*
 * Carries the eight session fields and writes them into a CMD_CONNECT packet in a fixed order.
 */
package com.sina.push.message;

import com.sina.push.net.socket.PushPacket;

/**
 * Opens a session: step 0 asks the dispatcher (ConnectState) for the device's ids and a gateway,
 * step 1 logs in to that gateway (PushController.handleConnectAck).
 */
public class ConnectMessage {
    private final String aid;
    private final String gwid;
    private final String clientUa;
    private final int appid;
    private final String gsid;
    private final long uid;
    private final String gdid;
    private final int step;

    public ConnectMessage(String aid, String gwid, String clientUa, int appid, String gsid, long uid, String gdid, int step) {
        this.aid = aid;
        this.gwid = gwid;
        this.clientUa = clientUa;
        this.appid = appid;
        this.gsid = gsid;
        this.uid = uid;
        this.gdid = gdid;
        this.step = step;
    }

    public PushPacket toPacket() {
        // Fields follow constructor order: aid, gwid and clientUa as UTF strings, appid as a
        // 4-byte int, gsid, uid as an 8-byte long, gdid, then step. The server parses by position,
        // so reordering or inserting a field breaks the login.
        return new PushPacket(PushPacket.CMD_CONNECT).putString(aid).putString(gwid).putString(clientUa)
                .putInt(appid).putString(gsid).putLong(uid).putString(gdid).putInt(step);
    }

    @Override
    public String toString() {
        // clientUa, gsid, gdid and step are left out of the log text.
        return "ConnectMessage[aid=" + aid + ", gwid=" + gwid + ", appid=" + appid + ", uid=" + uid + "]";
    }
}
