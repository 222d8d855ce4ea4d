package com.meituan.android.common.horn.extra.sharkpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.RawClient;
import com.dianping.sdk.pike.util.BinaryProtocolUtils;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.common.horn.extra.sync.ISyncService;
import com.meituan.android.common.horn2.HornConfigs;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Horn's push sync as a host app configures it (its sync service the pike client's): a config
 * registered for sync is fetched once its topic is synced on the pike server, and a version pushed
 * on the topic has it fetched again, after which the push is answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PikeSyncTest {

    private HttpServer hornServer;
    private ServerSocket pikeServer;
    private volatile DataOutputStream pikeOut;
    private final List<String> pikeReceived = new CopyOnWriteArrayList<>();
    private final List<String> merged = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        hornServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hornServer.createContext("/horn/pull/merge", exchange -> {
            byte[] body;
            try {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                merged.add(request.toString());
                // the server's config is at version 2 once the push told of it
                int version = request.getJSONObject("greeting").optInt("configVersion", 1);
                JSONObject data = new JSONObject()
                        .put("customer", "{\"text\":\"v" + version + "\"}")
                        .put("horn", new JSONObject().put("version", version).toString());
                body = new JSONObject().put("greeting", new JSONObject().put("etag", "e").put("data", data))
                        .toString().getBytes("UTF-8");
            } catch (org.json.JSONException e) {
                throw new java.io.IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        hornServer.start();
        System.setProperty(HornConfiguration.SERVER_PROPERTY, "http://127.0.0.1:" + hornServer.getAddress().getPort());

        pikeServer = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        System.setProperty(RawClient.SERVER_PROPERTY, "127.0.0.1:" + pikeServer.getLocalPort());
        Thread thread = new Thread(this::servePike, "pike-server");
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HornConfiguration.SERVER_PROPERTY);
        System.clearProperty(RawClient.SERVER_PROPERTY);
        hornServer.stop(0);
        pikeServer.close();
    }

    @Test
    public void aPushedVersionHasTheConfigFetchedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Horn's own switches: "greeting" is synced, and the pull goes over HTTP, not the shark tunnel
        HornConfigs.put("horn_refactor", "{\"sync_configs\":[\"greeting\"],\"horn3UseShark\":false}");
        final BlockingQueue<String> delivered = new LinkedBlockingQueue<>();
        Horn.register("greeting", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                delivered.add(result);
            }
        });
        Horn.init(app, new HornConfiguration() {
            @Override
            public int getDeviceLevel() {
                return 6;
            }

            @Override
            public ISyncService syncService() {
                return PikeSyncService.getInstance();
            }
        });

        assertEquals(pikeReceived + " " + merged, "{\"text\":\"v1\"}", delivered.poll(20, TimeUnit.SECONDS));
        assertTrue(pikeReceived.contains("101 {\"b\":\"horn_push\",\"t\":\"greeting\",\"o\":0,\"a\":0}"));

        JSONObject push = new JSONObject().put("b", "horn_push").put("m", "m-1").put("tp", "greeting").put("ao", 1);
        send(104, 0, push.toString(), "{\"message\":{\"releaseVersion\":2}}".getBytes("UTF-8"));

        assertEquals("{\"text\":\"v2\"}", delivered.poll(20, TimeUnit.SECONDS));
        assertEquals(2, new JSONObject(merged.get(merged.size() - 1)).getJSONObject("greeting").getInt("configVersion"));
        long deadline = System.currentTimeMillis() + 10_000;
        while (!pikeReceived.contains("37 {\"m\":\"m-1\",\"s\":1,\"b\":\"horn_push\"}") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(pikeReceived.toString(), pikeReceived.contains("37 {\"m\":\"m-1\",\"s\":1,\"b\":\"horn_push\"}"));
    }

    /**
     * The pike server: each sync is answered as begun with nothing unread on its topic.
     */
    private void servePike() {
        try (Socket socket = pikeServer.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            pikeOut = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                Packet packet = BinaryProtocolUtils.decode(bytes);
                pikeReceived.add(packet.command + " " + packet.data);
                if (packet.command == 101) {
                    JSONObject sync = new JSONObject(packet.data);
                    JSONObject topic = new JSONObject().put("t", sync.getString("t")).put("od", 0);
                    JSONObject reply = new JSONObject().put("s", 1).put("b", sync.getString("b"))
                            .put("t", new org.json.JSONArray().put(topic));
                    send(36, packet.sequence, reply.toString(), null);
                }
            }
        } catch (Exception e) {
            // the test ended the connection
        }
    }

    private synchronized void send(int command, long sequence, String data, byte[] payload) throws java.io.IOException {
        Packet packet = new Packet(null, null);
        packet.command = command;
        packet.sequence = sequence;
        packet.data = data;
        packet.payload = payload;
        byte[] bytes = BinaryProtocolUtils.encode(packet);
        pikeOut.writeInt(bytes.length);
        pikeOut.write(bytes);
        pikeOut.flush();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
