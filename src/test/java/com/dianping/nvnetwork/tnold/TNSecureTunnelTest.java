package com.dianping.nvnetwork.tnold;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dianping.nvnetwork.TNCallback;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNSession;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.IConnectionCreator;
import com.dianping.nvtunnelkit.kit.TunnelConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A secure TN tunnel opens each connection with the secure handshake (TNSecureManagerHelper, its
 * cell TNV2SocketSecureCell writing a secure-key frame); the server's key packet goes to the
 * handshake and is no response, and a request then goes and is answered as on a plain tunnel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TNSecureTunnelTest {

    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private ServerSocket server;
    private TNTunnel<TNTunnelConnection> tunnel;

    @After
    public void tearDown() throws Exception {
        if (tunnel != null) {
            tunnel.close();
        }
        server.close();
    }

    @Test
    public void connectionOpensWithTheHandshake() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        SocketAddress address = new InetSocketAddress("127.0.0.1", server.getLocalPort());
        Thread thread = new Thread(this::serve, "tn-secure-server");
        thread.setDaemon(true);
        thread.start();
        TunnelConfig config = new TunnelConfig().setAppKey("tn_secure").setSecure(true).setEncrypted(true);
        tunnel = new TNTunnel<>(RuntimeEnvironment.getApplication(), new TNTunnelConfig(), config,
                () -> Collections.singletonList(address));
        tunnel.setConnectionCreator(new IConnectionCreator<TNTunnelConnection>() {
            @Override
            public TNTunnelConnection createConnection(ConnectionConfig c, SocketAddress a) {
                return new TNTunnelConnection(c, a);
            }

            @Override
            public void onConnectionReady(TNTunnelConnection connection) {
            }
        });
        tunnel.setCallback(new TNCallback() {
            @Override
            public void onSendSuccess(TNSession session) {
            }

            @Override
            public void onStatusMessage(TNSession session, String message) {
            }

            @Override
            public void onResponse(TNSession session) {
                answers.add(session.request.id + ": " + new String(session.response.body, StandardCharsets.UTF_8));
            }

            @Override
            public void onSendFailed(TNSession session, SendException exception) {
                answers.add("failed " + exception);
            }

            @Override
            public void onError(Throwable error) {
                answers.add("error " + error);
            }
        });
        tunnel.start();

        assertEquals("handshake 4 {}", received.poll(10, TimeUnit.SECONDS));
        TNRequest request = new TNRequest("b".getBytes(StandardCharsets.UTF_8));
        request.id = "r1";
        request.url = "http://shark.example/a";
        request.isHttpRequest = true;
        tunnel.startSend(request);
        tunnel.send(request, null);
        assertEquals("request 1 http://shark.example/a b", received.poll(10, TimeUnit.SECONDS));
        // the key packet sent before the answer went to the handshake, not to the callback
        assertEquals("r1: answer", answers.poll(10, TimeUnit.SECONDS));
    }

    /** Reads binary frames; answers the handshake with a key packet and a request with its answer. */
    private void serve() {
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (in.read() == 2) {
                in.read();
                int length = 0;
                for (int shift = 0; ; shift += 7) {
                    int b = in.read();
                    length |= (b & 0x7f) << shift;
                    if ((b & 0x80) == 0) {
                        break;
                    }
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                ByteBuffer buffer = ByteBuffer.wrap(frame);
                int flag = frame[2];
                buffer.position(4);
                byte[] plain = new byte[buffer.getShort()];
                buffer.get(plain);
                JSONObject json = new JSONObject(new String(plain, StandardCharsets.UTF_8));
                if (flag == 4) {
                    String body = new String(Arrays.copyOfRange(frame, buffer.position(), frame.length), StandardCharsets.UTF_8);
                    received.add("handshake " + flag + " " + body);
                    answer(out, 4, null, "{\"k\":1}");
                    continue;
                }
                byte[] head = new byte[buffer.getShort()];
                buffer.get(head);
                String body = new String(Arrays.copyOfRange(frame, buffer.position(), frame.length), StandardCharsets.UTF_8);
                received.add("request " + flag + " " + new String(head, StandardCharsets.UTF_8) + " " + body);
                answer(out, 1, json.getString("i"), "answer");
            }
        } catch (Exception e) {
            received.add("server " + e);
        }
    }

    private static void answer(OutputStream out, int flag, String id, String text) throws Exception {
        JSONObject json = new JSONObject().put("z", -1);
        if (id != null) {
            json.put("i", id);
        }
        byte[] plain = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int length = 4 + 2 + plain.length + body.length;
        frame.write(2);
        frame.write(0);
        for (; length >= 0x80; length >>>= 7) {
            frame.write((length & 0x7f) | 0x80);
        }
        frame.write(length);
        frame.write(new byte[]{1, 0, (byte) flag, 0, (byte) (plain.length >> 8), (byte) plain.length});
        frame.write(plain);
        frame.write(body);
        out.write(frame.toByteArray());
        out.flush();
    }
}
