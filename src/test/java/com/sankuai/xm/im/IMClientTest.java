/*
 * A single long test runs in stages on one IMClient: a refused login, sends without a connection,
 * a network drop and its return, then an exchange with a second account connected straight to
 * LvsServer as the customer. setUp starts the client and records every status change and auth
 * error through a connect listener, and later stages search those lists. setNetwork sets or clears
 * the active network in the ConnectivityManager shadow, sends the connectivity broadcast and idles
 * the main looper. Messages from the customer are built by customerMessage and sent as marshalled
 * PIMSendMsg packets. Packets to the customer are decoded from its receiver's list.
 */
package com.sankuai.xm.im;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassport;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassportRes;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.login.manager.lvs.Address;
import com.sankuai.xm.login.manager.lvs.LvsServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sankuai.xm.im.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the IM jobs rest on: the connection's answers to a refused login and to the network
 * going and coming back, sending without a connection, and image, file, event and voice messages on the wire.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMClientTest {

    private Context context;
    /**
     * Every status change is kept in order, so a stage can wait for a state to have occurred and
     * not only for the current status.
     */
    private final List<ConnectStatus> statuses = new ArrayList<>();
    private final List<Integer> authErrors = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        IMClient.getInstance().init(context, (short) 4);
        IMClient.getInstance().registerConnectListener(new IMClient.IConnectListener() {
            @Override
            public void onConnected(long uid, String xmToken, String alToken, String businessInfo) {
            }

            @Override
            public void onStatusChanged(ConnectStatus status) {
                statuses.add(status);
            }

            @Override
            public void onKickedOut(long code, int reason) {
            }

            @Override
            public void onLogoff(boolean isFromServer) {
            }

            @Override
            public void onAuthError(int resCode) {
                authErrors.add(resCode);
            }
        });
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Idling runs the broadcast's receivers on the main looper before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refusedLoginSendingWithoutAConnectionAndTheNetworkGoingAndComingBack() throws Exception {
        // An empty token is refused: the client reports AUTH_FAILURE, and onAuthError receives the
        // code 1.
        IMClient.getInstance().loginByPassport("store", "");
        await(() -> statuses.contains(ConnectStatus.AUTH_FAILURE));
        assertEquals(Arrays.asList(1), authErrors);

        TextMessage message = new TextMessage("not sent");
        message.setChatId(42);
        message.setCategory(1);
        message.setChannel((short) 1001);
        // Without a connection the send is refused at once, but the message is still stored,
        // marked as send-failed.
        assertEquals(IMClient.ERR_NOT_CONNECTED, IMClient.getInstance().sendMessage(message, false, null));
        List<IMMessage> stored = IMClient.getInstance().getMessagesSync(SessionId.fromMessage(message), 10);
        assertEquals(1, stored.size());
        assertEquals(IMClient.STATUS_SEND_FAILED, stored.get(0).getMsgStatus());

        IMMessage unsupported = new IMMessage();
        unsupported.setChatId(42);
        // A bare IMMessage, with no concrete message type, is refused as unsupported.
        assertEquals(IMClient.ERR_UNSUPPORTED_TYPE, IMClient.getInstance().sendMessage(unsupported, false, null));

        // Losing the network drops the login, and its return signs the same account in again.
        setNetwork(true);
        IMClient.getInstance().loginByPassport("store", "token");
        await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        // The uid is kept to show that the reconnect signs in the same account.
        long uid = IMClient.getInstance().getUid();

        setNetwork(false);
        await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.NONE_NET);

        setNetwork(true);
        await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        assertEquals(uid, IMClient.getInstance().getUid());
        // Besides being the status for a while, NONE_NET must also have been reported to the
        // listener.
        await(() -> statuses.contains(ConnectStatus.NONE_NET));

        // An image goes to a customer as its url and format, and a customer's file arrives as a
        // file message with its name and url.
        List<byte[]> toCustomer = new ArrayList<>();
        LvsServer.Link customer = LvsServer.getInstance().connect(new Address(Address.LOCAL_HOST, 0), new LvsServer.Receiver() {
            @Override
            public void onPacket(byte[] data) {
                // The lock is there because the receiver may run on another thread than the test.
                synchronized (toCustomer) {
                    toCustomer.add(data);
                }
            }

            @Override
            public void onClosed() {
            }
        });
        PLoginByPassport login = new PLoginByPassport();
        login.passport = "customer";
        login.token = "c";
        customer.send(login.marshall());
        // The first packet to the customer is its login answer, which supplies its uid.
        await(() -> toCustomer.size() == 1);
        PLoginByPassportRes loginRes = new PLoginByPassportRes();
        loginRes.unmarshall(toCustomer.get(0));

        ImageMessage image = new ImageMessage();
        image.setImageUrl("https://img.example/a.gif");
        image.setImageFormat("gif");
        // The image is addressed to the customer's uid, so it arrives on the customer's link.
        image.setChatId(loginRes.uid);
        image.setCategory(1);
        image.setChannel((short) 1001);
        assertEquals(IMClient.SEND_OK, IMClient.getInstance().sendMessage(image, false, null));
        await(() -> toCustomer.size() == 2);
        PIMSendMsg delivered = new PIMSendMsg();
        delivered.unmarshall(toCustomer.get(1));
        // On the wire the image arrives as type 4, with UTF-8 JSON content holding its url.
        assertEquals(4, delivered.msgType);
        JSONObject content = new JSONObject(new String(delivered.content, StandardCharsets.UTF_8));
        assertEquals("https://img.example/a.gif", content.getString("url"));

        List<IMMessage> received = new ArrayList<>();
        // Every delivered message is collected, and the offline flag is ignored.
        IMClient.getInstance().registerReceiveMessageListener((short) -1, (messages, offline) -> received.addAll(messages));
        // Type 8 with a name and url in its content arrives as a FileMessage.
        customer.send(customerMessage("f-1", loginRes.uid, uid, 8,
                new JSONObject().put("name", "menu.pdf").put("url", "https://file.example/menu.pdf")).marshall());
        await(() -> received.size() == 1);
        assertTrue(received.get(0) instanceof FileMessage);
        assertEquals("menu.pdf", ((FileMessage) received.get(0)).getFileName());
        assertEquals(IMClient.DIRECTION_RECEIVE, received.get(0).getDirection());

        // An event (type 12) arrives as an event message with its text, and the store reads it back so.
        customer.send(customerMessage("e-1", loginRes.uid, uid, 12,
                new JSONObject().put("type", "notice").put("content", "店长加入了会话")).marshall());
        await(() -> received.size() == 2);
        assertEquals("店长加入了会话", ((EventMessage) received.get(1)).getEventContent());
        IMMessage storedEvent = IMClient.getInstance().getMessagesSync(SessionId.fromMessage(received.get(1)), 10).stream()
                .filter(m -> "e-1".equals(m.getMsgUuid())).findFirst().get();
        assertEquals("notice", ((EventMessage) storedEvent).getEventType());

        // A voice goes to the customer with its length, and the customer's voice arrives as a voice.
        AudioMessage voice = AudioMessage.createFromPath("https://file.example/v.amr");
        voice.setDuration((short) 7);
        voice.setChatId(loginRes.uid);
        voice.setCategory(1);
        voice.setChannel((short) 1001);
        assertEquals(IMClient.SEND_OK, IMClient.getInstance().sendMessage(voice, false, null));
        // (after the answers to the customer's file and event)
        await(() -> toCustomer.size() == 5);
        // Index 4 is the fifth packet: the login answer, the image, the answers to the customer's
        // file and event, then this voice.
        delivered.unmarshall(toCustomer.get(4));
        // The voice goes out as type 2, with its duration 7 in the JSON content.
        assertEquals(2, delivered.msgType);
        assertEquals(7, new JSONObject(new String(delivered.content, StandardCharsets.UTF_8)).getInt("duration"));
        customer.send(customerMessage("v-1", loginRes.uid, uid, 2,
                new JSONObject().put("url", "https://file.example/w.amr").put("duration", 4)).marshall());
        await(() -> received.size() == 3);
        assertEquals(4, ((AudioMessage) received.get(2)).getDuration());
    }

    /** A customer's chat message (category 1, channel 1001) of this type and content. */
    private static PIMSendMsg customerMessage(String uuid, long from, long to, int type, JSONObject content) {
        PIMSendMsg message = new PIMSendMsg();
        message.msgUuid = uuid;
        message.fromUid = from;
        message.toUid = to;
        message.category = 1;
        message.channel = 1001;
        // The type decides which message class the store builds: 8 a file, 12 an event and 2 a
        // voice in the calls above.
        message.msgType = type;
        // The content is the JSON's UTF-8 bytes, the same form the test decodes from packets sent
        // to the customer.
        message.content = content.toString().getBytes(StandardCharsets.UTF_8);
        return message;
    }
}
