/*
 * Starts the app, connects the store and opens a chat, then takes the IM link down with a
 * network-change call before sending a text. The last row of the list, rebuilt from the adapter on
 * each check, must show the failure icon and hide the receipt view. The network is then restored
 * and, once the core reports connected, a click on the failure icon resends the text. The test
 * waits for the stored status to become sent and for the state area to hide, then reads the
 * receipt text.
 */
package com.sankuai.xm.imui.common.view.message;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.store.biz.daxiang.ChatFragmentTest;
import com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.IMCore;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.SessionOrientationActivity;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.findView;
import static org.junit.Assert.assertEquals;

/**
 * A message sent while the IM link is down shows the failure icon, not its receipt; a tap on the
 * icon, the link back, sends it again: it is unread then.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class StatusMsgSideViewTest {

    /**
     * Returns a newly built view for the last adapter position, so each call shows the message's
     * current state and never a view built earlier.
     */
    private static View row(SessionOrientationActivity page) {
        ListView list = findView(page.getWindow().getDecorView(), ListView.class);
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void aMessageThatFailedIsSentAgainByATapOnItsFailureIcon() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        long storeUid = ChatFragmentTest.connectStore(service);
        await(() -> IMClient.getInstance().isSupportPersonOpposite((short) 1001));
        UIChatlistInfo chat = ChatFragmentTest.receive(service, storeUid, new DaXiangBundleTest.Peer(), "resend-customer", (short) 1001, 1, "hi");
        SessionId sessionId = SessionId.createWithoutSid(chat.chatId, chat.peerUid, chat.category, chat.peerAppId, chat.channel);
        SessionOrientationActivity page = DaXiangBundleTest.openChat(chat);

        // The core is told the network is gone before the send, so the text is sent with no link
        // and its row must reach the failure state.
        IMCore.getInstance().onNetworkChanged(false);
        TextMessage text = new TextMessage("are you there?");
        text.setSessionId(sessionId);
        IMClient.getInstance().sendMessage(text, false, null);
        await(() -> row(page).findViewById(R.id.xm_sdk_img_chat_msg_send_failed).getVisibility() == View.VISIBLE);
        // For a message that failed, the whole receipt side view is GONE, not just its text.
        assertEquals("no receipt on a message that did not go out", View.GONE, findView(row(page), DefaultInnerMsgSideView.class).getVisibility());

        IMCore.getInstance().onNetworkChanged(true);
        // The click comes only after the core reports CONNECTED, so the resend runs with the link
        // up again.
        await(() -> IMCore.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        row(page).findViewById(R.id.xm_sdk_img_chat_msg_send_failed).performClick();
        // The stored status is awaited first, so the row is read only after the resend has
        // succeeded.
        await(() -> IMClient.getInstance().getMessagesSync(sessionId, 1).get(0).getMsgStatus() == IMClient.STATUS_SEND_SUCCESS);
        // Once the row sees the success, its state area, which held the failure icon, is hidden.
        await(() -> row(page).findViewById(R.id.xm_sdk_msg_state).getVisibility() == View.GONE);
        TextView receipt = findView(row(page), DefaultInnerMsgSideView.class).findViewById(R.id.xm_sdk_status_text);
        assertEquals("未读", receipt.getText().toString());
    }
}
