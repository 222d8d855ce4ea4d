package com.dianping.sdk.pike;

import com.dianping.nvnetwork.tnold.TNFrameServer;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.PikeTunnelService;
import com.dianping.sdk.pike.util.BinaryProtocolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test set-up and the start's pike server stand-in: a pike server on this machine, which the setting pike.server points the client's
 * tunnel at; each packet travels in a frame of the TN secure protocol (TNFrameServer). It
 * keeps each packet it reads ("command data"), answers each sync with the status and unread count
 * set here, acks each message sent up with the status set here (if acking), and pushes what a test sends. Each packet it reads is printed.
 */
public final class PikeServer implements java.io.Closeable {

    public final List<String> received = new CopyOnWriteArrayList<>();
    /** The payload of each packet that came with one (a message sent up: its bytes). */
    public final List<byte[]> payloads = new CopyOnWriteArrayList<>();
    public volatile int syncStatus = 1;
    public volatile int unread;
    public volatile int upStatus = 1;
    public volatile boolean ackUp = true;
    /** How many packets came gzipped. */
    public volatile int gzipped;
    /** When the last packet was read (0: none yet). */
    private volatile long lastRead;

    private final TNFrameServer server;

    public PikeServer() throws IOException {
        server = new TNFrameServer("pike-server", this::serve, null);
        System.setProperty(PikeTunnelService.SERVER_PROPERTY, "127.0.0.1:" + server.port());
    }

    @Override
    public void close() throws IOException {
        System.clearProperty(PikeTunnelService.SERVER_PROPERTY);
        server.close();
        server.disconnect();
    }

    /**
     * Waits up to ten seconds for the server to have read the packet.
     */
    public boolean awaitReceived(String packet) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!received.contains(packet) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return received.contains(packet);
    }

    /**
     * Where the client has sent packets, settles the app until it has sent none for 1.5 s (at most 10 s),
     * so that what it is sending reaches the server first.
     */
    public void awaitQuiet(Runnable settle) {
        long start = System.currentTimeMillis();
        while (lastRead != 0 && System.currentTimeMillis() - lastRead < 1500 && System.currentTimeMillis() - start < 10000) {
            settle.run();
        }
    }

    public synchronized void send(int command, long sequence, String data, byte[] payload) throws IOException {
        Packet packet = new Packet(null, null);
        packet.command = command;
        packet.sequence = sequence;
        packet.data = data;
        packet.payload = payload;
        byte[] bytes = BinaryProtocolUtils.encode(packet);
        TNFrameServer.write(server.out(), 21, 1, "{\"z\":-1}".getBytes(StandardCharsets.UTF_8), bytes);
    }

    private void serve(TNFrameServer.Frame frame, OutputStream out) throws Exception {
        byte[] bytes = frame.body();
        if (frame.plain.getInt("z") == 5) {
            gzipped++;
            bytes = TNFrameServer.gunzip(bytes);
        }
        Packet packet = BinaryProtocolUtils.decode(bytes);
        received.add(packet.command + " " + packet.data);
        if (packet.payload != null) {
            payloads.add(packet.payload);
        }
        lastRead = System.currentTimeMillis();
        System.out.println("-- pike server: command " + packet.command + " " + packet.data
                + (packet.payload == null ? "" : " (+" + packet.payload.length + " bytes)"));
        if (packet.command == 101) {
            JSONObject sync = new JSONObject(packet.data);
            JSONObject topic = new JSONObject().put("t", sync.getString("t")).put("od", unread);
            JSONObject reply = new JSONObject().put("s", syncStatus).put("b", sync.getString("b"))
                    .put("t", new JSONArray().put(topic));
            send(36, packet.sequence, reply.toString(), null);
        } else if (packet.command == 15 && ackUp) {
            JSONObject up = new JSONObject(packet.data);
            JSONObject reply = new JSONObject().put("s", upStatus).put("m", up.getString("m"))
                    .put("b", up.getString("b"));
            send(16, packet.sequence, reply.toString(), null);
        }
    }
}
