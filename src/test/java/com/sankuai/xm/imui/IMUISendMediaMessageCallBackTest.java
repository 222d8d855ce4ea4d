/*
 * Each test starts from an initialized but logged-out client and builds its message in one chat
 * with inChat(). Each test then drives one kit path: IMUIManager.sendMessage with a registered
 * send-state listener, IMUISendMediaMessageCallBack.preProcess with a recording callback, or
 * IMClient.cancelMessage with an IMMsgSendCancelCallBack whose result is read back from
 * IMSharedPreference. Every assertion runs right after the call with no waiting, so each path must
 * report before it returns.
 */
package com.sankuai.xm.imui;

import android.app.Application;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.imui.listener.ListenerManager;
import com.sankuai.xm.imui.session.callback.IMMsgSendCancelCallBack;
import com.sankuai.xm.imui.session.listener.IMsgSendStateListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The kit's send callbacks: a media message sent through the kit reports its sending to the chat's
 * send-state listeners, a video without a cover fails when no video service makes one, and a
 * cancelled own text is kept for re-editing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMUISendMediaMessageCallBackTest {

    /**
     * Logging out after init leaves no connection, which the not-connected failure expected in the
     * first test depends on.
     */
    @Before
    public void setUp() {
        IMClient.getInstance().init(RuntimeEnvironment.getApplication(), (short) 4);
        IMClient.getInstance().logout();
    }

    /**
     * Puts a message into chat 42 with peer 42, category 1 and channel 1001, so
     * SessionId.fromMessage gives the same session for every message built here.
     */
    private static <T extends IMMessage> T inChat(T message) {
        message.setChatId(42);
        message.setPeerUid(42);
        message.setCategory(1);
        message.setChannel((short) 1001);
        return message;
    }

    @Test
    public void aMediaMessageSentThroughTheKitReportsItsFailureToTheChatsListeners() {
        ImageMessage image = inChat(new ImageMessage());
        image.setImageUrl("http://host/a.jpg");
        final List<Integer> failures = new ArrayList<>();
        // The listener is registered under the image's session key string, and only its onFailure
        // records anything.
        ListenerManager.getInstance().registerMsgSendStateListener(SessionId.fromMessage(image).toKeyString(), new IMsgSendStateListener() {
            @Override
            public void onProgress(MediaMessage message, double progress, double total) {
            }

            @Override
            public void onSuccess(IMMessage message) {
            }

            @Override
            public void onStatusChanged(IMMessage message, int status) {
            }

            @Override
            public void onFailure(IMMessage message, int errCode) {
                failures.add(errCode);
            }
        });

        IMUIManager.getInstance().sendMessage(SessionId.fromMessage(image), image, false);

        // Exactly one failure is expected, and it is already reported when sendMessage returns.
        assertEquals(1, failures.size());
        assertEquals(IMClient.ERR_NOT_CONNECTED, (int) failures.get(0));
    }

    @Test
    public void aVideoWithoutCoverFailsWithoutAVideoServiceAndKeepsTheDerivedCoverPath() {
        VideoMessage video = inChat(new VideoMessage());
        video.setMsgUuid("v1");
        video.setMsgStatus(5);
        final List<Integer> codes = new ArrayList<>();
        // The callback records 0 on success and the code on failure, so a single entry of 10018
        // shows one failure and no success.
        new IMUISendMediaMessageCallBack().preProcess(video, new Callback<IMMessage>() {
            @Override
            public void onSuccess(IMMessage data) {
                codes.add(0);
            }

            @Override
            public void onFailure(int code, String reason) {
                codes.add(code);
            }
        });

        assertEquals(1, codes.size());
        assertEquals(10018, (int) codes.get(0));
        // The cover path is set on the message even though making the cover failed.
        assertNotNull(video.getThumbnailPath());
    }

    @Test
    public void aCancelledOwnTextIsKeptForReEditing() throws Exception {
        TextMessage text = inChat(new TextMessage("typo"));
        text.setMsgUuid("t1");
        text.setFromUid(IMClient.getInstance().getUid());
        text.setDirection(IMClient.DIRECTION_SEND);

        // Before it is cancelled, the text is made the user's own by its from uid and its send
        // direction.
        assertEquals(0, IMClient.getInstance().cancelMessage(text, new IMMsgSendCancelCallBack(text)));

        // The kept record is stored as JSON under "Cancel_Re_Edit_" followed by the message uuid,
        // holding the original text and the cancel's time stamp.
        JSONObject kept = new JSONObject(IMSharedPreference.getInstance().getString("Cancel_Re_Edit_t1", ""));
        assertEquals("typo", kept.getString("originalMsgInfo"));
        assertTrue("the cancel is stamped now, so the 5-minute re-edit window opens",
                System.currentTimeMillis() - kept.getLong("msgTimeStamp") < 60_000);
    }
}
