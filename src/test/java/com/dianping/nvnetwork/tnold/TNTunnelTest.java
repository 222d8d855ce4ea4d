/*
 * Each test opens a tunnel to a local TNFrameServer through open, sends requests through send, and
 * then reads two queues. The received queue collects what serve decoded on the server side, and
 * the answers queue collects what the tunnel's callbacks reported. open wires the connection
 * creator, the send lifecycle and the sender result before start, then waits up to ten seconds for
 * a connection, so the sends that follow have one to use. tearDown resets the switches on the
 * TNCompressMockManager singleton so each test starts with them off.
 */
package com.dianping.nvnetwork.tnold;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.IConnectionCreator;
import com.dianping.nvtunnelkit.kit.ISendLifecycle;
import com.dianping.nvtunnelkit.kit.ISenderResult;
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
 * The old TN tunnel: a request goes to a stand-in server on this machine as a secure-protocol
 * frame, its url and body gzipped under the tunnel's zip type 2 (plain for a host listed as not
 * to compress), and the server's answer comes back as the request's response; a failed HPACK
 * encoding sends the request plain and keeps the connection's later requests plain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TNTunnelTest {

    /** What the server read: "zip url body". */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Holds the bodies the tunnel handed back through onResult, or a line starting with aborted,
     * error or failed from the other callbacks. Each poll waits ten seconds, so a missing answer
     * fails the assertion as null instead of hanging the test.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private TNFrameServer server;
    private TNTunnel<TNTunnelConnection> tunnel;

    @After
    public void tearDown() throws Exception {
        // The singleton's switches are turned off first, and the tunnel is null-checked because
        // open may have stopped before creating it.
        TNCompressMockManager.getInstance().setHpackCompressMock(false);
        TNCompressMockManager.getInstance().setMockEnabled(false);
        if (tunnel != null) {
            tunnel.close();
        }
        server.close();
    }

    @Test
    public void requestIsCompressedSentAndAnswered() throws Exception {
        TNTunnelConfig config = new TNTunnelConfig();
        // Type 2 is the only zip type serve gunzips, and it heads the line that serve writes.
        config.compressType = 2;
        config.compressEnabled = true;
        // Requests to this host must arrive with zip 0, as the r2 check shows.
        config.noCompressHosts = Collections.singletonList("plain.example");
        open(config);

        send("r1", "http://shark.example/shop?id=1", "{\"q\":1}");
        // serve writes the zip type, the url and the body joined by spaces. The leading 2 shows
        // the request went out gzipped.
        assertEquals("2 http://shark.example/shop?id=1 {\"q\":1}", received.poll(10, TimeUnit.SECONDS));
        // serve answers with the word answer, the id and the decoded body, so this line proves the
        // response was matched back to r1.
        assertEquals("answer r1 {\"q\":1}", answers.poll(10, TimeUnit.SECONDS));

        send("r2", "http://plain.example/a", "b");
        assertEquals("0 http://plain.example/a b", received.poll(10, TimeUnit.SECONDS));
        assertEquals("answer r2 b", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void hpackFailureSendsPlainAndTurnsCompressionOff() throws Exception {
        TNTunnelConfig config = new TNTunnelConfig();
        // Type 3 takes the HPACK path. With both manager switches on, the first request's encoding
        // fails.
        config.compressType = 3;
        config.compressEnabled = true;
        open(config);
        TNCompressMockManager.getInstance().setHpackCompressMock(true);
        TNCompressMockManager.getInstance().setMockEnabled(true);

        send("r1", "http://shark.example/a", "x");
        // The frame carries -1 for the failed encoding. serve gunzips only type 2, so the head and
        // body are read as sent, and the readable text shows they went out uncompressed.
        assertEquals("-1 http://shark.example/a x", received.poll(10, TimeUnit.SECONDS));
        assertEquals("answer r1 x", answers.poll(10, TimeUnit.SECONDS));

        // With the failure switch off, r2 still arrives with zip 0. This shows the connection kept
        // compression off after the failure instead of going back to type 3.
        TNCompressMockManager.getInstance().setMockEnabled(false);
        send("r2", "http://shark.example/b", "y");
        assertEquals("0 http://shark.example/b y", received.poll(10, TimeUnit.SECONDS));
    }

    /**
     * Builds a request from a UTF-8 body and drives it through startSend, then send; the null
     * second argument is passed as is.
     */
    private void send(String id, String url, String body) {
        TNRequest request = new TNRequest(body.getBytes(StandardCharsets.UTF_8));
        request.id = id;
        request.url = url;
        request.isHttpRequest = true;
        tunnel.startSend(request);
        tunnel.send(request, null);
    }

    private void open(TNTunnelConfig config) throws Exception {
        // serve runs for each frame the server reads. A server-side exception is pushed into
        // received, so the next poll sees it as a mismatched line instead of timing out.
        server = new TNFrameServer("tn-server", this::serve, e -> received.add("server " + e));
        final SocketAddress address = new InetSocketAddress("127.0.0.1", server.port());
        // The address supplier returns only the one local address, so this server is the tunnel's
        // only target.
        tunnel = new TNTunnel<>(RuntimeEnvironment.getApplication(), config, new TunnelConfig(),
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
        // The tunnel's owner (the shark tunnel service) picks the connection and lets each send go.
        tunnel.setSendLifecycle(new ISendLifecycle<TNTunnelConnection, TNRequest>() {
            @Override
            public void onPrepareSend(TNRequest send, TNTunnelConnection connection) {
            }

            @Override
            public void onSendAborted(TNRequest send, SendException e) {
                answers.add("aborted " + e);
            }

            @Override
            public void onSendError(Throwable error) {
            }

            @Override
            public void onBindConnection(TNRequest send, TNTunnelConnection connection) {
            }

            @Override
            public TNTunnelConnection selectConnection(TNRequest send) {
                // Always takes the first connection; open has already asserted there is exactly
                // one before any send.
                return tunnel.getConnectionManager().getConnections().get(0);
            }

            @Override
            public boolean shouldSend(TNRequest send, TNTunnelConnection connection) {
                return true;
            }

            @Override
            public void onSendFinished(TNRequest send) {
            }
        });
        tunnel.setSenderResult(new ISenderResult<TNTunnelConnection, TNRequest, TNResponse>() {
            @Override
            public void onResult(TNResponse result, TNTunnelConnection connection, int type) {
                // The response body is the server's answer text, decoded as UTF-8.
                answers.add(new String(result.body, StandardCharsets.UTF_8));
            }

            @Override
            public void onError(Throwable throwable) {
                answers.add("error " + throwable);
            }

            @Override
            public void onSendFailed(TNRequest sendRequest, SendException exception) {
                answers.add("failed " + exception);
            }
        });
        tunnel.start();
        // Polls every 20 ms for up to 10 seconds. If no connection comes up, the size assertion
        // below fails instead of a send going nowhere.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!tunnel.isConnected() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(1, tunnel.getConnectionManager().getConnections().size());
    }

    /** Takes each request frame and answers it with its id and body. */
    private void serve(TNFrameServer.Frame frame, OutputStream out) throws Exception {
        byte[] head = frame.head();
        byte[] body = frame.body();
        // z in the frame's plain part is the zip type, and i is the request id.
        int zip = frame.plain.getInt("z");
        // Types 0 and -1 skip this step and are read as sent.
        if (zip == 2) {
            head = TNFrameServer.gunzip(head);
            body = TNFrameServer.gunzip(body);
        }
        String text = new String(body, StandardCharsets.UTF_8);
        received.add(zip + " " + new String(head, StandardCharsets.UTF_8) + " " + text);
        String id = frame.plain.getString("i");
        // The answer carries the request's id, which lets the tunnel match it to its request.
        TNFrameServer.answer(out, 1, id, ("answer " + id + " " + text).getBytes(StandardCharsets.UTF_8));
    }
}
