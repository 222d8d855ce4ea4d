// Stand-in for the remote config (Horn) server, on this machine's loopback: it holds a config (a JSON object)
// by type, given with start.horn as TYPE=JSON[;TYPE=JSON], and answers the config SDK's fetches: one type
// (GET /horn?...&from=TYPE) with its config and etag, or 304 where the device sent that etag; a batch
// (POST /hornNew, {TYPE: "{etag, query}"}) with each type it holds whose etag the device hasn't got. A type
// it holds no config of is answered as off (no config), which the app takes as its defaults.
package com.sankuai.scsx.common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HornServer implements Closeable {

    private final HttpServer server;

    /** The configs by type. */
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    public HornServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/horn", this::single);
        server.createContext("/hornNew", this::batch);
        server.start();
    }

    /** http://HOST:PORT, the config server's address (the setting horn.server). */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Holds the configs TYPE=JSON[;TYPE=JSON]; an entry that is not a type and a JSON object is printed and left out. */
    public void put(String text) {
        for (String entry : StartApp.calls(text)) {
            int equals = entry.indexOf('=');
            try {
                if (equals <= 0) {
                    throw new JSONException("no TYPE=");
                }
                configs.put(entry.substring(0, equals).trim(), new JSONObject(entry.substring(equals + 1)).toString());
            } catch (JSONException e) {
                System.out.println("-- start.horn: not TYPE=JSON: " + entry + " (" + e.getMessage() + ")");
            }
        }
    }

    private void single(HttpExchange exchange) throws IOException {
        String type = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            type = pair.startsWith("from=") ? URLDecoder.decode(pair.substring("from=".length()), "UTF-8") : type;
        }
        String etag = etag(type);
        if (etag != null && etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", etag);
        }
        answer(exchange, data(type));
    }

    private void batch(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject asked = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> types = asked.keys(); types.hasNext(); ) {
                String type = types.next();
                String etag = etag(type);
                if (etag == null || !etag.equals(new JSONObject(asked.getString(type)).optString("etag"))) {
                    answer.put(type, new JSONObject().putOpt("etag", etag).put("data", data(type).toString()).toString());
                }
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        answer(exchange, answer);
    }

    /** A type's config as the SDK stores it: {customer: the config, horn: its version, cache time and whether it is off}. */
    private JSONObject data(String type) throws IOException {
        String config = configs.get(type);
        try {
            JSONObject data = new JSONObject().put("horn", new JSONObject().put("version", 1).put("cacheDuration", 10)
                    .put("overTime", config == null).toString());
            if (config != null) {
                System.out.println("-- config server: " + type + " = " + config);
            }
            return data.putOpt("customer", config);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private String etag(String type) {
        String config = configs.get(type);
        return config == null ? null : Integer.toHexString(config.hashCode());
    }

    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
