/*
 * Builds a customer's chat on channel 1001, then sends a second message whose extra JSON names
 * user u-1 and store 7. The test waits until both messages are in the session, and only then opens
 * the chat. Before the page opens, an order for u-1 at store 7 is placed on a SignInServer and the
 * tunnel is pointed at it, so the banner's lookup reaches that server.
 */
package com.sankuai.saas.store.biz.daxiang.ui.adapter;

import android.widget.TextView;

import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.saas.biz.R;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.scsx.common.SignInServer;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sankuai.saas.store.biz.daxiang.ChatFragmentTest.connectStore;
import static com.sankuai.saas.store.biz.daxiang.ChatFragmentTest.receive;
import static com.sankuai.saas.store.biz.daxiang.ChatFragmentTest.send;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.openChat;
import static org.junit.Assert.assertEquals;

/**
 * The chat's banner, as the chat page sets it up: a customer's chat in the store's channel shows
 * the customer's latest order at the store, as the order backend (its stand-in) answers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class BannerAdapterTest {

    @Test
    public void aCustomersChatShowsItsLatestOrderAtTheStore() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        long storeUid = connectStore(service);
        DaXiangBundleTest.Peer customer = new DaXiangBundleTest.Peer();
        UIChatlistInfo chat = receive(service, storeUid, customer, "order-customer", (short) 1001, 1, "hi");
        // The customer's message names the customer and the store; the chat asks the order backend for its latest order there.
        send(customer, chat.chatId, "order-customer", storeUid, (short) 1001, "m-order", 1, "my order?", "{\"user_id\":\"u-1\",\"wm_poi_id\":\"7\"}");
        // Two messages means the one carrying u-1 and store 7 is stored before the page that reads
        // it opens.
        await(() -> IMClient.getInstance().getMessagesSync(SessionId.createWithoutSid(chat.chatId, chat.peerUid, chat.category,
                chat.peerAppId, chat.channel), 10).size() == 2);
        try (SignInServer backend = new SignInServer()) {
            backend.placeOrder("u-1", "7", new JSONObject("{\"createTime\":1700000000,\"actualPayAmt\":\"12.5\",\"orderStatusDesc\":\"配送中\"}"));
            NVGlobal.debugTunnelAddress(backend.host(), backend.port());
            TextView tips = openChat(chat).getWindow().getDecorView().findViewById(R.id.order_tips);
            // The banner fills in asynchronously, so the test polls until order_tips has text.
            await(() -> tips.length() > 0);
            // The expected time comes from the same Utils.formatTimestamp, so it matches whatever
            // that method formats. 配送中 and 12.5 are the placed order's orderStatusDesc and
            // actualPayAmt.
            assertEquals("该用户最近订单【配送中】下单时间：" + Utils.formatTimestamp(1700000000) + " 金额：￥12.5 点击查看订单详情 >",
                    tips.getText().toString());
        } finally {
            // Runs after the server has closed, so later requests do not go to its dead address.
            NVGlobal.debugTunnelAddress(null, 0);
        }
    }
}
