/*
 * Stand-in for the app's own backend, which can't be had here: the API host of ApiConfig, the
 * camera host of ApiHelper, the upload host (ApiHelper.HOST_MULTIMEDIA) and the push server
 * (PushUrls, under /api/), and the older request layer's host (utils.ApiConfig.BASE_URL, paths
 * without a prefix). A small HTTP server on loopback that keeps its state in memory
 * (ServerState, loaded from stubs/server/data.json) and answers every endpoint the app calls from
 * that state. Start it with
 *   java -cp <class path> server.StubServer [port] [data file]
 * and point the app at it with -Dapp.server.url=http://127.0.0.1:<port>/ .
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    /** The setting (a Java system property) that points the app's hosts at this server. */
    public static final String URL_PROPERTY = "app.server.url";
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    /** Requests whose timestamp is further than this from the server's clock get code -3. */
    static final long MAX_CLOCK_SKEW = 5 * 60 * 1000L;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final File dataFile;
    private ServerSocket socket;
    private ExecutorService threads;
    private ServerState state;

    public StubServer(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        StubServer server = new StubServer(new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        server.start(port);
        System.out.println("Stand-in server at " + server.url()
                + "  (run the app with -D" + URL_PROPERTY + "=" + server.url() + ")");
        // the server's threads are daemons; it runs until this process is ended
        Thread.currentThread().join();
    }

    /** Starts on the given port of the loopback address; 0 picks a free port. */
    public synchronized void start(int port) throws IOException {
        state = ServerState.load(dataFile);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        ServerSocket listening = socket;
        threads.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    threads.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        state.baseUrl = url();
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            threads.shutdownNow();
            socket = null;
        }
    }

    /** Loads the starting data again, dropping everything the requests changed. */
    public synchronized void reset() throws IOException {
        ServerState fresh = ServerState.load(dataFile);
        fresh.baseUrl = url();
        state = fresh;
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /**
     * One HTTP/1.1 exchange. The request target is taken as sent: the app puts characters such as
     * braces unescaped into query values (HttpUrl leaves them so), which a real server accepts
     * and the JDK's own HTTP server refuses, so the stand-in reads HTTP itself.
     */
    private static class Exchange {
        String path, rawQuery, contentType;
        byte[] body;
        OutputStream out;

        void send(int status, String type, byte[] bytes) throws IOException {
            String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Internal Server Error";
            out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        }
    }

    /** Answers the requests of one connection in turn until the client closes it. */
    private void serve(Socket client) {
        try (Socket connection = client) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String target = line.split(" ")[1];
                Map<String, String> headers = new HashMap<>();
                for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                    int colon = header.indexOf(':');
                    headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
                }
                Exchange exchange = new Exchange();
                int mark = target.indexOf('?');
                exchange.path = URLDecoder.decode(mark < 0 ? target : target.substring(0, mark), "UTF-8");
                exchange.rawQuery = mark < 0 ? null : target.substring(mark + 1);
                exchange.contentType = headers.get("content-type");
                exchange.body = readBody(in, headers);
                exchange.out = out;
                handle(exchange);
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    /** A line ending in CRLF, without it; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(readFully(in, size));
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] bytes = new byte[size];
        for (int read = 0, n; read < size; read += n) {
            if ((n = in.read(bytes, read, size - read)) < 0) {
                throw new IOException("body cut short");
            }
        }
        return bytes;
    }

    public ServerState state() {
        return state;
    }

    private void handle(Exchange exchange) throws IOException {
        try {
            String path = exchange.path;
            if (path.equals("/share/qrcode")) {
                // The app's QR code for share cards: a placeholder picture.
                path = "/media/icon.png";
            }
            if (path.startsWith("/media/") || path.startsWith("/files/")) {
                serveFile(exchange, path);
                return;
            }
            ServerState.Request request = readRequest(exchange);
            Object answer;
            ServerState current = state;
            synchronized (current) {
                if (path.startsWith("/v2/")) {
                    request.path = path.substring(4);
                    answer = checkSigned(current, request);
                    if (answer == null) {
                        answer = current.api(request);
                    }
                } else if (path.startsWith("/api/")) {
                    request.path = path.substring(5);
                    answer = current.push(request);
                } else if (path.startsWith("/2/")) {
                    request.path = path.substring(3);
                    answer = current.upload(request);
                } else {
                    request.path = path.substring(1);
                    answer = current.older(request);
                }
            }
            if (answer == null) {
                exchange.send(404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.send(200, "application/json; charset=utf-8",
                        GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The app signs every call to its own hosts (HttpParam.fill/signature): timestamp, nonce_str
     * and sign, the MD5 of the sorted non-empty query parameters. Returns the error answer, or
     * null when the request passes.
     */
    static JsonObject checkSigned(ServerState state, ServerState.Request request) {
        Map<String, String> query = request.query;
        String sign = query.get("sign");
        if (sign == null || !sign.equals(sign(query))) {
            return ServerState.result(-4, "invalid signature", null);
        }
        long timestamp;
        try {
            timestamp = Long.parseLong(query.get("timestamp"));
        } catch (NumberFormatException e) {
            timestamp = 0;
        }
        long now = System.currentTimeMillis();
        if (Math.abs(now - timestamp) > MAX_CLOCK_SKEW) {
            JsonObject data = new JsonObject();
            data.addProperty("server_timestamp", now);
            return ServerState.result(-3, "invalid timestamp", data);
        }
        String nonce = query.get("nonce_str");
        if (nonce == null || !state.nonces.add(nonce)) {
            return ServerState.result(-2, "duplicated nonce_str", null);
        }
        return null;
    }

    /** The same rule as the app's HttpParam.signature(). */
    static String sign(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if ("sign".equals(key) || value == null || value.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(key).append('=').append(value);
        }
        return md5(builder.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private ServerState.Request readRequest(Exchange exchange) {
        ServerState.Request request = new ServerState.Request();
        request.query = parseForm(exchange.rawQuery);
        request.params = new HashMap<>(request.query);
        byte[] body = exchange.body;
        String type = exchange.contentType;
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            request.params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(request, body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            request.body = body;
        }
        return request;
    }

    /** Form fields go to params; the first file part becomes the body. */
    private static void readMultipart(ServerState.Request request, byte[] body, String boundary) {
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headerStart = start + marker.length + 2;
            int next = indexOf(body, marker, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=")) {
                if (request.body == null) {
                    request.body = content;
                }
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String between(String text, String from, String to) {
        int i = text.indexOf(from);
        return i < 0 ? null : text.substring(i + from.length(), text.indexOf(to, i + from.length()));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private void serveFile(Exchange exchange, String path) throws IOException {
        byte[] bytes = null;
        if (path.startsWith("/files/")) {
            bytes = state.files.get(path.substring("/files/".length()));
        } else {
            File file = new File(new File(dataFile.getParentFile(), "media"), path.substring("/media/".length()));
            if (file.isFile() && !path.contains("..")) {
                bytes = Files.readAllBytes(file.toPath());
            }
        }
        if (bytes == null) {
            exchange.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            exchange.send(200, "application/octet-stream", bytes);
        }
    }

    static JsonElement toJson(Object value) {
        return GSON.toJsonTree(value);
    }
}
