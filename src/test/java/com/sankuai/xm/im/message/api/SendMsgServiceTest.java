/*
 * Robolectric tests of SendMsgService's HTTP send, with an ImHttpServer answering. The first sends
 * a text and checks the request's path, headers and JSON body, then checks that the returned mid
 * fills in the message's server time. The second checks the synchronous return codes for a
 * logged-out account, a missing sender, unsupported categories and a local-path image. It then
 * checks a server refusal that arrives through onFailure. Outcome gathers the callbacks, and await
 * polls its fields while draining the main looper.
 */
package com.sankuai.xm.im.message.api;

import android.app.Application;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The IM client's HTTP send (SendMsgService, which IMClient registers through IMLibRegistry): a
 * message goes to the IM server's link API signed with the account's token, and the server's
 * message id comes back; then the checks before a send and the server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendMsgServiceTest {

    /**
     * Records every status change in order, plus the success or failure result; the volatile
     * fields let the polling test thread see values set on a callback thread.
     */
    static final class Outcome implements IMClient.SendMessageCallback {
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        volatile IMMessage sent;
        volatile Integer failure;

        @Override
        public void onSuccess(IMMessage message) {
            sent = message;
        }

        @Override
        public void onFailure(IMMessage message, int code) {
            failure = code;
        }

        @Override
        public void onStatusChanged(IMMessage message, int status) {
            statuses.add(status);
        }
    }

    @Test
    public void aTextGoesToTheLinkApiSignedAsTheAccount() throws Exception {
        try (ImHttpServer server = new ImHttpServer()) {
            SendMsgService service = signIn("http-store01");
            long stamp = 1_700_000_000_000L;
            // The mid is the stamp shifted left 22 bits with 7 in the low bits. The test later
            // expects getSts to equal the stamp, i.e. the mid shifted back right by 22:
            // (1_700_000_000_000 << 22 | 7) >> 22 = 1_700_000_000_000.
            server.answer("{\"rescode\":0,\"mid\":" + ((stamp << 22) | 7) + "}");

            TextMessage text = new TextMessage("到店自提");
            text.setMsgUuid("uuid-1");
            Outcome outcome = new Outcome();
            // A return of 0 means the send was accepted; the result comes later through the
            // callback. STATUS_SENDING is already recorded when sendMessage returns.
            assertEquals(0, service.sendMessage(text, sender(), chat(1), outcome));
            assertEquals(IMClient.STATUS_SENDING, (int) outcome.statuses.get(0));
            await(() -> outcome.sent != null);

            ImHttpServer.Received request = server.received.get(0);
            assertEquals("/uinfo/api/v1/msg/link", request.path);
            assertEquals(String.valueOf(IMClient.getInstance().getUid()), request.header("u"));
            // The request must carry a non-empty al header and no ck header.
            assertFalse(request.header("al").isEmpty());
            assertNull(request.header("ck"));
            JSONObject body = new JSONObject(request.body);
            assertEquals("uuid-1", body.getString("uuid"));
            assertEquals(1, body.getInt("type"));
            assertEquals("到店自提", body.getString("body"));
            assertEquals(IMClient.STATUS_SEND_SUCCESS, outcome.sent.getMsgStatus());
            assertEquals(stamp, outcome.sent.getSts());
            // The recipient 9001 comes from chat(), which uses 9001 for both ids.
            assertEquals(9001, outcome.sent.getToUid());
        }
    }

    @Test
    public void sendsAreCheckedAndTheServersRefusalsReported() throws Exception {
        try (ImHttpServer server = new ImHttpServer()) {
            SendMsgService service = signIn("http-store02");
            SendMsgService.Sender me = sender();
            // The sender is built before logging out, so it still holds the signed-in account's
            // uid.
            IMClient.getInstance().logout();
            // Logged off: the account's token is gone, nothing goes out.
            assertEquals(-1, service.sendMessage(new TextMessage("a"), me, chat(1), new Outcome()));

            // Signing in again restores the token; the service obtained earlier is reused for the
            // remaining checks.
            signIn("http-store02");
            // No sender, or a category outside the server's: refused before anything is built.
            assertEquals(10011, service.sendMessage(new TextMessage("a"), new SendMsgService.Sender(), chat(1), new Outcome()));
            assertEquals(10011, service.sendMessage(new TextMessage("a"), sender(), chat(12), new Outcome()));
            // An image still at a local path has no url for the server.
            ImageMessage image = new ImageMessage();
            image.setPath("/sdcard/a.jpg");
            // An image with only a local path is refused with ERR_UNSUPPORTED_TYPE before any
            // request.
            assertEquals(IMClient.ERR_UNSUPPORTED_TYPE, service.sendMessage(image, sender(), chat(1), new Outcome()));
            // None of the refused sends above reached the server.
            assertTrue(server.received.isEmpty());

            // The server refuses with its own code.
            server.answer("{\"rescode\":403,\"message\":\"no right\"}");
            Outcome refused = new Outcome();
            // Category 2 is accepted (0) and goes to the ginfo link path; the server's rescode 403
            // then arrives as the failure code.
            assertEquals(0, service.sendMessage(new TextMessage("a"), sender(), chat(2), refused));
            await(() -> refused.failure != null);
            assertEquals(403, (int) refused.failure);
            assertEquals("/ginfo/api/v1/msg/link", server.received.get(0).path);

            // A category the server has no link API for: refused before anything is built.
            assertEquals(10011, service.sendMessage(new TextMessage("a"), sender(), chat(8), new Outcome()));
            // The count stays at 1: category 8 was refused without a request.
            assertEquals(1, server.received.size());
        }
    }

    private static SendMsgService signIn(String passport) throws InterruptedException {
        IMClient.getInstance().init(RuntimeEnvironment.getApplication(), (short) 4);
        IMClient.getInstance().loginByPassport(passport, "secret");
        await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        // The send service is fetched only after the connection is up.
        return ServiceManager.getService(SendMsgService.class);
    }

    private static SendMsgService.Sender sender() {
        SendMsgService.Sender sender = new SendMsgService.Sender();
        sender.uid = IMClient.getInstance().getUid();
        sender.name = "store";
        return sender;
    }

    private static SessionId chat(int category) {
        // The peer is 9001 for both ids, on channel 1001, with the category varied per test.
        return SessionId.create(9001, 9001, category, (short) 0, (short) 1001, "");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Same polling as in MSIBridgeTest: up to 500 tries 10 ms apart, each running tasks queued
        // on the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
