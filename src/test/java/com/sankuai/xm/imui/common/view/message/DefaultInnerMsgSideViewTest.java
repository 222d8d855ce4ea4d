/*
 * Drives a whole chat: the app starts, the store connects, a fake peer sends a first message, and
 * the store then sends a text that the peer's link receives. The receipt text of each row is read
 * by building the row from the list adapter. It is read first for the received row and the sent
 * row, then again after the peer's read receipt is pushed over its link. Waits poll the IM
 * client's stored messages and the row, because delivery and storage finish off the test thread.
 */
package com.sankuai.xm.imui.common.view.message;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.store.biz.daxiang.ChatFragmentTest;
import com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.base.proto.im.PIMOppositeRead;
import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.session.SessionOrientationActivity;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.findView;
import static org.junit.Assert.assertEquals;

/**
 * The chat's receipt text under a message: a sent message that asked for a receipt reads unread
 * until the peer's receipt comes, then read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DefaultInnerMsgSideViewTest {

    /**
     * Builds a fresh view for the position from the chat list's adapter and returns its status
     * text, or an empty string when that text view is not visible, so a hidden receipt compares
     * equal to "".
     */
    private static String receiptText(SessionOrientationActivity page, int position) {
        ListView list = findView(page.getWindow().getDecorView(), ListView.class);
        View row = list.getAdapter().getView(position, null, list);
        TextView text = findView(row, DefaultInnerMsgSideView.class).findViewById(com.sankuai.xm.imui.R.id.xm_sdk_status_text);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void aSentMessageReadsUnreadUntilThePeersReceiptComes() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        long storeUid = ChatFragmentTest.connectStore(service);
        // The wait on receipt support for app id 1001 comes before the send, so the text is sent
        // only once that support is reported.
        await(() -> IMClient.getInstance().isSupportPersonOpposite((short) 1001));
        DaXiangBundleTest.Peer customer = new DaXiangBundleTest.Peer();
        UIChatlistInfo chat = ChatFragmentTest.receive(service, storeUid, customer, "receipt-customer", (short) 1001, 1, "hi");
        SessionId sessionId = SessionId.createWithoutSid(chat.chatId, chat.peerUid, chat.category, chat.peerAppId, chat.channel);

        TextMessage text = new TextMessage("on its way");
        text.setSessionId(sessionId);
        IMClient.getInstance().sendMessage(text, false, null);
        // The next packet on the peer's link is unpacked as the sent message, so that its id can
        // be quoted in the receipt below.
        PIMSendMsg delivered = new PIMSendMsg();
        delivered.unmarshall(customer.next());
        // In the stored list the peer's message is at index 0 and the sent text at index 1,
        // matching rows 0 and 1 of the page; an id above zero shows the text has been stored with
        // its id.
        await(() -> stored(sessionId, 1).getMsgId() > 0);
        SessionOrientationActivity page = DaXiangBundleTest.openChat(chat);
        assertEquals("a received message that asked for none shows none", "", receiptText(page, 0));
        assertEquals("未读", receiptText(page, 1));

        // The receipt is addressed from the peer (the chat id) to the store uid, with the chat's
        // category and channel, and it names the id taken from the delivered packet.
        PIMOppositeRead receipt = new PIMOppositeRead();
        receipt.fromUid = chat.chatId;
        receipt.toUid = storeUid;
        receipt.category = chat.category;
        receipt.channel = chat.channel;
        receipt.msgIds.add(delivered.msgId);
        customer.link.send(receipt.marshall());
        // The stored status is checked before the row, so a failure tells apart a receipt that was
        // never stored from one that was stored but not shown.
        await(() -> stored(sessionId, 1).getMsgStatus() == IMClient.STATUS_OPPOSITE_READ);
        // the row hears the stored receipt on the main thread after it is stored
        await(() -> "已读".equals(receiptText(page, 1)));
    }

    /**
     * Synchronously reads up to ten of the session's messages and returns the one at the index;
     * get throws if fewer than index + 1 are stored.
     */
    private static IMMessage stored(SessionId sessionId, int index) {
        List<IMMessage> messages = IMClient.getInstance().getMessagesSync(sessionId, 10);
        return messages.get(index);
    }
}
