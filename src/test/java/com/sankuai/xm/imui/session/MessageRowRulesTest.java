/*
 * Builds a chat with one real received message, then inserts four earlier local texts timed an
 * hour before it, so the page shows five rows in time order. Rows 0 to 3 are the inserted texts.
 * Their timestamps decide which rows get a time label, and their sender and status decide the
 * sending-state views. The adapter builds each row fresh for every check, and rows that differ in
 * sending state are asserted to have distinct view types.
 */
package com.sankuai.xm.imui.session;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.store.biz.daxiang.ChatFragmentTest;
import com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The chat's rows: a time label only where more than three minutes passed since the row before,
 * and the sending state of what the store sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MessageRowRulesTest {
    /**
     * One minute in milliseconds, the unit for the timestamps built below.
     */
    private static final long MINUTE = 60_000L;

    @Test
    public void timeLabelsAfterThreeMinutesAndTheSendingStateOfSentMessages() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        long storeUid = ChatFragmentTest.connectStore(service);
        UIChatlistInfo chat = ChatFragmentTest.receive(service, storeUid, new DaXiangBundleTest.Peer(), "customer", (short) 1001, 1, "hi");
        SessionId sessionId = SessionId.createWithoutSid(chat.chatId, chat.peerUid, chat.category, chat.peerAppId, chat.channel);
        IMMessage received = IMClient.getInstance().getMessagesSync(sessionId, 1).get(0);

        // The inserted texts start 60 minutes before the received one, so the received row, last
        // of the five, is far from them in time.
        long start = received.getSts() - 60 * MINUTE;
        List<IMMessage> earlier = new ArrayList<>();
        // Gaps to the row before: m-1 is 2 minutes after m-0, m-2 exactly 3 minutes after m-1, and
        // m-3 3 minutes plus 1 ms after m-2. Only rows 0 and 3 are past the limit, so only they
        // get a label.
        earlier.add(text(received, "m-0", start, received.getFromUid(), IMClient.STATUS_READ));
        earlier.add(text(received, "m-1", start + 2 * MINUTE, received.getFromUid(), IMClient.STATUS_READ));
        // m-2 and m-3 carry the store's uid, so they are the store's sent rows, one sending and
        // one failed; m-0 and m-1 are the peer's and already read.
        earlier.add(text(received, "m-2", start + 5 * MINUTE, storeUid, IMClient.STATUS_SENDING));
        earlier.add(text(received, "m-3", start + 8 * MINUTE + 1, storeUid, IMClient.STATUS_SEND_FAILED));
        // The callback ignores the result; the chat is opened straight after the call.
        IMClient.getInstance().insertLocalMessages(earlier, false, new IMClient.OperationCallback<List<IMMessage>>() {
            @Override
            public void onResult(List<IMMessage> result) {
            }
        });

        ListView list = findView(DaXiangBundleTest.openChat(chat).getWindow().getDecorView(), ListView.class);
        // The four inserted texts plus the received one.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("the first row", View.VISIBLE, row(list, 0, R.id.xm_sdk_msg_time).getVisibility());
        assertEquals("two minutes later", View.GONE, row(list, 1, R.id.xm_sdk_msg_time).getVisibility());
        assertEquals("exactly three minutes later", View.GONE, row(list, 2, R.id.xm_sdk_msg_time).getVisibility());
        assertEquals("just over three minutes later", View.VISIBLE, row(list, 3, R.id.xm_sdk_msg_time).getVisibility());

        // Row 1 is the peer's message, so its state area is hidden.
        assertEquals(View.GONE, view(list, 1, R.id.xm_sdk_msg_state).getVisibility());
        assertEquals("sending: the progress", View.VISIBLE, view(list, 2, R.id.xm_sdk_progress_chat_msg_sending).getVisibility());
        assertEquals("failed: the failure icon", View.VISIBLE, view(list, 3, R.id.xm_sdk_img_chat_msg_send_failed).getVisibility());
        assertEquals(View.VISIBLE, view(list, 3, R.id.xm_sdk_msg_state).getVisibility());
        // Row 2 is sent by the store, so its sender name view is GONE.
        assertEquals("a sent row names no sender", View.GONE, row(list, 2, R.id.xm_sdk_msg_sender).getVisibility());
        // Rows of one type in another sending state are not recycled for each other.
        assertNotEquals(list.getAdapter().getItemViewType(1), list.getAdapter().getItemViewType(2));
        assertNotEquals(list.getAdapter().getItemViewType(2), list.getAdapter().getItemViewType(3));
    }

    /** A text of the session (route), written by fromUid, stamped sts. */
    private static TextMessage text(IMMessage route, String uuid, long sts, long fromUid, int status) {
        TextMessage message = new TextMessage();
        route.copyTo(message);
        message.setText(uuid);
        message.setMsgUuid(uuid);
        message.setSts(sts);
        message.setCts(sts);
        message.setFromUid(fromUid);
        message.setMsgStatus(status);
        return message;
    }

    /**
     * Builds a fresh row at the position and returns the child with the given id, typed as
     * TextView for the time and sender views.
     */
    private static TextView row(ListView list, int position, int viewId) {
        return list.getAdapter().getView(position, null, list).findViewById(viewId);
    }

    /**
     * The same fresh-row lookup as row, returning a plain View for the state, progress and failure
     * views.
     */
    private static View view(ListView list, int position, int viewId) {
        return list.getAdapter().getView(position, null, list).findViewById(viewId);
    }
}
