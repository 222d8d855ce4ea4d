// Stand-in for the navigation playback's servers, on this machine's loopback, one address for all of
// them: the object store the recordings are zipped up to (PUT and GET /BUCKET/OBJECT; the setting
// mss.server), the navigation service (navi.server): its route service (direction/driving/v1,
// direction/riding/navi_riding, direction/walking/navi: a route between the request's two points) and
// its record service (api/navi/navi_tool/playback/postV2, which takes the uploaded recording's index
// info, and api/navi/task/token, the screenshot upload's token), the
// screenshot store (POST navitool; navi.pic.server) and the playback task server (api/navi/tasklistV2,
// a device's tasks, and api/navi/taskV2, one task's data; navi.playback.server). It keeps each
// recording and record task it is sent, lists a device's tasks (the recordings it uploaded: their
// object keys start with the MD5 of its uuid) and serves each task's data, which names its recording
// in the object store, back. Each is printed.
// It stands in for the navigation's error report servers too: the feedback service (mapchannel/venus_token,
// the picture upload's token; mapchannel/navi_category, the report's categories of a travel type, from
// navi/feedback-categories.json; mapchannel/navi_feed_back, the report; navi.feedback.server) and the
// picture store (POST extrastorage/new/BUCKET with an issued token; navi.feedback.pic.server). It keeps
// each picture (served back at its link) and report, and prints each report with its picture's link.
package com.sankuai.scsx.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.sankuai.navisdk.location.provider.NewMockLocationProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaybackServer implements Closeable {

    /** The record tasks posted, each the recording's index info, in order; a task's id is "task-N". */
    public final List<JsonObject> tasks = new CopyOnWriteArrayList<>();
    /** The object store: "BUCKET/OBJECT" to its bytes. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /** The error reports sent, each its query (errorType, issueType, travelType, imgList, ...), in order. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** The picture upload's tokens issued. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private final HttpServer server;

    public PlaybackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** http://HOST:PORT/, the address of each of the playback's servers. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = WifiReportServer.form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String method = exchange.getRequestMethod();
        if (path.contains("/direction/") && "POST".equals(method)) {
            answer(exchange, 200, route(path.substring(path.indexOf("/direction/") + 11), query));
        } else if (path.endsWith("/api/navi/navi_tool/playback/postV2")) {
            // the task's JSON, which the app's converter sends as a JSON string
            JsonElement posted = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            JsonObject info = JsonParser.parseString(posted.isJsonPrimitive() ? posted.getAsString() : posted.toString())
                    .getAsJsonObject().getAsJsonObject("indexInfo");
            tasks.add(info);
            System.out.println("-- playback server: task-" + tasks.size() + " recorded, case " + string(info, "caseId")
                    + ", uuid " + string(info, "uuid") + ", " + info.getAsJsonObject("s3Date").get("s3Object").getAsString());
            answer(exchange, 200, "{\"status\":0,\"message\":\"success\"}");
        } else if (path.endsWith("/api/navi/tasklistV2")) {
            JsonArray list = new JsonArray();
            // the device's tasks: the recordings it uploaded, whose objects lie under the MD5 of its uuid
            String device = md5(String.valueOf(query.get("uuid"))) + "/";
            for (int i = 0; i < tasks.size(); i++) {
                // no call of the app marks a task as collected: the collected list (isCollect=1) is empty
                if (!"1".equals(query.get("isCollect"))
                        && tasks.get(i).getAsJsonObject("s3Date").get("s3Object").getAsString().startsWith(device)) {
                    list.add(item(i));
                }
            }
            System.out.println("-- playback server: tasks of " + query.get("uuid") + (
                    "1".equals(query.get("isCollect")) ? " (collected)" : "") + ": " + list.size());
            answer(exchange, 200, "{\"status\":0,\"data\":{\"count\":" + list.size() + ",\"list\":" + list + "}}");
        } else if (path.endsWith("/api/navi/taskV2")) {
            int index = index(query.get("task_id"));
            System.out.println("-- playback server: task " + query.get("task_id") + (index < 0 ? " unknown" : " served"));
            answer(exchange, 200, index < 0 ? "{\"status\":1,\"message\":\"no such task\"}"
                    : "{\"status\":0,\"data\":{\"indexInfo\":" + tasks.get(index) + "}}");
        } else if (path.endsWith("/api/navi/task/token")) {
            answer(exchange, 200, "{\"success\":true,\"token\":\"" + query.get("bucket") + "-" + System.nanoTime()
                    + "\",\"expireTime\":" + (System.currentTimeMillis() + 3_600_000L) + "}");
        } else if (path.endsWith("/navitool") && "POST".equals(method)) {
            String key = "navitool/" + objects.size();
            objects.put(key, body);
            System.out.println("-- playback server: screenshot " + key + ", " + body.length + " bytes");
            answer(exchange, 200, "{\"success\":true,\"data\":{\"fileKey\":\"" + key + "\",\"originalLink\":\"" + url()
                    + key + "\",\"originalFileSize\":" + body.length + "}}");
        } else if (path.endsWith("/mapchannel/venus_token")) {
            String token = "travelfeedback-" + System.nanoTime();
            tokens.add(token);
            answer(exchange, 200, "{\"code\":0,\"bucket\":\"travelfeedback\",\"signature\":\"" + token
                    + "\",\"expireTime\":" + (System.currentTimeMillis() + 3_600_000L) + "}");
        } else if (path.contains("/extrastorage/new/") && "POST".equals(method)) {
            if (!tokens.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 200, "{\"success\":false}");
                return;
            }
            byte[] picture = part(exchange, body);
            String key = path.substring(path.lastIndexOf('/') + 1) + "/" + objects.size();
            objects.put(key, picture);
            System.out.println("-- feedback server: picture " + key + ", " + picture.length + " bytes");
            answer(exchange, 200, "{\"success\":true,\"data\":{\"fileKey\":\"" + key + "\",\"originalLink\":\"" + url()
                    + key + "\",\"originalFileSize\":" + picture.length + ",\"isImage\":true}}");
        } else if (path.endsWith("/mapchannel/navi_category")) {
            // the travel type's list: driving (1), or riding and walking (3, 4, 6)
            JsonElement list = CATEGORIES.getAsJsonObject("travelTypes").get(String.valueOf(query.get("travelType")));
            JsonElement categories = list == null ? null : CATEGORIES.get(list.getAsString());
            answer(exchange, 200, categories == null ? "{\"status\":400,\"msg\":\"no such travel type\"}"
                    : "{\"status\":200,\"msg\":\"成功\",\"result\":{\"result\":" + categories + "}}");
        } else if (path.endsWith("/mapchannel/navi_feed_back")) {
            reports.add(query);
            JsonArray pictures = JsonParser.parseString(String.valueOf(query.get("imgList"))).getAsJsonArray();
            System.out.println("-- feedback server: report " + query.get("errorType") + ", type " + query.get("issueType")
                    + ", travel type " + query.get("travelType") + ", picture " + (pictures.size() == 0 || pictures.get(0).isJsonNull()
                    || pictures.get(0).getAsString().isEmpty() ? "none" : pictures.get(0).getAsString()));
            answer(exchange, 200, "{\"status\":200,\"msg\":\"成功\",\"result\":" + reports.size() + "}");
        } else if ("PUT".equals(method)) {
            objects.put(path.substring(1), body);
            System.out.println("-- playback server: stored " + path.substring(1) + ", " + body.length + " bytes");
            answer(exchange, 200, "");
        } else if ("GET".equals(method) && objects.containsKey(path.substring(1))) {
            byte[] object = objects.get(path.substring(1));
            System.out.println("-- playback server: sent " + path.substring(1) + ", " + object.length + " bytes");
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, object.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(object);
            }
        } else {
            answer(exchange, 404, "");
        }
    }

    /**
     * The route service's answer: the straight way from the request's origin to its destination (LAT,LNG
     * each), its length the great-circle distance, its time that length at the mode's pace (the
     * navigator's mock-drive speeds: 90 km/h driving, 25 km/h riding or walking); its shape, [lat, lng]
     * points.
     */
    private static String route(String service, Map<String, String> query) {
        String[] a = query.get("origin").split(",");
        String[] b = query.get("destination").split(",");
        double lat1 = Math.toRadians(Double.parseDouble(a[0]));
        double lat2 = Math.toRadians(Double.parseDouble(b[0]));
        double dLng = Math.toRadians(Double.parseDouble(b[1]) - Double.parseDouble(a[1]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        long distance = Math.round(2 * 6371008.8 * Math.asin(Math.sqrt(h)));
        float kmh = service.startsWith("driving/") ? NewMockLocationProvider.initialSpeedKmh : NewMockLocationProvider.fallbackSpeedKmh;
        long seconds = Math.round(distance * 3.6f / kmh);
        System.out.println("-- route server: " + service + " " + query.get("origin") + " to " + query.get("destination") + ": "
                + distance + " m, " + seconds + " s");
        return "{\"status\":0,\"message\":\"success\",\"route\":{\"distance\":" + distance + ",\"duration\":" + seconds
                + ",\"points\":[[" + a[0] + "," + a[1] + "],[" + b[0] + "," + b[1] + "]]}}";
    }

    /** The first part's content of a multipart body: the file the form sends. */
    private static byte[] part(HttpExchange exchange, byte[] body) {
        String boundary = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).replaceAll(".*boundary=", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return start < 4 || end < 0 ? body : Arrays.copyOfRange(body, start, end);
    }

    /** The list row of task {@code index}, as the panel's online list reads it. */
    private JsonObject item(int index) {
        JsonObject info = tasks.get(index);
        JsonObject item = new JsonObject();
        item.addProperty("id", "task-" + (index + 1));
        item.addProperty("uuid", string(info, "uuid"));
        item.addProperty("naviID", string(info, "caseId"));
        item.addProperty("deviceType", "Android");
        item.addProperty("startTime", info.has("startNaviPlayback") ? info.get("startNaviPlayback").getAsLong() : 0L);
        item.addProperty("endTime", info.has("stopNaviPlayback") ? info.get("stopNaviPlayback").getAsLong() : 0L);
        item.addProperty("PlaybackDataVersion", info.has("playbackDataVersion") ? info.get("playbackDataVersion").getAsInt() : 0);
        item.addProperty("dataServerVersion", info.has("dataServerVersion") ? info.get("dataServerVersion").getAsInt() : 0);
        return item;
    }

    private int index(String id) {
        try {
            int index = Integer.parseInt(String.valueOf(id).replace("task-", "")) - 1;
            return index < tasks.size() ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The report's categories of each travel type, as the feedback service keeps them. */
    private static final JsonObject CATEGORIES = categories();

    private static JsonObject categories() {
        try (java.io.InputStream in = PlaybackServer.class.getResourceAsStream("/navi/feedback-categories.json")) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
