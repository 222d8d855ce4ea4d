/*
 * Opens a customer's chat, then drives three send-panel plugins in turn and checks the session's
 * newest message after each. openCustomersChat fills the chat field, and lastMessage reads that
 * session, so it must run first. The sticker uses an ImHttpServer that is open only while the
 * panel loads. The camera and the album are driven by granting permissions on the shadow
 * Application. The test then reads the intents the page started and hands back results with
 * receiveResult.
 */
package com.sankuai.saas.store.biz.daxiang;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ImHttpServer;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.panel.plugin.CameraPlugin;
import com.sankuai.xm.imui.common.panel.plugin.PhotoPlugin;
import com.sankuai.xm.imui.session.SessionOrientationActivity;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.findView;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.openChat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat's send panel: a sticker picked on the emotion panel, the camera's photo and an album
 * image go into the chat; the camera and the album ask for their permission first. (One test: the
 * app's Application starts once per class.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class SendPanelPluginsTest {
    /**
     * The action the album's picker intent carries. While storage is denied, the drain loop
     * asserts that no started intent has it.
     */
    private static final String PICKER = "com.sankuai.xm.integration.mediaeditor.picchooser.MediaPickActivity";
    /**
     * Null until openCustomersChat runs. lastMessage builds its session id from this chat's
     * fields.
     */
    private UIChatlistInfo chat;

    /**
     * Starts the app and connects the store. It then has a new Peer send "hi" on channel 1001,
     * which creates the customer's chat, and opens it, returning the chat page.
     */
    private SessionOrientationActivity openCustomersChat() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        long storeUid = ChatFragmentTest.connectStore(service);
        chat = ChatFragmentTest.receive(service, storeUid, new DaXiangBundleTest.Peer(), "customer", (short) 1001, 1, "hi");
        return openChat(chat);
    }

    /**
     * Fetches up to 10 messages of the chat's session synchronously and takes the list's final
     * entry as the newest. It returns null on an empty list, so an await on instanceof keeps
     * polling instead of failing.
     */
    private IMMessage lastMessage() {
        List<IMMessage> messages = IMClient.getInstance().getMessagesSync(SessionId.createWithoutSid(chat.chatId, chat.peerUid,
                chat.category, chat.peerAppId, chat.channel), 10);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly, or null. contentEquals
     * compares a styled CharSequence by its characters. The loop's instanceof test ends at once
     * for a view that is not a ViewGroup.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aStickerTheCamerasPhotoAndAnAlbumImageAreSent() throws Exception {
        SessionOrientationActivity page = openCustomersChat();
        View decor = page.getWindow().getDecorView();
        // The server only has to answer the panel's package request. The sticker is clicked after
        // it closes, so sending needs nothing from it.
        try (ImHttpServer server = new ImHttpServer()) {
            // One package, pkg-1, holding one sticker, st-1, named red. The two EmotionMessage
            // assertions expect this url and package id.
            server.answer("{\"rescode\":0,\"data\":[{\"packageId\":\"pkg-1\",\"stickers\":"
                    + "[{\"stickerId\":\"st-1\",\"name\":\"red\",\"url\":\"http://img/st-1.png\"}]}]}");
            decor.findViewById(R.id.emotion_plugin).performClick();
            await(() -> text(decor, "red") != null);
        }
        text(decor, "red").performClick();
        await(() -> lastMessage() instanceof EmotionMessage);
        assertEquals("http://img/st-1.png", ((EmotionMessage) lastMessage()).getEmotionUrl());
        assertEquals("pkg-1", ((EmotionMessage) lastMessage()).getEmotionId());

        // The camera, allowed, photographs into the file the plugin gives it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        findView(page.getWindow().getDecorView(), CameraPlugin.class).performClick();
        // Runs the click's posted work, so the capture intent has been started before it is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera app writes its photo where the plugin asked.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file at the Uri from EXTRA_OUTPUT is written before the result arrives, because the
        // result itself carries no data.
        try (OutputStream out = page.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0, 1});
        }
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null);
        await(() -> lastMessage() instanceof ImageMessage);
        // Kept for its uuid: the album image is an ImageMessage too, so only the uuid tells the
        // two apart.
        IMMessage photo = lastMessage();
        assertEquals("file", Uri.parse(((ImageMessage) lastMessage()).getImageUrl()).getScheme());

        // The album asks the system for storage before its picker opens.
        PhotoPlugin album = findView(page.getWindow().getDecorView(), PhotoPlugin.class);
        album.performClick();
        ShadowLooper.idleMainLooper();
        // Without storage, the first click starts the permission request as an activity for a
        // result, not the picker. This request is never answered.
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        for (ShadowActivity.IntentForResult started; (started = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("no picker without storage", PICKER, started.intent.getAction());
        }

        // The second click finds storage already granted, so the picker intent comes next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        album.performClick();
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PICKER, picker.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // The picked Uri goes in EXTRA_STREAM inside an ArrayList, which
        // putParcelableArrayListExtra requires.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Collections.singletonList(picked))));
        // Waits for a newer message than the photo; its image url must be the content Uri exactly
        // as picked.
        await(() -> !photo.getMsgUuid().equals(lastMessage().getMsgUuid()));
        assertEquals(picked.toString(), ((ImageMessage) lastMessage()).getImageUrl());
    }
}
