package push;

import com.sina.push.net.socket.PushPacket;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the push SDK's socket server (its dispatcher and gateway), which can't be had.
 * It speaks the SDK's packet protocol (com.sina.push.net.socket.PushPacket) on one port of this
 * machine: a device connects (ConnectMessage step 0) and gets an aid, a gdid and this server as
 * its gateway, logs in (step 1) and keeps the connection; heartbeats are answered, click feedback
 * is recorded. push(appid, json) hands a message to every device of the app, at once when it is
 * online, else when it logs in next (as an OfflinePacket).
 *
 * The SDK finds the server through the system property push.server=host:port (see the SDK's
 * ServerConfig). Run on its own: java push.PushServer [port] (default 4828); it then also takes
 * messages over HTTP on port+1: POST /push?appid=1090 with the message JSON as the body, for
 * example {"extra":{"title":"..","content":"..","extra":{"scheme":"weibocamera://topic?tid=1"}}}.
 */
public class PushServer {
    private final ServerSocket serverSocket;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final List<String> clicks = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong();

    private static class Device {
        final String aid;
        final String gdid;
        final int appid;
        volatile long uid;
        volatile OutputStream out;
        final List<String[]> pending = new ArrayList<>();

        Device(String aid, String gdid, int appid) {
            this.aid = aid;
            this.gdid = gdid;
            this.appid = appid;
        }
    }

    /**
     * Listens on the loopback address; port 0 takes a free port (see getPort).
     */
    public PushServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "push-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * The value for the system property push.server.
     */
    public String getAddress() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + getPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "push-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Device online = null;
        OutputStream out = null;
        try {
            InputStream in = socket.getInputStream();
            out = socket.getOutputStream();
            while (true) {
                PushPacket packet = PushPacket.readFrom(in);
                DataInputStream body = packet.openBody();
                switch (packet.getCmd()) {
                    case PushPacket.CMD_CONNECT:
                        String aid = body.readUTF();
                        String gwid = body.readUTF();
                        body.readUTF(); // client ua
                        int appid = body.readInt();
                        body.readUTF(); // gsid
                        long uid = body.readLong();
                        String gdid = body.readUTF();
                        int step = body.readInt();
                        if (step == 0) {
                            Device device = register(aid, appid);
                            send(out, connectAck(0, device, "gw-" + device.aid, socket));
                        } else {
                            Device device = devices.get(aid);
                            if (device == null || !device.gdid.equals(gdid)) {
                                send(out, connectAck(1, null, gwid, socket));
                                break;
                            }
                            device.uid = uid;
                            send(out, connectAck(0, device, gwid, socket));
                            login(device, out);
                            online = device;
                        }
                        break;
                    case PushPacket.CMD_HEARTBEAT:
                    case PushPacket.CMD_SMART_HEARTBEAT:
                        send(out, new PushPacket(PushPacket.CMD_HEARTBEAT_ACK).putInt(0));
                        break;
                    case PushPacket.CMD_CLICK_FEEDBACK:
                        String msgId = body.readUTF();
                        clicks.add(msgId);
                        send(out, new PushPacket(PushPacket.CMD_FEEDBACK_RESULT).putString(msgId).putInt(0));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // the device went away
        } finally {
            if (online != null) {
                synchronized (online) {
                    // the device may have logged in again on another connection since
                    if (online.out == out) {
                        online.out = null;
                    }
                }
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private Device register(String aid, int appid) {
        if (aid != null && devices.containsKey(aid)) {
            return devices.get(aid);
        }
        String newAid = aid == null || aid.isEmpty() ? "aid" + UUID.randomUUID().toString().replace("-", "") : aid;
        Device device = new Device(newAid, "gdid" + UUID.randomUUID().toString().replace("-", ""), appid);
        devices.put(newAid, device);
        return device;
    }

    private void login(Device device, OutputStream out) throws IOException {
        synchronized (device) {
            device.out = out;
            if (!device.pending.isEmpty()) {
                PushPacket offline = new PushPacket(PushPacket.CMD_OFFLINE).putInt(device.pending.size());
                for (String[] message : device.pending) {
                    offline.putString(message[0]).putString(message[1]);
                }
                device.pending.clear();
                send(out, offline);
            }
        }
    }

    private static PushPacket connectAck(int result, Device device, String gwid, Socket socket) {
        return new PushPacket(PushPacket.CMD_CONNECT_ACK).putInt(result)
                .putString(device != null ? device.aid : "").putString(device != null ? device.gdid : "")
                .putString(gwid).putString(socket.getLocalAddress().getHostAddress()).putInt(socket.getLocalPort());
    }

    private static void send(OutputStream out, PushPacket packet) throws IOException {
        synchronized (out) {
            packet.writeTo(out);
        }
    }

    /**
     * Sends the message JSON to every device of the app (kept for those offline) and returns its
     * message id.
     */
    public String push(int appid, String json) {
        String msgId = String.valueOf(ids.incrementAndGet());
        for (Device device : devices.values()) {
            if (device.appid != appid) {
                continue;
            }
            synchronized (device) {
                OutputStream out = device.out;
                try {
                    if (out == null) {
                        throw new IOException("offline");
                    }
                    send(out, new PushPacket(PushPacket.CMD_NOTIFY).putString(msgId).putString(json));
                } catch (IOException e) {
                    device.out = null;
                    device.pending.add(new String[]{msgId, json});
                }
            }
        }
        return msgId;
    }

    /**
     * Whether the device with this gdid is logged in now.
     */
    public boolean isOnline(String gdid) {
        for (Device device : devices.values()) {
            if (device.gdid.equals(gdid) && device.out != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The gdids given to the app's devices.
     */
    public List<String> getGdids(int appid) {
        List<String> gdids = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.appid == appid) {
                gdids.add(device.gdid);
            }
        }
        return gdids;
    }

    /**
     * Ids of the messages whose click the devices reported.
     */
    public List<String> getClicks() {
        return clicks;
    }

    /**
     * Takes messages over HTTP on the loopback port: POST /push?appid=<appid> with the message
     * JSON as the body; answers {"msg_id":".."}.
     */
    public void takeMessages(int port) throws IOException {
        HttpServer control = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        control.createContext("/push", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            int appid = Integer.parseInt(URLDecoder.decode(query.replaceAll(".*appid=([^&]*).*", "$1"), "UTF-8"));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            byte[] answer = ("{\"msg_id\":\"" + push(appid, body.toString("UTF-8")) + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        control.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4828;
        PushServer server = new PushServer(port);
        server.takeMessages(port + 1);
        System.out.println("push server on " + server.getAddress() + ", messages: POST http://127.0.0.1:" + (port + 1) + "/push?appid=<appid>");
    }
}
