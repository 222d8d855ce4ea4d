/*
 * Turns the user-info switch on in weak config, then signs a store user in and selects a store;
 * that alone connects the IM service, with no connect call. A customer peer then writes to the
 * store. The app's network is pointed at a local SignInServer for the duration, so the backend
 * lookups go there. The test waits for exactly one notification and checks that it shows the
 * customer under the name from the backend, with the message text as its body.
 */
package com.sankuai.saas.store.biz.daxiang;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.saas.biz.account.trantor.manager.AccountManager;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.scsx.common.SignInServer;
import com.sankuai.xm.base.proto.im.PIMSendMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A customer's message to the store's IM account is notified; under the user-info switch
 * (im_biz_config's enableImUserOptimization) the customer is named as the backend names them
 * (queryCUserInfo), not by the name the message carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DaXiangNotificationTest {

    @Test
    public void aCustomersMessageIsNotifiedUnderTheBackendsName() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        // The switch is stored before the login below, so it is already set when the message
        // arrives and the customer's name is looked up.
        BundlePlatform.getService(WeaklyConfigService.class)
                .putString("horn_empower_native_config", "im_biz_config", "{\"enableImUserOptimization\":true}");
        User user = new User();
        user.token = "user-token";
        user.accountInfo = new User.AccountInfo();
        user.accountInfo.accountName = "store01";
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // try-with-resources closes the sign-in server when the block ends, even if an await
        // fails.
        try (SignInServer backend = new SignInServer()) {
            // Sends the app's network traffic to the local server's host and port for the rest of
            // the block.
            NVGlobal.debugTunnelAddress(backend.host(), backend.port());
            // Saving the user and selecting store 7 are the only steps before the wait, so
            // together they must connect the IM service.
            AccountManager.getInstance().saveLoginUser(user);
            AccountManager.getInstance().switchStore(JSONObject.parseObject("{\"poiId\":\"7\"}"));
            DaXiangBundleTest.await(service::isConnected);
            DaXiangBundleTest.Peer customer = new DaXiangBundleTest.Peer();
            PIMSendMsg msg = new PIMSendMsg();
            msg.msgUuid = "notify-1";
            // The customer's passport, not fromName, is the name the expected title checks for.
            msg.fromUid = customer.login("li-si");
            msg.toUid = service.queryCurrentUid();
            msg.category = 1;
            msg.channel = 1001;
            msg.msgType = 1;
            msg.fromName = "李四";
            msg.content = "还有苹果吗".getBytes(StandardCharsets.UTF_8);
            customer.link.send(msg.marshall());
            // Waits until exactly one notification has been posted, then leaves the block.
            DaXiangBundleTest.await(() -> notifications.size() == 1);
        } finally {
            // Clears the debug tunnel (null host, port 0), so later tests do not send traffic to
            // the closed server.
            NVGlobal.debugTunnelAddress(null, 0);
        }
        Notification notification = notifications.getAllNotifications().get(0);
        // The title is the customer's passport rather than the fromName the message carries, and
        // the text is the message content decoded as UTF-8.
        assertEquals("li-si", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("还有苹果吗", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
