/*
 * Drives the chat page the way its chat link opens it, and checks which message-row view each
 * incoming message gets and which send-panel plugins each channel shows. The public static helpers
 * are also used by other tests: connectStore signs the store in and returns its uid, receive has a
 * new customer write once and returns the chat, and send pushes more messages into that chat. The
 * order matters: the store must be connected before a customer writes, and every message must be
 * stored before openChat, because the list is read once the page is built.
 */
package com.sankuai.saas.store.biz.daxiang;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.biz.daxiang.module.ConnectEvent;
import com.sankuai.saas.store.biz.daxiang.ui.adapter.OrderMessageView;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.imui.common.panel.plugin.CameraPlugin;
import com.sankuai.xm.imui.common.panel.plugin.PhotoPlugin;
import com.sankuai.xm.imui.common.panel.plugin.VideoPlugin;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.session.SessionOrientationActivity;
import com.sankuai.xm.imui.session.view.FileMsgView;
import com.sankuai.xm.imui.session.view.GeneralMsgView;
import com.sankuai.xm.imui.session.view.ImageMsgView;
import com.sankuai.xm.imui.session.view.LinkMsgView;
import com.sankuai.xm.imui.session.view.TextMsgView;
import com.sankuai.xm.imui.session.view.UnknownMsgView;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.findView;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.openChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM bundle's chat, as its chat link opens it: the store's own messages show as the store's
 * cards, and the send panel offers what the chat's channel allows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class ChatFragmentTest {

    /** Signs the store's IM account in at the IM server; the store's uid. */
    public static long connectStore(DaXiangService service) throws InterruptedException {
        // A one-element array lets the subscriber lambda overwrite the latest connection event,
        // which the await below then reads.
        ConnectEvent[] last = new ConnectEvent[1];
        service.observeConnection().subscribe(event -> last[0] = event);
        service.connect("store-account", "store-token", "1", "Store");
        // Waits up to about ten seconds until the latest event reports CONNECTED, then fails the
        // test if it still has not.
        await(() -> last[0] != null && last[0].status == ConnectStatus.CONNECTED);
        // Read only after CONNECTED, so the uid is the signed-in store's.
        return service.queryCurrentUid();
    }

    /** The customer, signed in under its name, writes to the store in the channel; the store's chat of it. */
    public static UIChatlistInfo receive(DaXiangService service, long storeUid, DaXiangBundleTest.Peer customer, String customerName,
                                  short channel, int msgType, String content) throws Exception {
        // The customer signs in with its name as passport, so the returned uid becomes fromUid;
        // the uuid comes from the channel, so channel 1001 gives "m-1001".
        PIMSendMsg msg = send(customer, customer.login(customerName), customerName, storeUid, channel, "m-" + channel, msgType, content);
        UIChatlistInfo[] chat = new UIChatlistInfo[1];
        // Polls the store's session list until a chat whose chatId equals the sender's uid
        // appears; if several match, the last one wins.
        await(() -> {
            for (UIChatlistInfo info : service.getAllSession().toBlocking().first()) {
                if (info.chatId == msg.fromUid) {
                    chat[0] = info;
                }
            }
            return chat[0] != null;
        });
        return chat[0];
    }

    /** The customer (signed in as fromUid) writes a message to the store in the channel. */
    public static PIMSendMsg send(DaXiangBundleTest.Peer customer, long fromUid, String customerName, long storeUid, short channel,
                           String uuid, int msgType, String content) throws InterruptedException {
        return send(customer, fromUid, customerName, storeUid, channel, uuid, msgType, content, null);
    }

    /** The same, the message carrying the JSON extension given. */
    public static PIMSendMsg send(DaXiangBundleTest.Peer customer, long fromUid, String customerName, long storeUid, short channel,
                           String uuid, int msgType, String content, String extension) throws InterruptedException {
        // Builds the customer's send packet by hand, so its fields are exactly what the store's
        // client receives.
        PIMSendMsg msg = new PIMSendMsg();
        msg.msgUuid = uuid;
        msg.fromUid = fromUid;
        msg.toUid = storeUid;
        msg.category = 1;
        msg.channel = channel;
        msg.msgType = msgType;
        msg.fromName = customerName;
        // The content travels as UTF-8 bytes, so the chat reads the same text back.
        msg.content = content.getBytes(StandardCharsets.UTF_8);
        msg.extension = extension;
        customer.link.send(msg.marshall());
        // Consumes the server's answer to this send, so later next() calls on this peer get only
        // packets that come after it.
        customer.next();
        return msg;
    }

    @Test
    public void theChatShowsTheStoresCardsAndThePluginsItsChannelAllows() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        long storeUid = connectStore(service);

        // The store's own channel: an order message is the store's order card; a text, an image and
        // a file show in the kit's rows of their types, and a message this client can't read in the
        // store's tip.
        DaXiangBundleTest.Peer customer = new DaXiangBundleTest.Peer();
        // This first message becomes row 0; its order data has total "12.5", which the card must
        // show as "¥12.50", with two decimals and the currency sign.
        UIChatlistInfo chat = receive(service, storeUid, customer, "platform-customer", (short) 1001, 17,
                "{\"type\":102,\"data\":{\"total\":\"12.5\",\"order_view_id\":\"o-1\",\"order_time\":0,\"status\":0}}");
        // chat.chatId is the customer's uid (receive matched chatId to fromUid), so these messages
        // land in the same chat.
        send(customer, chat.chatId, "platform-customer", storeUid, (short) 1001, "m-text", 1, "where is my order?");
        send(customer, chat.chatId, "platform-customer", storeUid, (short) 1001, "m-image", 4, "{\"url\":\"http://localhost/a.png\",\"format\":\"png\"}");
        send(customer, chat.chatId, "platform-customer", storeUid, (short) 1001, "m-file", 8,
                "{\"name\":\"receipt.pdf\",\"url\":\"http://localhost/r.pdf\",\"id\":\"f-1\",\"size\":2048}");
        send(customer, chat.chatId, "platform-customer", storeUid, (short) 1001, "m-unknown", 13, "joined");
        send(customer, chat.chatId, "platform-customer", storeUid, (short) 1001, "m-link", 6,
                "{\"title\":\"Weekly offer\",\"content\":\"\",\"link\":\"https://localhost/offer\",\"image\":\"\"}");
        // Waits until the store has all six messages (the order plus five sends) before opening
        // the page, so rows 0 to 5 follow send order.
        await(() -> IMClient.getInstance().getMessagesSync(SessionId.createWithoutSid(chat.chatId, chat.peerUid, chat.category,
                chat.peerAppId, chat.channel), 10).size() == 6);
        SessionOrientationActivity page = openChat(chat);
        ListView list = findView(page.getWindow().getDecorView(), ListView.class);
        // Passing null as the convertView makes the adapter build a fresh row for that position,
        // without reusing an earlier row.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(row instanceof GeneralMsgView);
        assertEquals("platform-customer", ((TextView) row.findViewById(R.id.xm_sdk_msg_sender)).getText().toString());
        // The sender's name comes from the message's fromName, and the amount is read inside the
        // order card nested in the general row.
        assertEquals("¥12.50", ((TextView) findView(row, OrderMessageView.class).findViewById(R.id.order_amount_value)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertTrue(row instanceof TextMsgView);
        assertEquals("where is my order?", DaXiangBundleTest.rowText(list, 1));
        assertTrue(list.getAdapter().getView(2, null, list) instanceof ImageMsgView);
        row = list.getAdapter().getView(3, null, list);
        assertTrue(row instanceof FileMsgView);
        assertEquals("receipt.pdf", ((TextView) row.findViewById(R.id.xm_sdk_tv_chat_file_name)).getText().toString());
        // The file row formats the size 2048 as 2048 / 1024 = 2.0, with one decimal and a K
        // suffix.
        assertEquals("2.0K", ((TextView) row.findViewById(R.id.xm_sdk_tv_chat_file_size)).getText().toString());
        assertTrue(list.getAdapter().getView(4, null, list) instanceof UnknownMsgView);
        // An unreadable message shows the kit's fixed unsupported-type text rather than its
        // content "joined".
        assertEquals("暂不支持此种类型的消息", DaXiangBundleTest.rowText(list, 4));
        row = list.getAdapter().getView(5, null, list);
        assertTrue(row instanceof LinkMsgView);
        assertEquals("Weekly offer", ((TextView) row.findViewById(R.id.xm_sdk_tv_chat_single_link_title)).getText().toString());
        // The expected address has a full-width colon after "https", while the click below must
        // still open the ASCII URI.
        assertEquals("a link without a description shows its address", "https：//localhost/offer",
                ((TextView) row.findViewById(R.id.xm_sdk_img_chat_single_link_detail)).getText().toString());
        // Tapping the link bubble starts an activity whose data is the message's link.
        row.findViewById(R.id.xm_sdk_msg_content).performClick();
        assertEquals(Uri.parse("https://localhost/offer"), shadowOf(page).getNextStartedActivity().getData());

        // Another channel's chat offers video, but neither emotions nor files.
        View decor = openChat(receive(service, storeUid, new DaXiangBundleTest.Peer(), "other-customer", (short) 1078, 1, "hi")).getWindow().getDecorView();
        assertEquals(View.GONE, decor.findViewById(R.id.emotion_plugin).getVisibility());
        ViewGroup options = decor.findViewById(R.id.xm_sdk_send_panel_options);
        // Exactly three option plugins (camera, photo and video) and no file plugin, unlike the
        // three that channel 1001 offers in DaXiangBundleTest.
        assertEquals(3, options.getChildCount());
        assertTrue(options.getChildAt(0) instanceof CameraPlugin);
        assertTrue(options.getChildAt(1) instanceof PhotoPlugin);
        assertTrue(options.getChildAt(2) instanceof VideoPlugin);
    }
}
