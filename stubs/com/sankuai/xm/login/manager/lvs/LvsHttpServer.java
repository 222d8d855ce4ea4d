// Stand-in for the IM server's HTTP APIs (the host the setting xm.http.host names), a server on this
// machine's loopback: the profile cards of the accounts the IM server stand-in (LvsServer) signed in
// (/uinfo/api/v1/user/get; the name is the account's passport; an id it doesn't know gets the
// server's error, rescode 10100), and the emotion packages (/xs/v2/emotion/IDS or /xs/v2/emotion/list):
// one package, pkg-1, of two placeholder stickers, st-1 (红) and st-2 (蓝), plain coloured squares
// (/xs/v2/emotion/pkg-1/st-1.png); a package it doesn't hold gets rescode 404. The file API keeps
// each file put to it (/xs/file/v1, named by the "name" header) under a new id, answers its id and url
// (/xs/file/v1/ID), and gives it back there.
package com.sankuai.xm.login.manager.lvs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class LvsHttpServer implements AutoCloseable {
    private static final String EMOTION = "/xs/v2/emotion/";
    private static final String FILES = "/xs/file/v1";
    private static final String[][] STICKERS = {{"st-1", "红", "ff0000"}, {"st-2", "蓝", "0000ff"}};

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public LvsHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's address, as xm.http.host takes it. */
    public String host() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] bytes = readAll(exchange.getRequestBody());
        String body = new String(bytes, StandardCharsets.UTF_8);
        try {
            if (path.equals(FILES) && exchange.getRequestMethod().equals("PUT")) {
                String id = UUID.randomUUID().toString();
                files.put(id, bytes);
                String name = exchange.getRequestHeaders().getFirst("name");
                String url = host() + FILES + "/" + id;
                System.out.println("-- IM file server: " + name + ", " + bytes.length + " bytes, at " + url);
                answer(exchange, "application/json", new JSONObject().put("rescode", 0).put("data", new JSONObject()
                        .put("id", id).put("url", url).put("name", name).put("size", bytes.length)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(FILES + "/")) {
                byte[] file = files.get(path.substring(FILES.length() + 1));
                answer(exchange, "application/octet-stream", file == null ? new byte[0] : file);
            } else if (path.equals("/uinfo/api/v1/user/get")) {
                answer(exchange, "application/json", cards(new JSONObject(body).optJSONArray("ul")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(EMOTION) && path.endsWith(".png")) {
                String[] sticker = sticker(path.substring(EMOTION.length(), path.length() - 4));
                if (sticker == null) {
                    answer(exchange, "text/plain", new byte[0]);
                } else {
                    answer(exchange, "image/png", png(Integer.parseInt(sticker[2], 16)));
                }
            } else if (path.startsWith(EMOTION)) {
                answer(exchange, "application/json", packages(path.substring(EMOTION.length())).getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, "application/json", "{\"rescode\":404,\"message\":\"no such api\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            answer(exchange, "application/json", ("{\"rescode\":400,\"message\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String cards(JSONArray ids) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            long uid = ids.getLong(i);
            String passport = LvsServer.getInstance().passport(uid);
            if (passport != null) {
                data.put(new JSONObject().put("id", uid).put("name", passport).put("status", 0)
                        .put("uts", System.currentTimeMillis()));
            }
        }
        if (data.length() == 0) {
            return new JSONObject().put("rescode", 10100).put("message", "no user " + ids).toString();
        }
        return new JSONObject().put("rescode", 0).put("data", data).toString();
    }

    private String packages(String ids) throws Exception {
        for (String id : ids.split(",")) {
            if (!id.equals("list") && !id.equals("pkg-1")) {
                return new JSONObject().put("rescode", 404).put("message", "no emotion package " + id).toString();
            }
        }
        JSONArray stickers = new JSONArray();
        for (String[] sticker : STICKERS) {
            String url = host() + EMOTION + "pkg-1/" + sticker[0] + ".png";
            stickers.put(new JSONObject().put("stickerId", sticker[0]).put("name", sticker[1]).put("url", url)
                    .put("thumbUrl", url).put("width", "64").put("height", "64").put("format", "png"));
        }
        JSONObject pkg = new JSONObject().put("packageId", "pkg-1").put("version", "1").put("name", "占位表情")
                .put("iconUrl", host() + EMOTION + "pkg-1/st-1.png").put("description", "placeholder stickers")
                .put("stickers", stickers);
        return new JSONObject().put("rescode", 0).put("data", new JSONArray().put(pkg)).toString();
    }

    private static String[] sticker(String path) {
        for (String[] sticker : STICKERS) {
            if (path.equals("pkg-1/" + sticker[0])) {
                return sticker;
            }
        }
        return null;
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, new Color(rgb).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
