/*
 * Connects the store and signs a customer peer in, then asks the MRN "im" module to start a chat
 * with that customer. It checks that a chat page intent was started, builds that page, and sends a
 * typed message from it. The message must reach the customer's raw link as a PIMSendMsg from the
 * store's uid. It must then be the only row in the new chat's list.
 */
package com.sankuai.saas.store.biz.daxiang;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.debug.MRNDebugPackageTest;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.foundation.mrn.internal.MRNPackageBuilder;
import com.sankuai.saas.store.biz.daxiang.bridge.DaXiangMRNModule;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.imui.session.SessionOrientationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page starts a chat through the IM module ("im"): the chat page opens, and a message typed
 * there goes through the IM server to the customer and shows in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DaXiangStartChatTest {

    @Test
    public void aPageStartsAChatWhoseTypedMessageReachesTheCustomer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DaXiangService service = DaXiangBundleTest.startApp();
        long storeUid = ChatFragmentTest.connectStore(service);
        DaXiangBundleTest.Peer customer = new DaXiangBundleTest.Peer();
        // The customer's login answer is read here, so the next packet on this peer is the store's
        // message.
        long customerUid = customer.login("customer");
        // The module comes from the same package set a page gets, found by its name "im".
        DaXiangMRNModule im = (DaXiangMRNModule) new ReactInstanceManager(app, new MRNPackageBuilder().buildReactPackage(), false)
                .createReactContextInBackground().getCatalystInstance().getNativeModule("im");
        MRNDebugPackageTest.Answer promise = new MRNDebugPackageTest.Answer();
        // Every field goes in as a string, including the numeric chatId, uid, category and
        // channel; appid "1", category "1" and channel "1001" match the values the other tests
        // use.
        WritableMap chat = Arguments.createMap();
        chat.putString("appid", "1");
        chat.putString("chatId", String.valueOf(customerUid));
        chat.putString("uid", String.valueOf(customerUid));
        chat.putString("category", "1");
        chat.putString("channel", "1001");
        chat.putString("title", "Customer");
        // Forgets earlier activity starts, so the intent read after startChat is the chat page's.
        shadowOf(app).clearNextStartedActivities();
        im.startChat(chat, promise);
        await(() -> promise.values.size() == 1);
        // startChat answers once, and its answer is null.
        assertNull(promise.values.get(0));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SessionOrientationActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is built into the activity, because Robolectric does not launch it by
        // itself.
        SessionOrientationActivity page = Robolectric.buildActivity(SessionOrientationActivity.class, started).setup().get();
        findView(page.getWindow().getDecorView(), EditText.class).setText("hello from the page");
        // The first Button in the tree is used as the send control, after the text is set in the
        // first EditText.
        findView(page.getWindow().getDecorView(), Button.class).performClick();
        PIMSendMsg delivered = new PIMSendMsg();
        // Blocks up to ten seconds for the store's message on the customer's link.
        delivered.unmarshall(customer.next());
        assertEquals(storeUid, delivered.fromUid);
        assertEquals("hello from the page", new String(delivered.content, StandardCharsets.UTF_8));
        ListView list = findView(page.getWindow().getDecorView(), ListView.class);
        // The chat is new, so the store's sent message is the only row: count 1, at position 0.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("hello from the page", DaXiangBundleTest.rowText(list, 0));
    }
}
