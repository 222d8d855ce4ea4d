/*
 * Starts an HTTP server on a free loopback port and sets the xm.http.host system property to its
 * address, so a test can point the client's HTTP calls at it. A request on any path is read in
 * full, recorded as a Received (path, headers, UTF-8 body, raw query) in the received list, and
 * answered with status 200 and the current answer string. A test sets the answer before it
 * triggers a call, then inspects received. Closing clears the property and stops the server.
 */
package com.sankuai.xm.im;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM HTTP server for a test, on this machine: the setting xm.http.host points at it; it
 * records each request (its query decoded on asking) and answers with the body the test gave.
 */
public final class ImHttpServer implements AutoCloseable {

    public static final class Received {
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;
        /** The request's query, as sent (URL-encoded). */
        public final String query;

        Received(String path, Map<String, List<String>> headers, String body, String query) {
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.query = query;
        }

        /** A query parameter's value, decoded; null when the request has none of that name. */
        public String param(String name) throws UnsupportedEncodingException {
            // With no query there are no pairs, so the method returns null. Each pair is split at
            // its first '=', and both sides are URL-decoded as UTF-8 before the compare, so the
            // first pair whose name matches wins.
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
            return null;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            // Only the first value of a header is returned; a missing or empty value list gives
            // null.
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    /**
     * The handler adds on the server's thread while the test reads on its own, hence a concurrent
     * list.
     */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /**
     * Volatile, so an answer set on the test thread is what the handler thread sends next; until a
     * test sets one, the reply is rescode 0 with no data.
     */
    private volatile String answer = "{\"rescode\":0}";

    public ImHttpServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] request = readAll(exchange.getRequestBody());
            received.add(new Received(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(),
                    new String(request, StandardCharsets.UTF_8), exchange.getRequestURI().getRawQuery()));
            // The length is counted in encoded bytes, not chars, so the declared length stays
            // right for non-ASCII answers such as Chinese names.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The actual port is known only after binding, so it is read back from the server's
        // address.
        System.setProperty("xm.http.host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void answer(String json) {
        answer = json;
    }

    @Override
    public void close() {
        System.clearProperty("xm.http.host");
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the stream in 4 KB chunks until read reports no more bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
