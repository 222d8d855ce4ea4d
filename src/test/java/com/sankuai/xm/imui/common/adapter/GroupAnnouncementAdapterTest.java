/*
 * Logs in, initializes the kit and enters group 7301, and ImHttpServer answers with one unread
 * announcement, gaid 55. The banner view from a new SessionFragment is then watched for visibility
 * while the server's recorded requests are checked by position. Closing the banner must send a
 * second request. A second fragment's banner must stay hidden with the count still at two.
 */
package com.sankuai.xm.imui.common.adapter;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sankuai.xm.group.GroupConst;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.session.SessionFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static org.junit.Assert.assertEquals;

/**
 * The kit chat's banner of a group: the group's unread announcement from the group API (through
 * the group service that IMUIManager's init registers) shows until it is closed; closing tells the
 * server it is read and keeps it read, so the chat opened again shows none without asking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupAnnouncementAdapterTest {

    @Test
    public void aGroupChatShowsItsUnreadAnnouncementUntilItIsClosed() throws Exception {
        try (ImHttpServer server = new ImHttpServer()) {
            Application app = RuntimeEnvironment.getApplication();
            IMClient.getInstance().init(app, (short) 4);
            IMClient.getInstance().loginByPassport("group-announcement", "secret");
            await(() -> IMClient.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
            IMUIManager.getInstance().init(app);
            SessionCenter.getInstance().enterSession(SessionId.createWithoutSid(7301, 0, 2, (short) 0, (short) 1001));
            server.answer("{\"rescode\":0,\"data\":{\"gaid\":55,\"content\":\"周五盘点\",\"editor\":\"店长\",\"read\":false}}");

            // The banner exists before the announcement arrives and turns visible only once the
            // fetch is answered, hence the await.
            View banner = new SessionFragment().I2().onCreateView(LayoutInflater.from(app), new FrameLayout(app));
            await(() -> banner.getVisibility() == View.VISIBLE);
            assertEquals("周五盘点", ((TextView) banner.findViewById(R.id.text)).getText().toString());
            assertEquals(GroupConst.ANNOUNCEMENT_GET_INDEX_PATH, server.received.get(0).path);
            // The index request names the group by its id under "gid".
            assertEquals(7301, new JSONObject(server.received.get(0).body).getLong("gid"));

            banner.findViewById(R.id.close).performClick();
            // Both conditions are awaited together: the close hides the banner, and the read
            // report for gaid 55 is the second recorded request.
            await(() -> banner.getVisibility() == View.GONE && server.received.size() == 2);
            assertEquals(GroupConst.ANNOUNCEMENT_READ_PATH, server.received.get(1).path);
            assertEquals(55, new JSONObject(server.received.get(1).body).getLong("gaid"));

            View again = new SessionFragment().I2().onCreateView(LayoutInflater.from(app), new FrameLayout(app));
            // One idle of the main looper lets any work the new banner posted run before its
            // visibility and the request count are checked.
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, again.getVisibility());
            assertEquals(2, server.received.size());
        }
    }
}
