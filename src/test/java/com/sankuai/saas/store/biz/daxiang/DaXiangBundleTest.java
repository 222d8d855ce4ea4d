/*
 * Runs the app's bundle start-up under Robolectric and follows one store through the whole IM
 * round trip: connect, a customer's message reaching the session list and unread count, opening
 * the chat by its link, replying, and logging out. It also holds the helpers the other tests
 * share: startApp, the polling await, the view search and row-text readers, openChat, and Peer.
 * Peer is a customer client linked straight to the in-process LvsServer, so the test reads the raw
 * packets the store's client sends. Because state lives in process-wide singletons (InitManager,
 * IMClient, LvsServer, AccountManager), each step depends on the ones before it having run.
 */
package com.sankuai.saas.store.biz.daxiang;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.account.trantor.manager.AccountManager;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.biz.daxiang.module.ConnectEvent;
import com.sankuai.saas.foundation.account.message.LogoutMessage;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassport;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassportRes;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.saas.store.biz.daxiang.ui.ChatFragment;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.SessionOrientationActivity;
import com.sankuai.xm.login.manager.lvs.Address;
import com.sankuai.xm.login.manager.lvs.LvsServer;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM bundle as the app starts it: its activator, named in the service table, registers the
 * IM service and its init task sets up the IM client; connecting signs the store's IM account in
 * at the IM server (the in-process stand-in), a customer's message lands in the session list, the
 * chat page that the chat link opens for it shows it and the reply typed there reaches the customer, and a logout ends
 * the IM login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class DaXiangBundleTest {

    /**
     * Set freshly before each test by setUp through startApp.
     */
    private DaXiangService service;

    @Before
    public void setUp() {
        service = startApp();
    }

    /** Starts the app's bundles as the application does; the IM bundle's service. */
    public static DaXiangService startApp() {
        // Runs the bundles' init tasks on the Robolectric application, then drains the main looper
        // so work they posted to the main thread has run before the service is looked up.
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        ShadowLooper.idleMainLooper();
        return BundlePlatform.getService(DaXiangService.class);
    }

    /**
     * Polls the condition up to 1000 times, sleeping 10 ms and draining the main looper each time,
     * so it gives up after about ten seconds of waiting.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // One more drain after the loop, so main-thread work triggered by the last change has run
        // before the caller goes on; the assert then fails the test if the condition never held.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** A customer's own client, speaking the wire codec to the server directly. */
    public static class Peer implements LvsServer.Receiver {
        /**
         * Filled by onPacket from the server side and drained by next(), so packets are read in
         * arrival order.
         */
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        /**
         * Port 0 with the local host address; the link is opened as soon as a Peer is constructed.
         */
        public final LvsServer.Link link = LvsServer.getInstance().connect(new Address(Address.LOCAL_HOST, 0), this);

        @Override
        public void onPacket(byte[] data) {
            received.add(data);
        }

        @Override
        public void onClosed() {
        }

        /**
         * Waits up to ten seconds for the next packet and fails the test if none arrives, so a
         * missing server reply fails the test instead of hanging it.
         */
        public byte[] next() throws InterruptedException {
            byte[] data = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(data);
            return data;
        }

        /**
         * The token is "t-" plus the passport, so passport "customer" sends token "t-customer".
         * Nothing else may be queued before this call, because the next packet is taken as the
         * login answer.
         */
        public long login(String passport) throws InterruptedException {
            PLoginByPassport login = new PLoginByPassport();
            login.passport = passport;
            login.token = "t-" + passport;
            link.send(login.marshall());
            PLoginByPassportRes res = new PLoginByPassportRes();
            res.unmarshall(next());
            assertEquals(0, res.resCode);
            return res.uid;
        }
    }

    /**
     * Depth-first search that checks the view itself before its children, and returns the first
     * match or null.
     */
    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text that the message row at the position shows in its bubble. */
    public static String rowText(ListView list, int position) {
        // The row's content container is looked up by id, and its first child is read as the
        // bubble's TextView.
        ViewGroup content = list.getAdapter().getView(position, null, list).findViewById(R.id.xm_sdk_msg_content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /** Opens the chat page by the IM bundle's chat link, as the chat's notification does. */
    public static SessionOrientationActivity openChat(UIChatlistInfo chat) throws InterruptedException {
        // Selects store 7 so that the link's _storeId=7 matches the signed-in store;
        // DaXiangChatActionTest shows that a link for another store opens no chat.
        AccountManager.getInstance().switchStore(JSONObject.parseObject("{\"poiId\":\"7\"}"));
        List<Object> routed = new ArrayList<>();
        // Both the route's result and any error are added to the list, so the wait below ends
        // either way.
        BundlePlatform.routeObservable(RuntimeEnvironment.getApplication(), "shuguopai://chat?_storeId=7&chatId=" + chat.chatId
                + "&uid=" + chat.peerUid + "&appId=" + chat.peerAppId + "&channel=" + chat.channel
                + "&category=" + chat.category + "&title=Customer").subscribe(routed::add, routed::add);
        await(() -> !routed.isEmpty());
        // The route starts the chat page by intent; the intent is taken here and built into a real
        // activity below, because Robolectric does not launch started activities by itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SessionOrientationActivity.class.getName(), started.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its fragment and list
        // are in place when it is returned.
        return Robolectric.buildActivity(SessionOrientationActivity.class, started).setup().get();
    }

    @Test
    public void storeChatsWithACustomerOverTheIMServer() throws Exception {
        assertNotNull(service);
        assertTrue("the init task sets the IM client up", IMClient.getInstance().isInitialized());

        // Connects by hand, as connectStore does, but also checks isConnected and a positive uid.
        ConnectEvent[] last = new ConnectEvent[1];
        service.observeConnection().subscribe(event -> last[0] = event);
        service.connect("store-account", "store-token", "1", "Store");
        await(() -> last[0] != null && last[0].status == ConnectStatus.CONNECTED);
        assertTrue(service.isConnected());
        long storeUid = service.queryCurrentUid();
        assertTrue(storeUid > 0);

        Peer customer = new Peer();
        // The customer signs in before writing, so its uid can be set as the message's fromUid.
        long customerUid = customer.login("customer");
        PIMSendMsg msg = new PIMSendMsg();
        msg.msgUuid = "m-1";
        msg.fromUid = customerUid;
        msg.toUid = storeUid;
        msg.category = 1;
        msg.channel = 1001;
        msg.msgType = 1;
        msg.fromName = "Customer";
        msg.content = "hello store".getBytes(StandardCharsets.UTF_8);
        customer.link.send(msg.marshall());
        customer.next(); // the server's answer to the customer

        // Waits until the session list is no longer empty; the queries below then read the list
        // again.
        await(() -> !service.getAllSession().toBlocking().first().isEmpty());
        List<UIChatlistInfo> chats = service.getAllSession().toBlocking().first();
        assertEquals(1, chats.size());
        assertEquals("hello store", chats.get(0).messageSummary);
        assertEquals(customerUid, chats.get(0).chatId);
        // One unread message before the chat is opened; it drops to 0 once the page shows it.
        assertEquals(Integer.valueOf(1), service.getUnreadCount().toBlocking().first());

        // The chat link for the store's own chat (as its notification opens it) shows the customer's
        // message in the IM bundle's chat; the reply typed there reaches the customer.
        SessionOrientationActivity page = openChat(chats.get(0));
        // The page hosts the bundle's own ChatFragment as its first fragment.
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof ChatFragment);
        View decor = page.getWindow().getDecorView();
        // The title shown is the link's title parameter, "Customer".
        assertEquals("Customer", ((TextView) decor.findViewById(R.id.xm_sdk_title_bar_title)).getText().toString());
        ListView list = findView(decor, ListView.class);
        assertEquals("hello store", rowText(list, 0));
        // The store's own channel offers camera, photo and file below the input.
        ViewGroup options = decor.findViewById(R.id.xm_sdk_send_panel_options);
        assertEquals(3, options.getChildCount());
        // Takes the first EditText and the first Button in the page's view tree as the input field
        // and the send control.
        findView(decor, EditText.class).setText("hello customer");
        findView(decor, Button.class).performClick();
        byte[] reply = customer.next();
        // Checks the packet kind before unmarshalling it as a PIMSendMsg.
        assertEquals(PIMSendMsg.URI, ProtoPacketV2.peekUri(reply));
        PIMSendMsg delivered = new PIMSendMsg();
        delivered.unmarshall(reply);
        assertEquals(storeUid, delivered.fromUid);
        assertEquals("hello customer", new String(delivered.content, StandardCharsets.UTF_8));
        // The "1" here is the poiId given to connect above, not the store 7 that openChat
        // selected.
        assertEquals("the reply carries the store", "1", JSONObject.parseObject(delivered.extension).getString("poi_id"));
        // Index 1 is the reply, after the customer's message at index 0; waiting for send success
        // makes the row check below see the confirmed reply.
        await(() -> IMClient.getInstance().getMessagesSync(SessionCenter.getInstance().getCurrentSessionId(), 10)
                .get(1).getMsgStatus() == IMClient.STATUS_SEND_SUCCESS);
        assertEquals("the open chat reads its messages", Integer.valueOf(0), service.getUnreadCount().toBlocking().first());
        assertEquals("hello customer", rowText(list, 1));

        // The logout is posted on the default EventBus, and the IM service must end its login,
        // observed as a LOGOFF event.
        EventBus.getDefault().post(new LogoutMessage());
        await(() -> last[0].status == ConnectStatus.LOGOFF);
        assertFalse(service.isConnected());
    }
}
