package com.weibo.mobileads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's ad server, on loopback. It keeps the ads of each position and the
 * creatives they show, answers the SDK's ad requests (sdkad.php) from them, and keeps the action
 * reports (actionad.php) with their display, click and close counts, answering those with the ads
 * too, and the clicks the SDK reports one by one (sdkclick.php). Point the SDK at it with the system
 * property mobileads.server = getBaseUrl().
 */
public class AdServer {

    private final HttpServer server;
    private final Map<String, List<JSONObject>> adsByPosition = new LinkedHashMap<>();
    private final Map<String, byte[]> resources = new HashMap<>();
    private final List<Map<String, String>> adRequests = new ArrayList<>();
    private final List<JSONObject> actions = new ArrayList<>();
    private final List<Map<String, String>> clicks = new ArrayList<>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/interface/sdk/sdkad.php", this::serveAds);
        server.createContext("/interface/sdk/actionad.php", this::takeActions);
        server.createContext("/interface/sdk/sdkclick.php", this::takeClick);
        server.createContext("/res/", this::serveResource);
    }

    public AdServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Keeps a creative; returns the URL the SDK downloads it from. */
    public synchronized String putResource(String name, byte[] data) {
        resources.put(name, data);
        return getBaseUrl() + "/res/" + name;
    }

    /** Adds an ad (in the SDK's JSON form) to the position named by its posid. */
    public synchronized void putAd(JSONObject ad) {
        String posId = ad.optString("posid");
        if (!adsByPosition.containsKey(posId)) {
            adsByPosition.put(posId, new ArrayList<JSONObject>());
        }
        adsByPosition.get(posId).add(ad);
    }

    /** The form fields of each ad request, oldest first. */
    public synchronized List<Map<String, String>> getAdRequests() {
        return new ArrayList<>(adRequests);
    }

    /** Every action entry reported so far, oldest first. */
    public synchronized List<JSONObject> getActions() {
        return new ArrayList<>(actions);
    }

    /** The fields of each click reported, oldest first. */
    public synchronized List<Map<String, String>> getClicks() {
        return new ArrayList<>(clicks);
    }

    private void serveAds(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        synchronized (this) {
            adRequests.add(form);
        }
        replyAds(exchange, form);
    }

    /** Answers with the ads of the form's positions. */
    private void replyAds(HttpExchange exchange, Map<String, String> form) throws IOException {
        JSONArray answer = new JSONArray();
        synchronized (this) {
            String posIds = form.get("posid");
            for (String posId : posIds == null ? new String[0] : posIds.split(",")) {
                List<JSONObject> ads = adsByPosition.get(posId);
                for (int i = 0; ads != null && i < ads.size(); i++) {
                    answer.put(ads.get(i));
                }
            }
        }
        // The SDK reads the ads with the server's settings and takes a reply ending in "OK" as a
        // success.
        String reply;
        try {
            reply = new JSONObject().put("background_delay_display_time", 600).put("ads", answer) + "OK";
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, 200, reply.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    /** Keeps the reported actions and, like an ad request, answers with the positions' ads. */
    private void takeActions(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        synchronized (this) {
            try {
                JSONArray reported = new JSONArray(form.containsKey("action") ? form.get("action") : "[]");
                for (int i = 0; i < reported.length(); i++) {
                    actions.add(reported.getJSONObject(i));
                }
            } catch (JSONException e) {
                reply(exchange, 400, "bad action".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
        }
        replyAds(exchange, form);
    }

    /** Keeps a reported click; the SDK takes a reply ending in "OK" as a success. */
    private void takeClick(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        synchronized (this) {
            clicks.add(form);
        }
        reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private void serveResource(HttpExchange exchange) throws IOException {
        byte[] data;
        synchronized (this) {
            data = resources.get(exchange.getRequestURI().getPath().substring("/res/".length()));
        }
        if (data == null) {
            reply(exchange, 404, new byte[0], "text/plain");
        } else {
            reply(exchange, 200, data, "application/octet-stream");
        }
    }

    /** The url-encoded form fields of the request body and query. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String text : new String[]{query, body.toString("UTF-8")}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
