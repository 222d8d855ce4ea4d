/*
 * Robolectric tests that drive the IM SDK the way a page would, through an MSI ApiPortal: each
 * call names an API in the "dxsdk" scope, and the test checks the JSON it gets back. Each test
 * initialises IMClient, builds an activity-backed portal, signs in and waits for CONNECTED. A peer
 * signs in over its own LvsServer link and pushes PIMSendMsg text packets. Profile calls are
 * answered by an ImHttpServer. The call helper wraps the arguments into the portal's
 * name/scope/args request and blocks in await. await polls and drains the main looper, so
 * callbacks and events posted there get delivered.
 */
package com.sankuai.xm.im.bridge.msi;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.ApiPortal;
import com.meituan.msi.MSI;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.ContainerInfo;
import com.meituan.msi.bean.StringRequestData;
import com.meituan.msi.yoda.YodaAPITest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassport;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassportRes;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imextra.service.chatpresent.SessionMsgSpecialTag;
import com.sankuai.xm.imextra.service.chatpresent.SessionPresentService;
import com.sankuai.xm.im.vcard.InfoQueryParams;
import com.sankuai.xm.im.vcard.VCardController;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.login.manager.lvs.Address;
import com.sankuai.xm.login.manager.lvs.LvsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A page calls the IM SDK by name through the MSI portal ("dxsdk" scope, the bridge the MSI table
 * names xm_msi_bridge): it signs in, sends a text message, and reads the session list back; a page
 * registered for messages hears a peer's message until it unregisters; a page reads a profile card
 * that the IM server's info API serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDeviceFilesDir.class)
public class MSIBridgeTest {

    /**
     * Keeps whichever callback fires, and only its last value; answered is the condition that call
     * polls on.
     */
    static final class Answer implements ApiCallback<String> {
        String success;
        String fail;

        @Override
        public void onSuccess(String result) {
            success = result;
        }

        @Override
        public void onFail(String result) {
            fail = result;
        }

        boolean answered() {
            return success != null || fail != null;
        }
    }

    @Test
    public void aPageSignsInSendsATextAndSeesItsSession() throws Exception {
        // The shared IMClient singleton is initialised before the portal is built, as every test
        // here does.
        IMClient.getInstance().init(RuntimeEnvironment.getApplication(), (short) 4);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiPortal portal = portal(page);

        Map<String, Object> login = new HashMap<>();
        login.put("passport", "store01");
        login.put("token", "secret");
        // Only the absence of a failure is checked here: the sign-in itself completes
        // asynchronously, hence the wait for CONNECTED.
        assertNull(call(portal, "loginPassport", login).fail);
        await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        // The account's uid is read only after connecting and is used as the message's sender.
        String myUid = String.valueOf(IMClient.getInstance().getUid());

        Map<String, Object> body = new HashMap<>();
        body.put("text", "你好");
        Map<String, Object> message = new HashMap<>();
        message.put("type", 1);
        message.put("body", body);
        // The peer 9001 and channel 1001 set here are the ones the session list is later checked
        // against.
        message.put("to", "9001");
        message.put("from", myUid);
        message.put("channelId", 1001);
        message.put("sessionType", "chat");
        message.put("cts", 1);
        message.put("uuid", "page-1");
        message.put("belongTo", "store");
        message.put("toAppId", 0);
        Answer sent = call(portal, "sendMessage", message);
        assertNull(sent.fail);
        // The portal's answer nests the stored message under data.message.
        JsonObject sentMessage = json(sent.success).getAsJsonObject("data").getAsJsonObject("message");
        assertEquals("你好", sentMessage.getAsJsonObject("body").get("text").getAsString());
        String uuid = sentMessage.get("uuid").getAsString();
        assertEquals("the message keeps the page's uuid", "page-1", uuid);
        // The server numbers the message: the stored copy turns from sending to sent.
        await(() -> {
            // The one-element array lets the anonymous callback write a value the lambda can read.
            // A null result or an unset value stays 0, so the poll continues until the stored copy
            // reaches STATUS_SEND_SUCCESS.
            final int[] status = {0};
            IMClient.getInstance().getMessageByUuid(1, uuid, new IMClient.OperationCallback<com.sankuai.xm.im.message.bean.IMMessage>() {
                @Override
                public void onResult(com.sankuai.xm.im.message.bean.IMMessage result) {
                    status[0] = result == null ? 0 : result.getMsgStatus();
                }
            });
            return status[0] == IMClient.STATUS_SEND_SUCCESS;
        });

        Map<String, Object> query = new HashMap<>();
        query.put("channelId", 1001);
        Answer list = call(portal, "getSessionList", query);
        assertNull(list.fail);
        // Only one chat exists in this test, so the first session must be the one with 9001.
        JsonObject session = json(list.success).getAsJsonObject("data").getAsJsonArray("sessions").get(0).getAsJsonObject();
        assertEquals("9001", session.get("uid").getAsString());
        assertEquals("chat", session.get("sessionType").getAsString());
        JsonObject last = session.getAsJsonObject("message");
        assertEquals(uuid, last.get("uuid").getAsString());
        assertEquals(IMClient.STATUS_SEND_SUCCESS, last.get("status").getAsInt());
        // A positive mid shows the stored message now carries the server's id.
        assertTrue(Long.parseLong(last.get("mid").getAsString()) > 0);
    }

