/*
 * Starts a PikeServer and a local HTTP stub that answers every request with the pike tunnel type
 * and the server's address, then uses reflection and PikeCoreConfig's static fields to switch the
 * lab path on and point it at the stub. The test builds the controller, polls
 * PikeLabLBServiceDelegate until it holds IP models, sends one upstream packet, and checks both
 * what the server received and the reply delivered to the callback. Every static it changes is
 * restored in the finally block, because those values outlive the test.
 */
package com.dianping.sdk.pike.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.nvlbservice.TunnelType;
import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.PikeServer;
import com.dianping.sdk.pike.packet.Packet;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * With the lab switch on, the controller builds the lab tunnel service, which connects to the
 * addresses the load balancer (a server on this machine) lists, here the pike server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PikeTunnelServiceControllerTest {

    @Test
    public void labTunnelCarriesAMessageToTheLoadBalancersPikeServer() throws Exception {
        PikeServer pike = new PikeServer();
        // the lab service asks the load balancer, not the pike.server setting
        String port = System.getProperty(PikeTunnelService.SERVER_PROPERTY).split(":")[1];
        System.clearProperty(PikeTunnelService.SERVER_PROPERTY);
        // Port 0 lets the OS pick a free port, and backlog 0 asks for the system default; the real
        // port is read back from getAddress() below.
        HttpServer lb = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lb.createContext("/", exchange -> {
            byte[] body = (TunnelType.PIKE + " 127.0.0.1:" + port).getBytes(StandardCharsets.UTF_8);
            // Passing the exact body length sends a fixed-length response; close() then ends the
            // exchange so the client's read completes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        lb.start();
        // the config has no setter or parsing for the lab switch
        Field labSwitch = PikeCoreConfig.class.getDeclaredField("labTunnelEnable");
        labSwitch.setAccessible(true);
        // The target is null because the field is static.
        labSwitch.set(null, true);
        PikeCoreConfig.lbUrl = "http://127.0.0.1:" + lb.getAddress().getPort() + "/";
        // The finally block puts this back to 300 along with the other statics.
        PikeCoreConfig.lbRefreshIntervalSeconds = 0;
        // Declared outside the try so that finally can destroy it; it stays null if the
        // constructor throws.
        IPikeTunnelService tunnel = null;
        try {
            tunnel = new PikeTunnelServiceController(RuntimeEnvironment.getApplication());
            // The 10 s deadline with 20 ms sleeps allows about 500 polls; if the models never
            // arrive, the loop just ends and the asserts below fail instead.
            long deadline = System.currentTimeMillis() + 10_000;
            while (PikeLabLBServiceDelegate.getInstance().getIPModels().isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // The queue lets the test thread wait for a callback with a timeout instead of reading
            // a shared field.
            BlockingQueue<String> replies = new LinkedBlockingQueue<>();
            tunnel.setCallback(new PikeTunnel.Callback() {
                @Override
                public void onPacketSent(Packet packet) {
                }

                @Override
                public void onPacketFailed(Packet packet, Throwable error) {
                    // Failures go into the same queue, so a failed send shows up as the mismatched
                    // value in assertEquals rather than as a null after a timeout.
                    replies.add("failed " + error);
                }

                @Override
                public void onPacketReceived(Packet packet) {
                    replies.add(packet.command + " " + packet.data);
                }
            });
            Packet up = new Packet(null, null);
            up.command = 15;
            up.data = "{\"t\":\"up\",\"m\":\"m-1\",\"b\":\"biz\"}";
            tunnel.sendPacket(up);
            // The server reports what it got as "command data", so this matches "15 " followed by
            // the same JSON.
            assertTrue(pike.awaitReceived("15 " + up.data));
            // The reply is expected as command 16 with s set to 1 and the upstream m and b echoed;
            // poll returns null after 10 s if nothing arrives.
            assertEquals("16 {\"s\":1,\"m\":\"m-1\",\"b\":\"biz\"}", replies.poll(10, TimeUnit.SECONDS));
        } finally {
            if (tunnel != null) {
                tunnel.destroy();
            }
            // Resetting the lab switch, the URL and the interval keeps later tests in the same JVM
            // off the lab path.
            labSwitch.set(null, false);
            PikeCoreConfig.lbUrl = null;
            PikeCoreConfig.lbRefreshIntervalSeconds = 300;
            lb.stop(0);
            pike.close();
        }
    }
}
