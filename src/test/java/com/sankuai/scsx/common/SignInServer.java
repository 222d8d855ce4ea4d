// Stand-in for the sign-in server (the account API that the app reaches through its long-connection
// tunnel), on this machine's loopback: it signs in any account name with a password, issuing a new
// token, signs out the tokens it issued, gives a store its IM account with a new IM token (by store id,
// or by the device's body), keeps the stores whose device reported, and answers a customer's latest
// order at a store from the orders placed with it; as the verification server, opens the SMS page for any
// request code, sends a new code for each ask (printed, as the phone would show it) and passes only that code;
// and, as the passport's account server, signs in any account name with a password, or a phone number with the
// SMS code sent to it, with a new token, and finds, changes and binds the passwords and phones of the accounts it
// holds. Each SMS code is new, or the setting start.sms.code where that is given. For scan to log in, it marks a
// desktop's code as scanned by the account of a token it issued, then has that account confirm or refuse it, and
// prints what the desktop learns. With a kept device it keeps its accounts and the tokens it issued for the next run.
// It does the operations a device made offline and synced later, once each. A call to any other address
// goes on to that address, as the tunnel sends it on; where that can't be reached, the call gets no answer.
// As the order backend, it sends each order placed at a store to the store's device at its order poll
// (through the push server the start gives it) until the device acks it, and counts a store's printers
// from its devices' reports; it keeps and answers heartbeats, location and safety reports and metrics,
// the locating logs and exceptions, the push token and uuid each device confirms, the receipts of the
// messages pushed to it and the results of the receipts it printed.
// It gives a store its service account on the IM channel (its IM account) and names the IM server's users
// by their accounts.
package com.sankuai.scsx.common;

import com.meituan.android.yoda.YodaConfirmTest;
import com.sankuai.xm.login.manager.lvs.LvsServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.zip.CRC32;

public final class SignInServer implements Closeable {

    private final HttpServer server;

    /** Signed-in account names by the tokens issued to them. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** Whether the device is a multi-device one, by the stores it reported for. */
    private final Map<String, Boolean> devices = new ConcurrentHashMap<>();

    /** The SMS code sent last, by verification request code. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    /** The newest order by customer and store ("userId@poiId"). */
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    /** The operations a device synced after it made them offline, by their uuid. */
    private final Map<String, JSONObject> operations = new ConcurrentHashMap<>();

    /** The passport's accounts by login name. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    /** The passport's SMS code sent last, by phone number. */
    private final Map<String, String> phoneCodes = new ConcurrentHashMap<>();

    /** The passport account signed in last, by device (the uuid header the SDK sends). */
    private final Map<String, String> signedIn = new ConcurrentHashMap<>();

    /** The scan-to-log-in codes scanned, by code (the uniqueId the desktop shows). */
    private final Map<String, ScanCode> scanCodes = new ConcurrentHashMap<>();

    /** The file the accounts and sessions are kept in between runs (a kept device's); null: this run's only. */
    private File kept;

    private static final class ScanCode {
        final String account;
        String outcome;

        ScanCode(String account) {
            this.account = account;
        }
    }

    private static final class Account {
        final String login;
        String password;
        String mobile;

