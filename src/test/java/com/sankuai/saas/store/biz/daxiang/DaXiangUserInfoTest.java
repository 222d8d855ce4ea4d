package com.sankuai.saas.store.biz.daxiang;

import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.biz.daxiang.module.ConnectEvent;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.ui.entity.UIInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * The IM bundle's user lookup (its service's queryUserInfo, which the IM MRN module's
 * queryAccountInfo answers from): a customer's profile comes from the IM server's info API;
 * without that server, from the name the customer's message carried, or none: an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DaXiangUserInfoTest {

    @Test
    public void aCustomersProfileComesFromTheImServer() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        try (ImHttpServer server = new ImHttpServer()) {
            server.answer("{\"rescode\":0,\"data\":[{\"id\":9001,\"name\":\"王五\",\"avatarUrl\":\"http://img/5.png\"}]}");
            UIInfo info = service.queryUserInfo(9001, (short) 1, (short) 1001).toBlocking().first();
            assertEquals("王五", info.name);
            assertEquals("http://img/5.png", info.avatarUrl);
            assertEquals("/uinfo/api/v1/user/get", server.received.get(0).path);
        }
        // No server: a user that no message has named has no profile (the lookup ends in an error);
        // a customer whose message named them has the name it carried.
        assertEquals("no profile card for 9002", service.queryUserInfo(9002, (short) 1, (short) 1001)
                .map(info -> info.name).onErrorReturn(Throwable::getMessage).toBlocking().first());
        ConnectEvent[] last = new ConnectEvent[1];
        service.observeConnection().subscribe(event -> last[0] = event);
        service.connect("store-info", "store-token", "1", "Store");
        DaXiangBundleTest.await(() -> last[0] != null && last[0].status == ConnectStatus.CONNECTED);
        DaXiangBundleTest.Peer customer = new DaXiangBundleTest.Peer();
        long customerUid = customer.login("customer-info");
        PIMSendMsg msg = new PIMSendMsg();
        msg.msgUuid = "info-1";
        msg.fromUid = customerUid;
        msg.toUid = service.queryCurrentUid();
        msg.category = 1;
        msg.channel = 1001;
        msg.msgType = 1;
        msg.fromName = "老顾客";
        msg.content = "hi".getBytes(StandardCharsets.UTF_8);
        customer.link.send(msg.marshall());
        // The session list hears of the message before the kit's message listener names its sender.
        DaXiangBundleTest.await(() -> service.queryUserInfo(customerUid, (short) 1, (short) 1001)
                .onErrorReturn(e -> null).toBlocking().first() != null);
        assertEquals("老顾客", service.queryUserInfo(customerUid, (short) 1, (short) 1001).toBlocking().first().name);
    }
}
