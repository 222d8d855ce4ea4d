/*
 * Drives read receipts end to end against the in-process LvsServer. The SDK client logs in as the
 * store, and a second raw link logs in as the peer. Every packet the server passes to the peer is
 * queued so that next() can pick packets out by uri. The test first sends from the store and
 * answers with a receipt, then has the peer send two messages and enters the chat. Each step waits
 * on the previous step's packet or stored status, read through stored().
 */
package com.sankuai.xm.im.message.opposite;

import android.app.Application;

import com.sankuai.xm.base.proto.im.PIMOppositeRead;
import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassport;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassportRes;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.login.manager.lvs.Address;
import com.sankuai.xm.login.manager.lvs.LvsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.sankuai.xm.im.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Read receipts of one-to-one chats: the server's config turns them on, the peer's receipt marks
 * a sent message read, and reading a chat sends a receipt for each message that asked for one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OppositeControllerTest {

    /** The next packet of this uri that the peer gets. */
    private static byte[] next(BlockingQueue<byte[]> toPeer, int uri) throws InterruptedException {
        // Polls for up to 10 seconds per packet and fails on a timeout. Packets of any other uri
        // are taken off the queue and dropped, so callers must ask for packets in the order they
        // can arrive or lose ones they want later.
        while (true) {
            byte[] data = toPeer.poll(10, TimeUnit.SECONDS);
            assertNotNull(data);
            if (ProtoPacketV2.peekUri(data) == uri) {
                return data;
            }
        }
    }

    /**
     * Reads at most 10 messages of the session built from the peer's id and returns the first
     * whose uuid matches. It returns null otherwise, which the await conditions below treat as not
     * stored yet.
     */
    private static IMMessage stored(long uid, long peer, String msgUuid) {
        for (IMMessage m : IMClient.getInstance().getMessagesSync(SessionId.create(peer, peer, 1, (short) 0, (short) 1001, ""), 10)) {
            if (m.getMsgUuid().equals(msgUuid)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void aReceiptMarksASentMessageReadAndReadingAChatSendsReceipts() throws Exception {
        IMClient client = IMClient.getInstance();
        client.init(RuntimeEnvironment.getApplication(), (short) 4);
        client.loginByPassport("store-receipts", "secret");
        // Waits for the opposite support of channel 1001 as well as the connection, since the
        // delivered message's receipt flag is asserted later and depends on that support being on.
        await(() -> client.getConnectStatus() == ConnectStatus.CONNECTED && client.isSupportPersonOpposite((short) 1001));
        long uid = client.getUid();

        BlockingQueue<byte[]> toPeer = new LinkedBlockingQueue<>();
        // A second link to the same server plays the peer; it sees raw packets, so each one the
        // server sends it lands in toPeer unparsed.
        LvsServer.Link peer = LvsServer.getInstance().connect(new Address(Address.LOCAL_HOST, 0), new LvsServer.Receiver() {
            @Override
            public void onPacket(byte[] data) {
                toPeer.add(data);
            }

            @Override
            public void onClosed() {
            }
        });
        PLoginByPassport login = new PLoginByPassport();
        login.passport = "customer-receipts";
        login.token = "c";
        peer.send(login.marshall());
        PLoginByPassportRes loginRes = new PLoginByPassportRes();
        // The peer's login answer carries the uid that the store's message is addressed to and
        // that the receipts are sent from.
        loginRes.unmarshall(next(toPeer, PLoginByPassport.RES_URI));
        long peerUid = loginRes.uid;

        // The store's message asks for a receipt; the peer's receipt marks it read.
        List<Long> read = new ArrayList<>();
        client.registerOppositeChangeListener((short) 1001, new OppositeController.OnOppositeChangeListener() {
            @Override
            public void onOppositeConfigChanged() {
            }

            @Override
            public void onOppositeChanged(List<Long> unreadMsgIds, List<Long> readMsgIds) {
                // Collects every read id reported; the await below needs the list to equal exactly
                // the one delivered id, so an extra or repeated report would time out.
                read.addAll(readMsgIds);
            }
        });
        TextMessage text = new TextMessage("hello");
        text.setChatId(peerUid);
        text.setCategory(1);
        text.setChannel((short) 1001);
        assertEquals(IMClient.SEND_OK, client.sendMessage(text, false, null));
        PIMSendMsg delivered = new PIMSendMsg();
        // The packet the peer receives carries the receipt flag and the server's msgId, which the
        // receipt built next refers back to.
        delivered.unmarshall(next(toPeer, PIMSendMsg.URI));
        assertTrue(delivered.receipt);
        PIMOppositeRead receipt = new PIMOppositeRead();
        receipt.fromUid = peerUid;
        receipt.toUid = uid;
        receipt.category = 1;
        receipt.channel = 1001;
        receipt.msgIds.add(delivered.msgId);
        peer.send(receipt.marshall());
        await(() -> read.equals(Collections.singletonList(delivered.msgId)));
        // The stored copy, found by the uuid the peer saw, must now hold the opposite-read status
        // too, not only the listener's report.
        assertEquals(IMClient.STATUS_OPPOSITE_READ, stored(uid, peerUid, delivered.msgUuid).getMsgStatus());

        // Of the peer's two messages only the one that asks for a receipt gets one when the chat is read.
        for (String uuid : Arrays.asList("asks", "plain")) {
            PIMSendMsg msg = new PIMSendMsg();
            msg.msgUuid = uuid;
            msg.fromUid = peerUid;
            msg.toUid = uid;
            msg.category = 1;
            msg.channel = 1001;
            msg.msgType = 1;
            msg.content = uuid.getBytes(StandardCharsets.UTF_8);
            // The two messages differ only in uuid and this flag, so the flag alone decides which
            // one is answered with a receipt.
            msg.receipt = uuid.equals("asks");
            peer.send(msg.marshall());
        }
        await(() -> stored(uid, peerUid, "plain") != null && stored(uid, peerUid, "asks") != null);
        long asked = stored(uid, peerUid, "asks").getMsgId();
        // Both messages are stored before the session is entered, so the receipt that reading the
        // chat sends can already include the asking one.
        client.enterSession(SessionId.create(peerUid, peerUid, 1, (short) 0, (short) 1001, ""));
        PIMOppositeRead sent = new PIMOppositeRead();
        sent.unmarshall(next(toPeer, PIMOppositeRead.URI));
        assertEquals(uid, sent.fromUid);
        assertEquals(Collections.singletonList(asked), sent.msgIds);
        await(() -> stored(uid, peerUid, "asks").getMsgStatus() == IMClient.STATUS_OPPOSITE_READ);
        // The plain message is read locally but sent no receipt, so it stays at STATUS_READ rather
        // than the opposite-read status.
        assertEquals(IMClient.STATUS_READ, stored(uid, peerUid, "plain").getMsgStatus());
        client.leaveSession(SessionId.create(peerUid, peerUid, 1, (short) 0, (short) 1001, ""));
    }
}
