/*
 * Runs a real TNTunnel in secure mode against TNFrameServer on a local port. Two queues connect
 * the threads: the server's handler thread adds what it receives, and the tunnel's callback adds
 * what the client gets back. The test thread polls both with timeouts. Order matters: the
 * handshake frame has to arrive before the request is sent, and the server answers it with a key
 * packet before any response.
 */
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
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

    /**
     * Frames the server saw, written as text by the handler thread; server failures also land
     * here.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Outcomes seen through the tunnel callback: a response, a send failure or an error.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private TNFrameServer server;
    private TNTunnel<TNTunnelConnection> tunnel;

    /**
     * Closes the tunnel before the server; server.close only stops listening and leaves the
     * accepted connection open.
     */
    @After
    public void tearDown() throws Exception {
        if (tunnel != null) {
            tunnel.close();
        }
        server.close();
    }

    @Test
    public void connectionOpensWithTheHandshake() throws Exception {
        // A serving failure goes into received, so the poll shows the exception instead of only
        // timing out.
        server = new TNFrameServer("tn-secure-server", this::serve, e -> received.add("server " + e));
        SocketAddress address = new InetSocketAddress("127.0.0.1", server.port());
        // setSecure(true) is what makes each new connection start with the handshake frame.
        TunnelConfig config = new TunnelConfig().setAppKey("tn_secure").setSecure(true).setEncrypted(true);
        // The address supplier always returns the one local server, so the tunnel connects only
        // there.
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
        // Only responses and failures are recorded; send success and status messages are ignored.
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

        // Flag 4 marks the handshake frame, and here its body after the plain JSON is {}.
        assertEquals("handshake 4 {}", received.poll(10, TimeUnit.SECONDS));
        TNRequest request = new TNRequest("b".getBytes(StandardCharsets.UTF_8));
        // The id goes in the frame's plain JSON under i, and the server echoes it back so the
        // answer can be matched to this request.
        request.id = "r1";
        request.url = "http://shark.example/a";
        request.isHttpRequest = true;
        tunnel.startSend(request);
        tunnel.send(request, null);
        // Flag 1 is a request frame; its head is the url and its body is b.
        assertEquals("request 1 http://shark.example/a b", received.poll(10, TimeUnit.SECONDS));
        // the key packet sent before the answer went to the handshake, not to the callback
        assertEquals("r1: answer", answers.poll(10, TimeUnit.SECONDS));
    }

    /** Answers the handshake frame with a key packet and a request frame with its answer. */
    private void serve(TNFrameServer.Frame frame, OutputStream out) throws Exception {
        // The handshake is answered with a key packet of flag 4 and no id.
        if (frame.flag == 4) {
            received.add("handshake " + frame.flag + " " + new String(frame.body(), StandardCharsets.UTF_8));
            TNFrameServer.answer(out, 4, null, "{\"k\":1}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // head() has to be read before body(), because both read from the same buffer and body
        // takes whatever is left.
        byte[] head = frame.head();
        String body = new String(frame.body(), StandardCharsets.UTF_8);
        received.add("request " + frame.flag + " " + new String(head, StandardCharsets.UTF_8) + " " + body);
        // The answer carries the request's own id, so the tunnel matches it to r1.
        TNFrameServer.answer(out, 1, frame.plain.getString("i"), "answer".getBytes(StandardCharsets.UTF_8));
    }
}
