// Stand-in for the Wi-Fi scan report server (the Matrix Wi-Fi SDK's ReportApi.report, the setting
// matrix.wifi.server), on this machine's loopback: it takes each form-encoded report posted to any path
// (uploadList, reportTimestamp, isCompress, bmMessageType; the body gzipped, a compressed list too),
// keeps it, prints it, and answers it as taken whole ({code: 0, data: {failList: []}}).
package com.sankuai.scsx.common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public final class WifiReportServer implements Closeable {

    /** The reports taken, each its path and form fields. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public WifiReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::report);
        server.start();
    }

    /** http://HOST:PORT, the report server's address (the setting matrix.wifi.server). */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("path", exchange.getRequestURI().getPath());
        // the SDK gzips each request's body (Content-Encoding: gzip)
        InputStream in = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
        report.putAll(form(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        if ("1".equals(report.get("isCompress")) && report.containsKey("uploadList")) {
            // a compressed list is gzipped, then Base64
            byte[] list = Base64.getDecoder().decode(report.get("uploadList"));
            report.put("uploadList", new String(new GZIPInputStream(new ByteArrayInputStream(list)).readAllBytes(), StandardCharsets.UTF_8));
        }
        reports.add(report);
        System.out.println("-- Wi-Fi report " + reports.size() + " " + report);
        byte[] bytes = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"failList\":[]}}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The names and values of a form-encoded body or a URL's query, in order (none where it is null or empty). */
    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int equals = pair.indexOf('=');
            values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