    @Test
    public void aRegisteredPageHearsAPeersMessageUntilItUnregisters() throws Exception {
        IMClient.getInstance().init(RuntimeEnvironment.getApplication(), (short) 4);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiPortal portal = portal(page);
        IMClient.getInstance().loginByPassport("store02", "secret");
        await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        long myUid = IMClient.getInstance().getUid();

        List<JsonObject> heard = new ArrayList<>();
        // The subscription is made before registering, so the first event pushed after
        // registration lands in heard.
        MSI.subscribeEventNoContext("dxsdk.messages", "dxsdk", (name, scope, data, from) -> heard.add(data));
        Map<String, Object> register = new HashMap<>();
        register.put("action", "dxsdk.messages");
        register.put("channelId", -1);
        Answer registered = call(portal, "registerDXSDKEvent", register);
        assertNull(registered.fail);
        // The id that registration returns is kept; unregistering needs it.
        String eventId = json(registered.success).getAsJsonObject("data").get("idIMEvent").getAsString();

        PLoginByPassportRes loginRes = new PLoginByPassportRes();
        // signedInPeer fills loginRes, and its uid is then used as the peer's sender id.
        LvsServer.Link peer = signedInPeer("customer02", loginRes);
        peer.send(text(loginRes.uid, myUid, "m-1", "在吗").marshall());
        await(() -> heard.size() == 1);
        // The event payload carries the messages under detail.messages.
        JsonObject detail = heard.get(0).getAsJsonObject("detail");
        JsonObject message = detail.getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("在吗", message.getAsJsonObject("body").get("text").getAsString());
        assertEquals(String.valueOf(loginRes.uid), message.get("from").getAsString());

        Map<String, Object> unregister = new HashMap<>();
        unregister.put("action", "dxsdk.messages");
        unregister.put("channelId", -1);
        unregister.put("idIMEvent", eventId);
        assertNull(call(portal, "unregisterDXSDKEvent", unregister).fail);
        // Unbound, the page hears no more, and a second unregister is refused.
        peer.send(text(loginRes.uid, myUid, "m-2", "还在吗").marshall());
        // Waits until both messages are stored in the peer's chat. The session id matches text():
        // the peer uid twice, category 1, channel 1001. This proves the second message arrived
        // before heard is checked.
        await(() -> IMClient.getInstance().getMessagesSync(
                com.sankuai.xm.im.session.SessionId.create(loginRes.uid, loginRes.uid, 1, (short) 0, (short) 1001, ""), 10).size() == 2);
        // Drains the main looper so any event still queued for the second message would be
        // delivered before the count is asserted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        // The same map, with the same event id, is sent again; the bridge's failure text must say
        // the event is not registered.
        assertTrue(call(portal, "unregisterDXSDKEvent", unregister).fail.contains("event not registered"));
    }

    @Test
    public void aPageReadsAProfileCardFromTheImServer() throws Exception {
        // Try-with-resources restores the host property and stops the server even when an
        // assertion fails; the server exists before sign-in so the client picks up its address.
        try (ImHttpServer server = new ImHttpServer()) {
            ApiPortal portal = signedInPortal("store03");
            // The answer is set before the call, with one entry whose id 9001 matches the queried
            // uid.
            server.answer("{\"rescode\":0,\"data\":[{\"id\":9001,\"name\":\"张三\",\"avatarUrl\":\"http://img/1.png\",\"uts\":5}]}");

            Answer card = call(portal, "getVcard", vcardQuery("user", "9001"));
            assertNull(card.fail);
            JsonObject vcard = json(card.success).getAsJsonObject("data").getAsJsonObject("vcard");
            assertEquals("9001", vcard.get("uid").getAsString());
            assertEquals("张三", vcard.get("name").getAsString());
            assertEquals("http://img/1.png", vcard.get("avatarUrl").getAsString());
            // The first recorded request is checked: the user-type path, the u header carrying
            // this account's uid, and the queried id in the body's ul array.
            ImHttpServer.Received request = server.received.get(0);
            assertEquals("/uinfo/api/v1/user/get", request.path);
            assertEquals(String.valueOf(IMClient.getInstance().getUid()), request.header("u"));
            assertEquals(9001, new JSONObject(request.body).getJSONArray("ul").getLong(0));
        }
    }

