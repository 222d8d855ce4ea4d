/*
 * Each test logs in and stores one incoming message through receive(), then calls delete(), which
 * runs IMClient.deleteSession and waits for its callback. ImHttpServer records each request and
 * answers with the body last given to answer(). The first test checks that a fresh MessageDBProxy
 * still finds the session, then checks the request's body and the local state after a success. The
 * second test feeds a 403 and then a 404 for the same chat.
 */
package com.sankuai.xm.im.session;

import android.app.Application;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.im.cache.MessageDBProxy;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.entry.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The session delete (IMClient through the SDK's SessionProcessor): a received group message is stored
 * and a restart reads its session back; the delete goes to the server's chat list with the chat's
 * newest message id, then the session and its messages leave the store. A refusal keeps the
 * session; the server's 404 deletes it here all the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionProcessorTest {
    /**
     * Send stamp of every test message; each message id is built from it as STAMP shifted left 22
     * bits with 3 in the low bits.
     */
    private static final long STAMP = 1_700_000_000_000L;

    @Test
    public void aStoredChatIsDeletedOnTheServersChatListAndHere() throws Exception {
        try (ImHttpServer server = new ImHttpServer()) {
            SessionId chat = receive("session-store01", 9101, "s-1", 2);
            // A restart of the SDK opens the database again and finds the session there.
            List<Session> afterRestart = new MessageDBProxy(IMClient.getInstance().getContext())
                    .querySessions(IMClient.getInstance().getUid(), (short) -1);
            assertTrue(contains(afterRestart, chat));

            server.answer("{\"rescode\":0,\"data\":{\"delTs\":" + STAMP + "}}");
            assertEquals("ok", delete(chat));
            ImHttpServer.Received request = server.received.get(0);
            assertEquals("/msg/api/chat/v3/chatlist/del", request.path);
            JSONObject body = new JSONObject(request.body);
            JSONObject session = body.getJSONArray("bs").getJSONObject(0);
            assertEquals(9101, session.getLong("b"));
            assertEquals(1, session.getInt("g"));
            // mid must equal the inserted message's id, (STAMP << 22) | 3, because that message is
            // the chat's newest and only one.
            assertEquals((STAMP << 22) | 3, session.getLong("mid"));
            assertTrue(body.getBoolean("isCleanMsg"));
            // After the success, neither the session list nor the chat's messages still hold this
            // chat, matching the isCleanMsg flag that the request carried.
            assertFalse(contains(IMClient.getInstance().getAllSessionSync((short) -1), chat));
            assertTrue(IMClient.getInstance().getMessagesSync(chat, 10).isEmpty());
        }
    }

    @Test
    public void aRefusalKeepsTheSessionAndA404DeletesIt() throws Exception {
        try (ImHttpServer server = new ImHttpServer()) {
            SessionId chat = receive("session-store02", 9102, "s-2", 1);
            server.answer("{\"rescode\":403,\"message\":\"no right\"}");
            // onFailure hands back the server's rescode 403 as its code, and the session is still
            // listed afterwards.
            assertEquals("403", delete(chat));
            assertTrue(contains(IMClient.getInstance().getAllSessionSync((short) -1), chat));

            server.answer("{\"rescode\":404}");
            assertEquals("ok", delete(chat));
            assertFalse(contains(IMClient.getInstance().getAllSessionSync((short) -1), chat));
        }
    }

    /**
     * Initializes the client, logs in under the given passport and waits for the connection before
     * inserting one unread message from uid 9100 to the logged-in user. peerUid is the chat id
     * only for category 1 and 0 otherwise.
     */
    private static SessionId receive(String passport, long chatId, String uuid, int category) throws InterruptedException {
        IMClient.getInstance().init(RuntimeEnvironment.getApplication(), (short) 4);
        IMClient.getInstance().loginByPassport(passport, "secret");
        await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        TextMessage message = new TextMessage("在吗");
        message.setMsgUuid(uuid);
        message.setMsgId((STAMP << 22) | 3);
        message.setSts(STAMP);
        message.setChatId(chatId);
        message.setPeerUid(category == 1 ? chatId : 0);
        message.setFromUid(9100);
        message.setToUid(IMClient.getInstance().getUid());
        message.setCategory(category);
        message.setChannel((short) 1001);
        message.setMsgStatus(IMClient.STATUS_UNREAD);
        // No await follows, so the session must already be listed by the time insertLocalMessages
        // returns; its result callback is ignored.
        IMClient.getInstance().insertLocalMessages(Collections.singletonList(message), true,
                new IMClient.OperationCallback<List<IMMessage>>() {
                    @Override
                    public void onResult(List<IMMessage> result) {
                    }
                });
        SessionId chat = SessionId.fromMessage(message);
        assertTrue(contains(IMClient.getInstance().getAllSessionSync((short) -1), chat));
        return chat;
    }

    /**
     * Turns the callback into a value: "ok" on success, otherwise the failure code as text. It
     * blocks in await until one of them is set.
     */
    private static String delete(SessionId chat) throws InterruptedException {
        AtomicReference<String> outcome = new AtomicReference<>();
        IMClient.getInstance().deleteSession(chat, true, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                outcome.set("ok");
            }

            @Override
            public void onFailure(int code, String reason) {
                outcome.set(String.valueOf(code));
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    /**
     * Matches by SessionId equality; an empty list gives false.
     */
    private static boolean contains(List<Session> sessions, SessionId chat) {
        for (Session session : sessions) {
            if (chat.equals(session.getSessionId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds in all. It idles the Robolectric
     * main looper each round so callbacks posted there run, then fails with "timed out" if the
     * condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
