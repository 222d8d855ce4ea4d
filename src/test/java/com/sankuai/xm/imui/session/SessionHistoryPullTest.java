/*
 * Fills a chat with 52 messages, the received one plus 51 earlier local texts one second apart,
 * and opens it. The list first holds a page of 50 that starts at m-2. A simulated finger drag on
 * the pull-to-refresh wrapper then loads the rest above, and the first visible position moves down
 * by the two rows added. A final intercept check shows the wrapper does not take a downward drag
 * once there is nothing earlier to load.
 */
package com.sankuai.xm.imui.session;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.store.biz.daxiang.ChatFragmentTest;
import com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.view.pulltorefresh.PullToRefreshListView;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A chat of more messages than a page shows the newest page; pulled down at its top, the list
 * shows the earlier page above the row that was first, until there is no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class SessionHistoryPullTest {

    @Test
    public void pullingTheListDownShowsTheEarlierMessages() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        long storeUid = ChatFragmentTest.connectStore(service);
        UIChatlistInfo chat = ChatFragmentTest.receive(service, storeUid, new DaXiangBundleTest.Peer(), "history-customer", (short) 1001, 1, "newest");
        SessionId sessionId = SessionId.createWithoutSid(chat.chatId, chat.peerUid, chat.category, chat.peerAppId, chat.channel);
        IMMessage received = IMClient.getInstance().getMessagesSync(sessionId, 1).get(0);
        List<IMMessage> earlier = new ArrayList<>();
        // m-i is stamped (51 - i) seconds before the received message: m-0 is 51 s earlier and
        // m-50 one second earlier, so index order is also time order.
        for (int i = 0; i < 51; i++) {
            TextMessage text = new TextMessage();
            received.copyTo(text);
            text.setText("m-" + i);
            text.setMsgUuid("m-" + i);
            text.setSts(received.getSts() - 1000L * (51 - i));
            earlier.add(text);
        }
        IMClient.getInstance().insertLocalMessages(earlier, false, new IMClient.OperationCallback<List<IMMessage>>() {
            @Override
            public void onResult(List<IMMessage> result) {
            }
        });

        PullToRefreshListView pullList = findView(DaXiangBundleTest.openChat(chat).getWindow().getDecorView(), PullToRefreshListView.class);
        ListView list = pullList.getRefreshableView();
        // The first page holds 50 of the 52 messages: the received one and m-50 down to m-2, so
        // m-2 is row 0.
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("m-2", DaXiangBundleTest.rowText(list, 0));

        // The list is scrolled to its top and the main looper drained, so the wrapper sees the
        // list at its start before the drag begins.
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        pull(pullList);
        // The pull adds the two that were left out, m-0 and m-1, above the others, for 52 rows.
        assertEquals(52, list.getAdapter().getCount());
        assertEquals("m-0", DaXiangBundleTest.rowText(list, 0));
        // Position 2 is the old row 0, m-2, which stays the first visible row after the two rows
        // are inserted above it.
        assertEquals("the row that was first stays in view", 2, list.getFirstVisiblePosition());

        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        // A down at y 20 and then a move to y 200 are offered to the intercept check; false means
        // the wrapper does not take the drag.
        pullList.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
        assertFalse("no more: the list is not pulled", pullList.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 200, 0)));
    }

    /** A finger drags the list down by 300 pixels. */
    private static void pull(PullToRefreshListView pullList) {
        // Ten moves of 30 pixels, 50 ms apart, go from y 20 to y 320, then an up comes at 320: a
        // 300-pixel drag over 550 ms. Idling the main looper afterwards runs whatever the release
        // posted.
        long down = SystemClock.uptimeMillis();
        pullList.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int step = 1; step <= 10; step++) {
            pullList.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50L, MotionEvent.ACTION_MOVE, 50, 20 + step * 30, 0));
        }
        pullList.dispatchTouchEvent(MotionEvent.obtain(down, down + 550, MotionEvent.ACTION_UP, 50, 320, 0));
        ShadowLooper.idleMainLooper();
    }
}
