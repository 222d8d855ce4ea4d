package com.dianping.nvnetwork.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.nvnetwork.InnerStatusHelper;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.debug.NVDebugSharkConnInfo;
import com.dianping.nvnetwork.tnold.TNFrameServer;
import com.dianping.nvnetwork.util.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

/**
 * The shark service (SharkTunnelWrapperService) picks its tunnel: a request goes over the old TCP
 * tunnel (SharkOldTunnel), a QUIC-only one over the QUIC tunnel (QuicTunnel, on the QUIC library's
 * stand-in socket), each to a stand-in server on this machine, and gets the answer to that
 * request's id as the response; the connection posts its debug snapshot when the tunnel takes it;
 * a request with no server to go to fails with status -100.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharkTunnelWrapperServiceTest {

    private TNFrameServer server;
    private Subscription subscription;

    @After
    public void tearDown() throws Exception {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void serviceSendsOverTheTunnelItPicks() throws Exception {
        BlockingQueue<NVDebugEvent> events = new LinkedBlockingQueue<>();
        subscription = RxBus.getInstance().observeEvents(NVDebugEvent.class).subscribe(events::add);
        SharkTunnelWrapperService service = new SharkTunnelWrapperService(RuntimeEnvironment.getApplication());

        startServer();
        Request request = request(false);
        assertAnswered(request, service.exec(request).toBlocking().first());
        assertTrue(service.getAdapter(request) instanceof SharkOldTunnel);
        assertEquals(1, service.getActiveCount());
        NVDebugEvent added = events.poll(5, TimeUnit.SECONDS);
        assertEquals(NVDebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED, added.code);
        assertEquals("127.0.0.1", ((NVDebugSharkConnInfo) added.data).ip);
        // the tunnel bound the request to its connection: the trace names the connection
        assertTrue(InnerStatusHelper.getStatus(request.reqId()).getTrace().contains("cn127.0.0.1|"));

        startServer();
        Request quic = request(true);
        assertAnswered(quic, service.exec(quic).toBlocking().first());
        assertTrue(service.getAdapter(quic) instanceof QuicTunnel);
    }

    @Test
    public void requestWithNoServerFails() {
        NVGlobal.debugTunnelAddress("127.0.0.1", 1);
        SharkTunnelWrapperService service = new SharkTunnelWrapperService(RuntimeEnvironment.getApplication());
        Request request = new Request.Builder().url("http://shark.example/a").method("GET").timeout(300).build();

        Response response = service.exec(request).toBlocking().first();

        assertEquals(-100, response.statusCode());
        assertTrue(response.error() != null);
        // it found no pooled connection and waited for one
        assertTrue(InnerStatusHelper.getStatus(request.reqId()).getTrace().contains("nc1|"));
    }

    private void startServer() throws Exception {
        if (server != null) {
            server.close();
        }
        server = new TNFrameServer("shark-server", SharkTunnelWrapperServiceTest::serve, null);
        NVGlobal.debugTunnelAddress("127.0.0.1", server.port());
    }

    private static Request request(boolean onlyQuic) {
        return new Request.Builder().url("http://shark.example/shop?id=1").method("POST").onlyQuic(onlyQuic)
                .input(new ByteArrayInputStream("{\"q\":1}".getBytes(StandardCharsets.UTF_8))).build();
    }

    private static void assertAnswered(Request request, Response response) {
        assertEquals(200, response.statusCode());
        assertEquals("answer " + request.reqId() + " http://shark.example/shop?id=1 {\"q\":1}",
                new String(response.result(), StandardCharsets.UTF_8));
    }

    /** Answers each request frame with its id, head and body. */
    private static void serve(TNFrameServer.Frame frame, OutputStream out) throws Exception {
        String id = frame.plain.getString("i");
        byte[] head = frame.head();
        String body = new String(frame.body(), StandardCharsets.UTF_8);
        TNFrameServer.answer(out, 1, id, ("answer " + id + " " + new String(head, StandardCharsets.UTF_8) + " " + body).getBytes(StandardCharsets.UTF_8));
    }
}