    @Test
    public void profileQueriesAreMergedAndTheirFailuresReported() throws Exception {
        try (ImHttpServer server = new ImHttpServer()) {
            ApiPortal portal = signedInPortal("store04");
            // A group's card goes to the group API; one the answer leaves out fails.
            server.answer("{\"rescode\":0,\"data\":[]}");
            Answer missing = call(portal, "getVcard", vcardQuery("group", "77"));
            // The type in the query picks the API path: "group" goes to ginfo, and later "pub"
            // goes to pubinfo.
            assertEquals("/ginfo/api/v1/get", server.received.get(0).path);
            assertTrue(missing.fail, missing.fail.contains("no vcard for 77"));

            // The server's refusal reaches the page.
            server.answer("{\"rescode\":403,\"message\":\"no right\"}");
            Answer refused = call(portal, "getVcard", vcardQuery("pub", "5"));
            assertEquals("/pubinfo/info/v1/get/simple", server.received.get(1).path);
            assertTrue(refused.fail, refused.fail.contains("no right"));

            // Single-card queries within the merge window go out as one request for both ids.
            server.answer("{\"rescode\":0,\"data\":[{\"id\":1,\"name\":\"A\"},{\"id\":2,\"name\":\"B\"}]}");
            // A concurrent list, since the card callbacks may run off the test thread.
            List<String> names = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Both single queries, for ids 1 and 2, are issued back to back before any wait, so
            // they fall within the same merge window.
            for (long id = 1; id <= 2; id++) {
                VCardController.getInstance().queryVCard(InfoQueryParams.ofSingle(id, 1001, VCardController.TYPE_USER),
                        new IMClient.OperationCallback<VCardInfo>() {
                            @Override
                            public void onResult(VCardInfo result) {
                                names.add(result == null ? "-" : result.name);
                            }
                        });
            }
            await(() -> names.size() == 2);
            // Three requests in all: the group and pub queries above plus one merged request for
            // both ids.
            assertEquals(3, server.received.size());
            JSONArray ids = new JSONObject(server.received.get(2).body).getJSONArray("ul");
            assertEquals(2, ids.length());
            assertTrue(names.containsAll(java.util.Arrays.asList("A", "B")));
        }
    }

    @Test
    public void aPageCountsTheUnreadMessagesOfTheChatsTaggedByTheAppsParser() throws Exception {
        ApiPortal portal = signedInPortal("store05");
        long myUid = IMClient.getInstance().getUid();
        // The app's parser marks a chat where a message mentions someone.
        SessionPresentService service = ServiceManager.getService(SessionPresentService.class);
        // The parser tags a chat "atMe" when a text starts with "@"; for any other message it
        // returns null, which adds no tag.
        service.registerParser(message -> message instanceof TextMessage && ((TextMessage) message).getText().startsWith("@")
                ? new SessionMsgSpecialTag<>(SessionId.fromMessage(message), "atMe") : null);

        PLoginByPassportRes mentioning = new PLoginByPassportRes();
        LvsServer.Link first = signedInPeer("customer05", mentioning);
        // The first peer sends two messages, only one of which mentions the account; the second
        // peer sends one plain message.
        first.send(text(mentioning.uid, myUid, "t-1", "@store05 在吗").marshall());
        first.send(text(mentioning.uid, myUid, "t-2", "还在吗").marshall());
        PLoginByPassportRes plain = new PLoginByPassportRes();
        LvsServer.Link second = signedInPeer("customer06", plain);
        second.send(text(plain.uid, myUid, "t-3", "你好").marshall());
        // Waits until both chats exist and each holds its messages, so the unread counts are final
        // before they are queried.
        await(() -> IMClient.getInstance().getAllSessionSync((short) -1).size() >= 2
                && IMClient.getInstance().getMessagesSync(SessionId.create(plain.uid, plain.uid, 1, (short) 0, (short) 1001, ""), 10).size() == 1
                && IMClient.getInstance().getMessagesSync(SessionId.create(mentioning.uid, mentioning.uid, 1, (short) 0, (short) 1001, ""), 10).size() == 2);

        Map<String, Object> byTag = new HashMap<>();
        byTag.put("tagIds", java.util.Collections.singletonList("atMe"));
        Answer tagged = call(portal, "getSessionListUnreadCount", byTag);
        assertNull(tagged.fail);
        // 2 counts both unread messages of the tagged chat, not just the mentioning one: the tag
        // applies to the chat, not to single messages.
        assertEquals(2, json(tagged.success).getAsJsonObject("data").get("unreadCount").getAsInt());
        Answer all = call(portal, "getSessionListUnreadCount", new HashMap<>());
        // With no tag filter, every unread message of both chats counts: 2 + 1 = 3.
        assertEquals(3, json(all.success).getAsJsonObject("data").get("unreadCount").getAsInt());

        // A tag that no chat carries counts nothing.
        byTag.put("tagIds", java.util.Collections.singletonList("top"));
        assertEquals(0, json(call(portal, "getSessionListUnreadCount", byTag).success).getAsJsonObject("data").get("unreadCount").getAsInt());
        // The tags are in the account's tag table: a service made anew reads them.
        assertEquals(1, new com.sankuai.xm.imextra.impl.sessionpresent.SessionPresentServiceImpl()
                .querySessionsByTags(0, (short) -1, java.util.Collections.singleton("atMe")).size());
    }

