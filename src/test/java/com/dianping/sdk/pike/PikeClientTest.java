/*
 * Drives PikeClient against PikeServer, a local server the tunnel finds through a system property,
 * and checks sync, push, send, window and compression behaviour. Callback outcomes go into a
 * shared queue as strings such as "success", "failed <code>" and "result <map>", which each test
 * polls with a timeout. Server state such as syncStatus, upStatus, unread and ackUp is set before
 * the client acts. The server's received list of "command data" strings is what the tests inspect.
 */
package com.dianping.sdk.pike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.sdk.pike.message.PikeRecvMessage;
import com.dianping.sdk.pike.message.PikeSendMessage;
import com.dianping.sdk.pike.service.PikeTunnelService;
import com.dianping.sdk.pike.service.RawClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The pike client's rules: a sync fails where no server is set or answers, or the server refuses it, a push
 * reaches only the clients of its business, once per message id, and a topic's next sync starts from its last pushed
 * offset, and a message sent up reaches the server and is done when the server acks it; all over the
 * pike tunnel, which gzips a packet only where that makes it smaller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PikeClientTest {

    /**
     * JUnit makes a new test instance per method, so each test starts with an empty queue. Results
     * arrive in the order the client reports them.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    /**
     * Each client is bound to one business id through setBzId2; the push test relies on this to
     * route messages.
     */
    private PikeClient client(String bizId) {
        return PikeClient.newClient(RuntimeEnvironment.getApplication(),
                new PikeConfig.Builder().setBzId2(bizId).build());
    }

    private PikeSyncCallback callback() {
        return new PikeSyncCallback() {
            @Override
            public void onSyncResult(Map<String, Boolean> bizIdMap) {
                results.add("result " + bizIdMap);
            }

            @Override
            public void onSuccess(String body) {
                results.add("success");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                results.add("failed " + errorCode);
            }
        };
    }

    @Test
    public void syncFailsWithoutServerOrWhenRefused() throws Exception {
        PikeClient client = client("biz");
        client.start();
        // No server property is set yet, so this sync has nowhere to connect.
        client.beginSync("topic", callback());
        // the sync handler's code for a begin sync, after its two retries
        assertEquals("failed -80", results.poll(10, TimeUnit.SECONDS));

        // a server set but not answering: the waiting packets fail when the connection does
        java.net.ServerSocket gone = new java.net.ServerSocket(0);
        // Closing the socket frees a port that nothing listens on.
        gone.close();
        // Cleared in finally so the PikeServer below can set its own address.
        System.setProperty(PikeTunnelService.SERVER_PROPERTY, "127.0.0.1:" + gone.getLocalPort());
        try {
            client.beginSync("topic", callback());
            assertEquals("failed -80", results.poll(10, TimeUnit.SECONDS));
        } finally {
            System.clearProperty(PikeTunnelService.SERVER_PROPERTY);
        }

        // Constructing PikeServer sets the server property to its own port.
        PikeServer server = new PikeServer();
        try {
            // With status 0 the server's sync reply is a refusal, which the client also reports as
            // -80.
            server.syncStatus = 0;
            client.beginSync("topic", callback());
            assertEquals("failed -80", results.poll(10, TimeUnit.SECONDS));
            // a refusal is not retried
            assertEquals(1, server.received.size());
        } finally {
            server.close();
        }
    }

    @Test
    public void pushesReachTheirBusinessAndMoveTheTopicsOffset() throws Exception {
        PikeServer server = new PikeServer();
        try {
            BlockingQueue<PikeRecvMessage> mine = new LinkedBlockingQueue<>();
            BlockingQueue<PikeRecvMessage> others = new LinkedBlockingQueue<>();
            PikeClient client = client("biz");
            // Each receiver adds every message of a delivered batch to its own queue.
            client.setMessageReceiver(mine::addAll);
            client.start();
            PikeClient other = client("other");
            other.setMessageReceiver(others::addAll);
            other.start();
            // The server will report three unread messages for each topic synced.
            server.unread = 3;
            client.beginSync(java.util.Arrays.asList("a", "b"), callback());
            // A two-topic sync first reports each topic's result, then overall success.
            assertEquals("result {a=true, b=true}", results.poll(10, TimeUnit.SECONDS));
            assertEquals("success", results.poll(10, TimeUnit.SECONDS));

            // b picks the business, m is the message id, tp the topic and ao its offset; m comes
            // back as the channel and tp as the group.
            JSONObject push = new JSONObject().put("b", "biz").put("m", "m-7").put("tp", "a").put("ao", 7);
            // Command 104 is sent down by the server with a two-byte payload, which must arrive
            // intact.
            server.send(104, 0, push.toString(), new byte[]{1, 2});
            PikeRecvMessage message = mine.poll(10, TimeUnit.SECONDS);
            assertEquals("a", message.getGroup());
            assertEquals("m-7", message.getChannel());
            assertEquals(2, message.getPayload().length);
            // the same message id pushed again is dropped by the message-down handler
            server.send(104, 0, push.toString(), new byte[]{1, 2});
            server.send(104, 0, push.put("m", "m-8").toString(), null);
            // The re-pushed m-7 must not reach the receiver: the next message polled is m-8.
            assertEquals("m-8", mine.poll(10, TimeUnit.SECONDS).getChannel());
            // The client bound to "other" received none of the pushes for "biz".
            assertTrue(others.isEmpty());

            client.beginSync("a", callback());
            // The next sync of topic a carries offset 7, taken from the last push.
            assertTrue(server.awaitReceived("101 {\"b\":\"biz\",\"t\":\"a\",\"o\":7,\"a\":0}"));
        } finally {
            server.close();
        }
    }

    @Test
    public void sentMessageReachesTheServerAndItsAckComesBack() throws Exception {
        PikeServer server = new PikeServer();
        try {
            PikeClient client = client("biz");
            PikeSendMessage message = new PikeSendMessage();
            message.setTopic("up");
            message.setPayload(new byte[]{1, 2, 3});
            message.setNeedAck(true);
            client.sendMessage(message, callback());
            // The upload reaches the server as command 15 with topic, message id and business; the
            // server acks it with upStatus 1.
            assertTrue(server.awaitReceived("15 {\"t\":\"up\",\"m\":\"" + message.getMessageId() + "\",\"b\":\"biz\"}"));
            assertEquals("success", awaitResult());

            // With upStatus 0 the ack is a refusal, reported as RawClient.ERROR_REJECTED.
            server.upStatus = 0;
            client.sendMessage(message, callback());
            assertEquals("failed " + RawClient.ERROR_REJECTED, awaitResult());
        } finally {
            server.close();
        }
    }

    @Test
    public void theTunnelGzipsABodyOnlyWhereThatMakesItSmaller() throws Exception {
        PikeServer server = new PikeServer();
        // compressType 5 turns on gzip in the tunnel; the server counts frames whose z header is
        // 5. The finally block resets it to -1 so other tests send plain frames.
        PikeCoreConfig.compressType = 5;
        try {
            PikeClient client = client("biz");
            PikeSendMessage message = new PikeSendMessage();
            message.setTopic("big");
            // 4000 zero bytes shrink well under gzip, so this body goes compressed.
            message.setPayload(new byte[4000]);
            client.sendMessage(message, callback());
            assertTrue(server.awaitReceived("15 {\"t\":\"big\",\"m\":\"" + message.getMessageId() + "\",\"b\":\"biz\"}"));
            assertEquals(1, server.gzipped);

            PikeSendMessage small = new PikeSendMessage();
            small.setTopic("s");
            client.sendMessage(small, callback());
            assertTrue(server.awaitReceived("15 {\"t\":\"s\",\"m\":\"" + small.getMessageId() + "\",\"b\":\"biz\"}"));
            // The small message has no payload and stays uncompressed, so the count remains one.
            assertEquals(1, server.gzipped);
        } finally {
            PikeCoreConfig.compressType = -1;
            server.close();
        }
    }

    @Test
    public void messagesBeyondTheSendersWindowAndQueueFail() throws Exception {
        PikeServer server = new PikeServer();
        try {
            // With acks off, each sent message stays in flight and the window fills up.
            server.ackUp = false;
            PikeClient client = client("biz");
            // the default model: 10 in flight and 90 waiting, so the 101st is refused
            for (int i = 0; i < 101; i++) {
                PikeSendMessage message = new PikeSendMessage();
                message.setNeedAck(true);
                client.sendMessage(message, callback());
            }
            // -62 is the failure reported for the message that finds both the window and the queue
            // full.
            assertEquals("failed -62", awaitResult());
            Thread.sleep(300);
            // The pause gives any extra packets time to arrive; only the ten in the window should
            // reach the server.
            assertEquals(10, server.received.size());
        } finally {
            server.close();
        }
    }

    /**
     * The sender tells its callback on the main thread, so it runs the main looper while waiting.
     */
    private String awaitResult() throws InterruptedException {
        // Polls in 20 ms steps for at most ten seconds; a null return makes the caller's equality
        // check fail.
        long deadline = System.currentTimeMillis() + 10_000;
        String result = null;
        while (result == null && System.currentTimeMillis() < deadline) {
            // idle runs every task now due on the paused main looper, which delivers callbacks
            // posted there.
            shadowOf(Looper.getMainLooper()).idle();
            result = results.poll(20, TimeUnit.MILLISECONDS);
        }
        return result;
    }
}
