package com.dianping.sdk.pike;

import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.PikeTunnelService;
import com.dianping.sdk.pike.util.BinaryProtocolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test set-up: a pike server on this machine, which the setting pike.server points the client's
 * tunnel at; each packet travels in a binary frame (flag 2, mode, variable length) of the secure
 * protocol (version, device type, flag, secure bit, the plain JSON after its length, the body). It
 * keeps each packet it reads ("command data"), answers each sync with the status and unread count
 * set here, acks each message sent up with the status set here (if acking), and pushes what a test sends.
 */
public final class PikeServer {

    public final List<String> received = new CopyOnWriteArrayList<>();
    public volatile int syncStatus = 1;
    public volatile int unread;
    public volatile int upStatus = 1;
    public volatile boolean ackUp = true;
    /** How many packets came gzipped. */
    public volatile int gzipped;

    private final ServerSocket socket;
    private volatile DataOutputStream out;
    private volatile Socket connection;

    public PikeServer() throws IOException {
        socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty(PikeTunnelService.SERVER_PROPERTY, "127.0.0.1:" + socket.getLocalPort());
        Thread thread = new Thread(this::serve, "pike-server");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        System.clearProperty(PikeTunnelService.SERVER_PROPERTY);
        socket.close();
        if (connection != null) {
            connection.close();
        }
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

    public synchronized void send(int command, long sequence, String data, byte[] payload) throws IOException {
        Packet packet = new Packet(null, null);
        packet.command = command;
        packet.sequence = sequence;
        packet.data = data;
        packet.payload = payload;
        byte[] bytes = BinaryProtocolUtils.encode(packet);
        byte[] plain = "{\"z\":-1}".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int length = 4 + 2 + plain.length + bytes.length;
        frame.write(2);
        frame.write(0);
        for (; length >= 0x80; length >>>= 7) {
            frame.write((length & 0x7f) | 0x80);
        }
        frame.write(length);
        frame.write(new byte[]{1, 0, 21, 1, 0, (byte) plain.length});
        frame.write(plain);
        frame.write(bytes);
        out.write(frame.toByteArray());
        out.flush();
    }

    private void serve() {
        try (Socket accepted = socket.accept()) {
            connection = accepted;
            DataInputStream in = new DataInputStream(connection.getInputStream());
            out = new DataOutputStream(connection.getOutputStream());
            while (true) {
                if (in.read() != 2) {
                    return;
                }
                in.read();
                int length = 0;
                for (int shift = 0; ; shift += 7) {
                    int b = in.read();
                    length |= (b & 0x7f) << shift;
                    if ((b & 0x80) == 0) {
                        break;
                    }
                }
                byte[] body = new byte[length];
                in.readFully(body);
                int plain = ((body[4] & 0xff) << 8) | (body[5] & 0xff);
                byte[] bytes = java.util.Arrays.copyOfRange(body, 6 + plain, body.length);
                if (new JSONObject(new String(body, 6, plain, StandardCharsets.UTF_8)).getInt("z") == 5) {
                    gzipped++;
                    bytes = readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(bytes)));
                }
                Packet packet = BinaryProtocolUtils.decode(bytes);
                received.add(packet.command + " " + packet.data);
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
        } catch (Exception e) {
            // the test closed the server
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