    /** A customer signed in to the IM server on its own link; loginRes gets the server's answer. */
    private static LvsServer.Link signedInPeer(String passport, PLoginByPassportRes loginRes) throws InterruptedException {
        // Packets for the peer are collected under a lock on the list; the first packet after the
        // login is sent is taken as the login answer.
        List<byte[]> toPeer = new ArrayList<>();
        LvsServer.Link peer = LvsServer.getInstance().connect(new Address(Address.LOCAL_HOST, 0), new LvsServer.Receiver() {
            @Override
            public void onPacket(byte[] data) {
                synchronized (toPeer) {
                    toPeer.add(data);
                }
            }

            @Override
            public void onClosed() {
            }
        });
        PLoginByPassport login = new PLoginByPassport();
        login.passport = passport;
        login.token = "c";
        peer.send(login.marshall());
        await(() -> toPeer.size() == 1);
        // Unmarshalling fills the caller's loginRes, including the uid the tests use as the peer's
        // sender.
        loginRes.unmarshall(toPeer.get(0));
        return peer;
    }

    /**
     * Initialises the client, builds a portal on a new activity, signs in directly through
     * IMClient rather than through the portal, and waits for CONNECTED.
     */
    private static ApiPortal signedInPortal(String passport) throws InterruptedException {
        IMClient.getInstance().init(RuntimeEnvironment.getApplication(), (short) 4);
        ApiPortal portal = portal(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        IMClient.getInstance().loginByPassport(passport, "secret");
        await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        return portal;
    }

    private static Map<String, Object> vcardQuery(String type, String uid) {
        Map<String, Object> query = new HashMap<>();
        query.put("type", type);
        query.put("uid", uid);
        // Channel 1001 is the channel the other tests use for sessions and packets.
        query.put("channelId", 1001);
        return query;
    }

    /**
     * Category 1 and channel 1001 match the SessionId.create calls that the tests poll on; the
     * text travels as UTF-8 bytes.
     */
    private static PIMSendMsg text(long from, long to, String uuid, String text) {
        PIMSendMsg packet = new PIMSendMsg();
        packet.msgUuid = uuid;
        packet.fromUid = from;
        packet.toUid = to;
        packet.category = 1;
        packet.channel = 1001;
        packet.msgType = 1;
        packet.content = text.getBytes(StandardCharsets.UTF_8);
        return packet;
    }

    /**
     * The bridge expects the API name, the "dxsdk" scope and the arguments as separate params. The
     * call returns only after a callback fired; otherwise await fails with "timed out".
     */
    private static Answer call(ApiPortal portal, String name, Map<String, Object> args) throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("scope", "dxsdk");
        params.put("args", args);
        Answer answer = new Answer();
        portal.asyncInvoke(new StringRequestData.Builder().setParams(params).build(), answer);
        await(answer::answered);
        return answer;
    }

    private static ApiPortal portal(FragmentActivity activity) {
        ApiPortal.Builder builder = YodaAPITest.portalBuilder(activity);
        // Every portal reports the same container info, so all calls come from one page context.
        builder.setContainerContext(() -> new ContainerInfo(ContainerInfo.MRN, "chat-page", "1"));
        return builder.build();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Up to 500 tries 10 ms apart, about 5 seconds. Each try also runs the tasks posted to
     * Robolectric's main looper, which sleeping alone would not run. The final assertion reports
     * the timeout.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