        Account(String login) {
            this.login = login;
        }
    }

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/account/login", exchange -> answer(exchange, login(body(exchange))));
        server.createContext("/api/account/logout", exchange -> answer(exchange, logout(body(exchange))));
        server.createContext("/common/message/im/getImAccount", exchange -> answer(exchange, imAccount(exchange.getRequestURI().getQuery())));
        server.createContext("/common/message/im/getPoiPubInfo", exchange -> answer(exchange, poiPubInfo(exchange.getRequestURI().getQuery())));
        server.createContext("/common/message/im/queryCUserInfo", exchange -> answer(exchange, customers(body(exchange))));
        server.createContext("/storemanagement/employee/device/genWmPoiXmAccount", exchange -> answer(exchange, wmPoiXmAccount(body(exchange))));
        server.createContext("/storemanagement/employee/device/reportDeviceToWm", exchange -> answer(exchange, reportDevice(body(exchange))));
        server.createContext("/pieapi/order/queryLatestOrder", exchange -> answer(exchange, latestOrder(body(exchange))));
        server.createContext("/gw/login/qrCodeScan", exchange -> answer(exchange, qrCodeScan(YodaConfirmTest.readForm(exchange.getRequestBody()))));
        server.createContext("/gw/login/appScanConfirmLogin", exchange -> answer(exchange, scanConfirm(YodaConfirmTest.readForm(exchange.getRequestBody()))));
        server.createContext("/order/polling", exchange -> answer(exchange, orderPolling(body(exchange))));
        server.createContext("/order/push/ack", exchange -> answer(exchange, orderPushAck(body(exchange))));
        server.createContext("/print/push/ack", exchange -> answer(exchange, printPushAck(body(exchange))));
        server.createContext("/print/info", exchange -> answer(exchange, printInfo(body(exchange))));
        server.createContext("/api/monitor/alive", exchange -> answer(exchange, report(exchange, "heartbeat")));
        server.createContext("/loc/batch", exchange -> answer(exchange, report(exchange, "location batch")));
        server.createContext("/api/v1/qnh-fulfill/user/location/record", exchange -> answer(exchange, report(exchange, "location record")));
        server.createContext("/api/v1/qnh-fulfill/security/report", exchange -> answer(exchange, report(exchange, "navigation safety report")));
        server.createContext("/metrics/", exchange -> answer(exchange, report(exchange, "metrics")));
        server.createContext("/storemanagement/push/config/confirm", exchange -> answer(exchange, received(exchange, "push config confirmed")));
        server.createContext("/common/message/accountMessage/batchPushAck", exchange -> answer(exchange, received(exchange, "message receipt")));
        server.createContext("/printer/update", exchange -> answer(exchange, received(exchange, "print result")));
        server.createContext("/pieapi/rider/locatingLog/postLocatingException", exchange -> answer(exchange, report(exchange, "locating exception")));
        server.createContext("/pieapi/rider/locatingLog/batchPostLocatingLog", exchange -> answer(exchange, report(exchange, "locating log")));
        server.createContext("/bizapi/", exchange -> answer(exchange, passport(exchange)));
        server.createContext("/gw/", exchange -> answer(exchange, passport(exchange)));
        server.createContext("/v2/ext_api/", exchange -> answer(exchange, verification(exchange.getRequestURI().getPath(), YodaConfirmTest.readForm(exchange.getRequestBody()))));
        server.createContext("/pickselect/picking/asyncoperation/submit", exchange -> answer(exchange, submitOperations(body(exchange))));
        server.createContext("/", this::forward);
        server.start();
    }

    public String host() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** {operationList: [{opType, opUuid, operateTime, operationContent}]}: each operation done once (by opUuid). */
    private JSONObject submitOperations(JSONObject body) {
        org.json.JSONArray list = body.optJSONArray("operationList");
        if (list == null) {
            return result(1, "no operationList", null);
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject operation = list.optJSONObject(i);
            if (operation != null && operations.putIfAbsent(operation.optString("opUuid"), operation) == null) {
                System.out.println("-- operation synced: " + operation);
            }
        }
        return result(0, "success", true);
    }

    /**
     * A call to another address (the tunnel's request target is the full URL) goes to that address, and its
     * answer back; one that can't be reached gets no answer, as a network failure. Others: 404 no such api.
     */
    private void forward(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        if (uri.getHost() == null || (uri.getPort() == port() && InetAddress.getByName(uri.getHost()).isLoopbackAddress())) {
            answer(exchange, result(404, "no such api: " + uri, null));
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod(exchange.getRequestMethod());
            exchange.getRequestHeaders().forEach((name, values) -> {
                if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Connection")) {
                    values.forEach(value -> connection.addRequestProperty(name, value));
                }
            });
            byte[] body = read(exchange.getRequestBody());
            if (body.length > 0) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] answer = in == null ? new byte[0] : read(in);
            connection.getHeaderFields().forEach((name, values) -> {
                if (name != null && !name.equalsIgnoreCase("Transfer-Encoding") && !name.equalsIgnoreCase("Content-Length")
                        && !name.equalsIgnoreCase("Connection")) {
                    exchange.getResponseHeaders().put(name, values);
                }
            });
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** {accountName, password (a digest), appId} -> the user: a new token and the account. */
    private JSONObject login(JSONObject request) {
        String name = request.optString("accountName");
        if (name.isEmpty() || request.optString("password").isEmpty()) {
            return result(1, "账号或密码错误", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, name);
        CRC32 id = new CRC32();
        id.update(name.getBytes(StandardCharsets.UTF_8));
        JSONObject account = json("accountId", id.getValue(), "accountName", name, "username", name, "valid", 1);
        return result(0, "success", json("token", token, "accountInfo", account));
    }

    private JSONObject logout(JSONObject request) {
        return result(0, "success", sessions.remove(request.optString("token")) != null);
    }

    /** entityId=STORE -> that store's IM account: {account, xmToken}, the token new at each ask. */
    private JSONObject imAccount(String query) {
        String store = entityId(query);
        if (store.isEmpty()) {
            return result(1, "no store", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        return result(0, "success", json("account", storeImAccount(store), "xmToken", token));
    }

    private static String entityId(String query) {
        String store = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            store = pair.startsWith("entityId=") ? pair.substring("entityId=".length()) : store;
        }
        return store;
    }

    /** The IM account that the stand-in gives a store. */
    public static String storeImAccount(String store) {
        return "store-" + store;
    }

    /**
     * entityId=STORE -> the store's service account on the IM channel 1001, its IM account (its uid at
     * the IM server): {poiPubList: [{poiId, poiName, channelPubInfoMap: {"1001": {pubId, imChannel,
     * outerPoiId, outerPoiName, outerPoiAvatar}}}]}.
     */
    private JSONObject poiPubInfo(String query) {
        lastCall = System.currentTimeMillis();
        String store = entityId(query);
        if (store.isEmpty()) {
            return result(1, "no store", null);
        }
        JSONObject pub = json("pubId", LvsServer.getInstance().uid(storeImAccount(store)), "imChannel", 1001,
                "outerPoiId", store, "outerPoiName", "store " + store, "outerPoiAvatar", "");
        System.out.println("-- im/getPoiPubInfo, store " + store + ": " + pub);
        return result(0, "success", json("poiPubList", new org.json.JSONArray().put(
                json("poiId", store, "poiName", "store " + store, "channelPubInfoMap", json("1001", pub)))));
    }

    /**
     * {channelUserIds: [{xmUid, imChannel}]} -> {channelUsers: [{xmUid, userName, userAvatar, imChannel}]}:
     * each user that the IM server has an account of, named by its account; the others are left out.
     */
    private JSONObject customers(JSONObject body) {
        lastCall = System.currentTimeMillis();
        org.json.JSONArray asked = body.optJSONArray("channelUserIds");
        org.json.JSONArray users = new org.json.JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject user = asked.optJSONObject(i);
            String name = user == null ? null : LvsServer.getInstance().passport(user.optLong("xmUid"));
            if (name != null) {
                users.put(json("xmUid", user.optLong("xmUid"), "userName", name, "userAvatar", "", "imChannel", user.optInt("imChannel")));
            }
        }
        System.out.println("-- im/queryCUserInfo: " + users);
        return result(0, "success", json("channelUsers", users));
    }

    /** {storeId, entityType, multiDeviceAccount} -> the store's IM account: {wmPoiId, wmPoiName, account, xmToken}. */
    private JSONObject wmPoiXmAccount(JSONObject body) {
        String store = body.optString("storeId");
        if (store.isEmpty() || !body.has("multiDeviceAccount")) {
            return result(1, "no store", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        return result(0, "success", json("wmPoiId", store, "wmPoiName", "store " + store, "account", storeImAccount(store), "xmToken", token));
    }

    private JSONObject reportDevice(JSONObject body) {
        String store = body.optString("storeId");
        if (store.isEmpty() || !body.has("multiDeviceAccount")) {
            return result(1, "no store", null);
        }
        devices.put(store, body.optBoolean("multiDeviceAccount"));
        return result(0, "success", true);
    }

    public boolean deviceReported(String store) {
        return devices.containsKey(store);
    }

    /** Places a customer's order ({createTime, actualPayAmt, channelOrderId, channelId, orderStatusDesc}) at a store. */
    public void placeOrder(String userId, String poiId, JSONObject order) {
        orders.merge(userId + "@" + poiId, order, (old, placed) -> placed.optLong("createTime") > old.optLong("createTime") ? placed : old);
    }

    /** {userId, poiId} -> {latestOrder}: the customer's newest order at the store, none if it placed none. */
    private JSONObject latestOrder(JSONObject body) {
        String user = body.optString("userId");
        String poi = body.optString("poiId");
        if (user.isEmpty() || poi.isEmpty()) {
            return result(1, "no user or store", null);
        }
        return result(0, "success", json("latestOrder", orders.get(user + "@" + poi)));
    }

    // ---- orders: placed at a store, sent to its device at each poll until the device acks them ----

    /** The orders placed at each store that its device has not acked yet, in the order placed, by store id. */
    private final Map<String, List<StoreOrder>> storeOrders = new ConcurrentHashMap<>();

    /** Hands a message to the device, as the push server does; nothing, until the start sets it. */
    private volatile Consumer<JSONObject> push = message -> { };

    private static final class StoreOrder {
        final String orderId;
        final String printRequestId;
        final JSONObject message;
        volatile boolean alertAcked;
        volatile boolean printAcked;

        StoreOrder(String orderId, String printRequestId, JSONObject message) {
            this.orderId = orderId;
            this.printRequestId = printRequestId;
            this.message = message;
        }
    }

    /** When an order or report call last reached the stand-in. */
    private volatile long lastCall;

    /**
     * Runs {@code settle} until no order or report call has reached the stand-in for 1.5 s since this
     * began (at most 10 s): what a page's call starts with the backend (a poll, the orders it sends,
     * their print and acks, a report) ends before the next call.
     */
    public void awaitQuiet(Runnable settle) {
        long start = System.currentTimeMillis();
        do {
            settle.run();
        } while (System.currentTimeMillis() - Math.max(lastCall, start) < 1500 && System.currentTimeMillis() - start < 10000);
    }

    /** The push server that the polls' orders go out through. */
    public void pushTo(Consumer<JSONObject> push) {
        this.push = push;
    }

    /**
     * Places a customer's order at a store: {@code placed} is the customer's id ({@code userId}) and
     * the order's print sections ({@code order}, {@code user}, {@code goods}, {@code cost},
     * {@code merchant}). The stand-in numbers the order, keeps it as the customer's latest order at
     * the store, and holds its alert and its receipt for the store's device. Returns the order id.
     */
    public String placeOrder(String poiId, JSONObject placed) throws JSONException {
        long now = System.currentTimeMillis();
        String orderId = String.valueOf(now);
        JSONObject receipt = new JSONObject(placed.toString());
        receipt.remove("userId");
        JSONObject order = receipt.optJSONObject("order") == null ? new JSONObject() : receipt.getJSONObject("order");
        order.put("orderSerialNo", orderId);
        order.put("viewOrderId", order.optString("viewOrderId", orderId));
        order.put("orderTime", order.optString("orderTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(now))));
        receipt.put("order", order);
        if (!receipt.has("config")) {
            // the store's receipt: the customer's copy
            receipt.put("config", json("sceneType", json("key", 20, "value", "顾客联")));
        }
        String paid = receipt.optJSONObject("cost") == null ? "0" : receipt.getJSONObject("cost").optString("paidAmount", "0");
        placeOrder(placed.optString("userId"), poiId, json("createTime", now / 1000, "actualPayAmt", paid,
                "channelOrderId", orderId, "channelId", placed.optInt("channelId", 0), "orderStatusDesc", "待接单"));
        JSONObject alert = json("operation", "audio", "notifyType", "new_order", "orderId", orderId, "fileName", "background_alarm");
        JSONObject print = json("operation", "print", "requestId", "print-" + orderId, "reminiscentMode", true,
                "printTiming", 1, "serverTS", now, "template", receipt.toString());
        JSONObject message = json("msgId", now, "storeId", poiId, "combo", true,
                "actions", new org.json.JSONArray().put(alert).put(print));
        storeOrders.computeIfAbsent(poiId, store -> new java.util.concurrent.CopyOnWriteArrayList<>())
                .add(new StoreOrder(orderId, "print-" + orderId, message));
        return orderId;
    }

    /** How many orders placed at the store its device has not acked. */
    public int ordersToSend(String poiId) {
        return storeOrders.getOrDefault(poiId, java.util.Collections.emptyList()).size();
    }

    /** {poiId, tenantId} -> how many orders went out: each order at the store not yet acked goes to the device again (as the push server sends it). */
    private Object orderPolling(JSONObject body) {
        lastCall = System.currentTimeMillis();
        String store = body.optString("poiId");
        if (store.isEmpty()) {
            return result(1, "no store", null);
        }
        int sent = 0;
        for (StoreOrder order : storeOrders.getOrDefault(store, java.util.Collections.emptyList())) {
            System.out.println("-- order/polling, store " + store + ": order " + order.orderId + " sent");
            push.accept(json("pushmsgid", "order-" + order.orderId, "extra", json("operation", order.message)));
            sent++;
        }
        if (sent == 0) {
            System.out.println("-- order/polling, store " + store + ": no order to send");
        }
        return String.valueOf(sent);
    }

    /** {type, orderId, tenantId}: the device alerted the order. */
    private Object orderPushAck(JSONObject body) {
        return ack(order -> order.orderId.equals(body.optString("orderId")), order -> order.alertAcked = true, "order/push/ack");
    }

    /** {printRequestId, deviceId}: the device took the order's receipt. */
    private Object printPushAck(JSONObject body) {
        return ack(order -> order.printRequestId.equals(body.optString("printRequestId")), order -> order.printAcked = true, "print/push/ack");
    }

    /** Marks the order that {@code which} finds acked ("success"); an order acked both ways is not sent again. */
    private Object ack(java.util.function.Predicate<StoreOrder> which, Consumer<StoreOrder> acked, String path) {
        lastCall = System.currentTimeMillis();
        for (List<StoreOrder> orders : storeOrders.values()) {
            for (StoreOrder order : orders) {
                if (which.test(order)) {
                    acked.accept(order);
                    if (order.alertAcked && order.printAcked) {
                        orders.remove(order);
                    }
                    System.out.println("-- " + path + ": order " + order.orderId + " acked");
                    return "success";
                }
            }
        }
        return "no such order";
    }

    /** {storeId, ...} -> {blueToothAndDirectPrintersNum}: the printers the store's devices reported (their app info). */
    private JSONObject printInfo(JSONObject body) {
        lastCall = System.currentTimeMillis();
        String store = body.optString("storeId");
        if (store.isEmpty()) {
            return result(1, "no store", null);
        }
        java.util.Set<String> printers = new java.util.HashSet<>();
        for (String report : reports.getOrDefault("/metrics/pc-client-user-info/add-or-update", java.util.Collections.emptyList())) {
            JSONObject info;
            try {
                info = new JSONObject(report);
            } catch (JSONException e) {
                continue;
            }
            String puid = info.optString("printer_uid").replaceFirst("^[^:]*:", "");
            if (store.equals(info.optString("store_id")) && !puid.isEmpty()) {
                printers.add(puid);
            }
        }
        return result(0, "success", json("blueToothAndDirectPrintersNum", printers.size()));
    }

    // ---- reports: heartbeats, location and navigation safety reports, metrics ----

    /** What the devices reported (a body, or a GET's query), by path, in the order it came. */
    private final Map<String, List<String>> reports = new ConcurrentHashMap<>();

    /**
     * Keeps the report (its body, or its query) under its path and answers it: a heartbeat (read raw,
     * as a JSON object) with the server's time, a location or safety report with null (their callers'
     * success), metrics with "success".
     */
    private Object report(HttpExchange exchange, String what) throws IOException {
        lastCall = System.currentTimeMillis();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String report = "GET".equals(exchange.getRequestMethod()) ? (query == null ? "" : query) : body(exchange).toString();
        reports.computeIfAbsent(path, key -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(report);
        System.out.println("-- " + what + " " + path + " (" + reports.get(path).size() + ")"
                + (report.isEmpty() ? "" : ": " + (report.length() > 160 ? report.substring(0, 160) + "..." : report)));
        return what.equals("heartbeat") ? result(0, "success", System.currentTimeMillis()) : what.startsWith("metrics") ? "success" : JSONObject.NULL;
    }

    /**
     * Keeps and prints the report as {@link #report} does and answers it as the app's store APIs
     * answer a success ({code: 0}): the push token and uuid the device confirms, the receipt of
     * the pushed messages it received, the result of each pushed receipt it printed.
     */
    private JSONObject received(HttpExchange exchange, String what) throws IOException {
        report(exchange, what);
        return result(0, "success", null);
    }

    /** The reports that reached {@code path}. */
    public List<String> reports(String path) {
        return reports.getOrDefault(path, java.util.Collections.emptyList());
    }

    /** page_data: the SMS page (type 4); .../info: a new code for the request; .../verify: a response code for that code only. */
    private JSONObject verification(String path, Map<String, String> form) {
        String requestCode = form.getOrDefault("requestCode", "");
        if (path.endsWith("/page_data")) {
            return json("status", 1, "data", json("action", "login_sms", "verifyGroups", new org.json.JSONArray().put(new org.json.JSONArray().put(4)), "mobileInterCode", "86"));
        }
        if (path.endsWith("/info")) {
            String code = smsCode();
            smsCodes.put(requestCode, code);
            System.out.println("-- verification code for " + requestCode + ": " + code);
            return json("status", 1, "data", new JSONObject());
        }
        if (path.endsWith("/verify") && !requestCode.isEmpty()
                && form.getOrDefault("smscode", "").equals(smsCodes.get(requestCode))) {
            smsCodes.remove(requestCode);
            return json("status", 1, "data", json("response_code", UUID.randomUUID().toString().replace("-", "")));
        }
        return json("status", 0, "error", json("code", 121060, "message", "验证码错误", "requestCode", requestCode));
    }

    /** A new SMS code, or the one the setting start.sms.code gives. */
    private static String smsCode() {
        String given = System.getProperty("start.sms.code", "");
        return given.isEmpty() ? String.format("%06d", new java.security.SecureRandom().nextInt(1000000)) : given;
    }

    /** The passport SDK's account calls (form posts) -> {status, message, data}; status 0 is success. */
    private JSONObject passport(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = YodaConfirmTest.readForm(exchange.getRequestBody());
        String device = String.valueOf(exchange.getRequestHeaders().getFirst("uuid"));
        String login = form.getOrDefault("login", "");
        String phone = form.getOrDefault("mobile", form.getOrDefault("phone", ""));
        String code = form.getOrDefault("smsCode", "");
        // find-password names its account; the other account calls act for the device's signed-in account
        boolean findPassword = path.startsWith("/gw/account/merchantfindPassword");
        Account account = accounts.get(findPassword ? login : signedIn.getOrDefault(device, ""));
        JSONObject refusal = account != null ? null
                : passportResult(findPassword ? 1003 : 1005, findPassword ? "账号不存在" : "请先登录", null);
        JSONObject noPhone = refusal != null || account.mobile != null ? refusal : passportResult(1007, "该账号未绑定手机号", null);
        switch (path) {
            case "/bizapi/loginv5":
                if (login.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                    return passportResult(1001, "账号或密码错误", null);
                }
                accounts.computeIfAbsent(login, Account::new).password = form.get("password");
                return signIn(device, accounts.get(login));
            case "/bizapi/sendlogincode":
            case "/gw/modifyPhone/newPhone/sendSmsCode":
                return phone.isEmpty() ? passportResult(1002, "请输入手机号", null) : sendCode(phone);
            case "/bizapi/mobilelogin":
                if (phone.isEmpty() || !codeSent(phone, code)) {
                    return passportResult(1002, "验证码错误", null);
                }
                phoneCodes.remove(phone);
                Account owner = byMobile(phone);
                if (owner == null) {
                    owner = accounts.computeIfAbsent(phone, Account::new);
                    owner.mobile = phone;
                }
                return signIn(device, owner);
            case "/gw/account/merchantModifyPassword":
                if (refusal != null) {
                    return refusal;
                } else if (!form.getOrDefault("oldPassword", "").equals(account.password)) {
                    return passportResult(1001, "原密码错误", null);
                } else if (form.getOrDefault("newPassword", "").isEmpty()) {
                    return passportResult(1001, "新密码不能为空", null);
                }
                account.password = form.get("newPassword");
                return passportResult(0, "success", new JSONObject());
            case "/gw/modifyPhone/submit":
                Account bound = byMobile(phone);
                if (refusal != null) {
                    return refusal;
                } else if (phone.isEmpty() || !codeSent(phone, code)) {
                    return passportResult(1002, "验证码错误", null);
                } else if (bound != null && bound != account && !"1".equals(form.get("forcebind"))) {
                    return passportResult(1018, "该手机号已绑定其他账号, 确认换绑到当前账号?", null);
                }
                phoneCodes.remove(phone);
                if (bound != null) {
                    bound.mobile = null;
                }
                account.mobile = phone;
                return passportResult(0, "success", new JSONObject());
            case "/gw/account/merchantfindPassword/maskMobile":
                return noPhone != null ? noPhone : passportResult(0, "success", json("maskMobile", masked(account.mobile)));
            case "/gw/account/merchantfindPassword/sendSmsCode":
            case "/gw/modifyPhone/oldPhone/sendSmsCode":
                return noPhone != null ? noPhone : sendCode(account.mobile);
            case "/gw/account/merchantfindPassword/verifySmsCode":
            case "/gw/modifyPhone/oldPhone/verifySmsCode":
                return noPhone != null ? noPhone : codeSent(account.mobile, code)
                        ? passportResult(0, "success", new JSONObject()) : passportResult(1002, "验证码错误", null);
            case "/gw/account/merchantfindPassword":
                if (noPhone != null) {
                    return noPhone;
                } else if (!codeSent(account.mobile, code)) {
                    return passportResult(1002, "验证码错误", null);
                } else if (form.getOrDefault("password", "").isEmpty()) {
                    return passportResult(1001, "新密码不能为空", null);
                }
                phoneCodes.remove(account.mobile);
                account.password = form.get("password");
                return passportResult(0, "success", new JSONObject());
            default:
                return passportResult(404, "no such api: " + path, null);
        }
    }

    /**
     * {token, uniqueId, pcUuid, state, authType}: the code scanned by the token's account; a code
     * already confirmed or refused, or none, is refused (12001, which the page shows).
     */
    private JSONObject qrCodeScan(Map<String, String> form) {
        String account = sessions.get(form.getOrDefault("token", ""));
        String code = form.getOrDefault("uniqueId", "");
        ScanCode scanned = scanCodes.get(code);
        if (account == null) {
            return passportResult(1005, "请先登录", null);
        } else if (code.isEmpty() || scanned != null && scanned.outcome != null) {
            return passportResult(12001, "二维码已失效，请刷新后重新扫描", null);
        }
        scanCodes.put(code, new ScanCode(account));
        System.out.println("-- scan login " + code + ": scanned by " + account + ", auth type " + form.getOrDefault("authType", "0"));
        return passportResult(0, "success", new JSONObject());
    }

    /** {token, type, uniqueId, ...}: the scanned code confirmed (type 1) or refused by the account that scanned it. */
    private JSONObject scanConfirm(Map<String, String> form) {
        String account = sessions.get(form.getOrDefault("token", ""));
        String code = form.getOrDefault("uniqueId", "");
        ScanCode scanned = scanCodes.get(code);
        if (account == null) {
            return passportResult(1005, "请先登录", null);
        } else if (scanned == null || scanned.outcome != null || !scanned.account.equals(account)) {
            return passportResult(12002, "请先扫描二维码", null);
        }
        scanned.outcome = ("1".equals(form.get("type")) ? "confirmed by " + account : "refused") + ", auth type " + form.getOrDefault("authType", "0");
        System.out.println("-- scan login " + code + ": " + scanned.outcome);
        return passportResult(0, "success", new JSONObject());
    }

    /** What the desktop showing {@code code} learnt: "confirmed by ACCOUNT, auth type N" or "refused, ..."; null before. */
    public String scanLogin(String code) {
        ScanCode scanned = scanCodes.get(code);
        return scanned == null ? null : scanned.outcome;
    }

    /** Whether {@code code} is the SMS code sent last to {@code phone}. */
    private boolean codeSent(String phone, String code) {
        return code.equals(phoneCodes.get(phone));
    }

    private Account byMobile(String phone) {
        for (Account account : accounts.values()) {
            if (phone.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject sendCode(String phone) {
        String code = smsCode();
        phoneCodes.put(phone, code);
        System.out.println("-- SMS code for " + phone + ": " + code);
        return passportResult(0, "success", new JSONObject());
    }

    /** The device's account signed in: a new token (valid 30 days, refreshed after 29) and the account. */
    private JSONObject signIn(String device, Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.login);
        signedIn.put(device, account.login);
        CRC32 id = new CRC32();
        id.update(account.login.getBytes(StandardCharsets.UTF_8));
        JSONObject accessToken = json("accessToken", token, "refreshToken", UUID.randomUUID().toString().replace("-", ""),
                "expireIn", 30 * 86400, "refreshIn", 29 * 86400);
        JSONObject bizAcct = json("id", id.getValue() & Integer.MAX_VALUE, "login", account.login, "name", account.login,
                "maskMobile", account.mobile == null ? null : masked(account.mobile));
        return passportResult(0, "success", json("accessToken", accessToken, "bizAcct", bizAcct));
    }

    /** 13800000000 -> 138****0000 */
    private static String masked(String phone) {
        return phone.replaceAll("^(\\d{3})\\d*(\\d{4})$", "$1****$2");
    }

    private static JSONObject passportResult(int status, String message, JSONObject data) {
        return json("status", status, "message", message, "data", data);
    }

    private static JSONObject result(int code, String msg, Object data) {
        return json("code", code, "msg", msg, "data", data);
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static byte[] read(InputStream source) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = source) {
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    private static JSONObject body(HttpExchange exchange) throws IOException {
        String text = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        try {
            return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Answers {@code result}: a JSON object, a string (as a JSON string, for the APIs that read their body as one) or JSONObject.NULL. */
    private static void answer(HttpExchange exchange, Object result) throws IOException {
        byte[] bytes = (result instanceof String ? JSONObject.quote((String) result) : String.valueOf(result)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        if (kept != null) {
            save();
        }
    }

    /**
     * Keeps the passport's accounts and the tokens issued (and whom each device signed in) in
     * {@code file} between runs: read now, written at close.
     */
    public void keep(File file) {
        kept = file;
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject state = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject saved = state.getJSONObject("accounts");
            for (java.util.Iterator<String> logins = saved.keys(); logins.hasNext(); ) {
                String login = logins.next();
                Account account = accounts.computeIfAbsent(login, Account::new);
                account.password = saved.getJSONObject(login).optString("password", null);
                account.mobile = saved.getJSONObject(login).optString("mobile", null);
            }
            putAll(state.getJSONObject("sessions"), sessions);
            putAll(state.getJSONObject("signedIn"), signedIn);
        } catch (IOException | JSONException e) {
            System.out.println("-- the backend's kept accounts (" + file + ") can't be read: " + e + "; it starts with none");
        }
    }

    private static void putAll(JSONObject from, Map<String, String> to) throws JSONException {
        for (java.util.Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.getString(key));
        }
    }

    private void save() {
        try {
            JSONObject saved = new JSONObject();
            for (Account account : accounts.values()) {
                saved.put(account.login, json("password", account.password, "mobile", account.mobile));
            }
            JSONObject state = json("accounts", saved, "sessions", new JSONObject(sessions), "signedIn", new JSONObject(signedIn));
            Files.write(kept.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            System.out.println("-- the backend's accounts can't be kept in " + kept + ": " + e);
        }
    }
}
