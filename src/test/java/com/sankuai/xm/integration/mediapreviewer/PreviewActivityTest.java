/*
 * The test starts the app, connects a store account and has a customer peer deliver two image
 * messages that point at one local file, then waits until the IM client's store holds both before
 * it opens the chat. Tapping the second row's content must start an intent that the package
 * manager resolves to PreviewActivity, carrying the tapped message's uuid. The previewer is then
 * built from that same intent. It must page over both images, open at index 1, show an
 * ImagePreView inside a PreviewImgFragment, and finish when the image is tapped.
 */
package com.sankuai.xm.integration.mediapreviewer;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.store.biz.daxiang.ChatFragmentTest;
import com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.SessionOrientationActivity;
import com.sankuai.xm.integration.mediapreviewer.preview.PreviewActivity;
import com.sankuai.xm.integration.mediapreviewer.preview.fragment.PreviewImgFragment;
import com.sankuai.xm.integration.mediapreviewer.preview.view.ImagePreView;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on an image in the chat opens the SDK's media previewer (by its integration point in the
 * manifest) at that image, paging through the chat's images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PreviewActivityTest {

    @Test
    public void aTappedImageOpensThePreviewerAtIt() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        long storeUid = ChatFragmentTest.connectStore(service);
        Application app = RuntimeEnvironment.getApplication();
        // The photo must exist on disk so that the file URI in the message payload names a real
        // file for the previewer to load.
        File photo = new File(app.getCacheDir(), "shelf.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        // Both messages carry this same payload and differ only in their uuid, so the page the
        // previewer opens at can come only from the uuid that the tap passes.
        String image = "{\"url\":\"" + Uri.fromFile(photo) + "\",\"format\":\"png\"}";
        DaXiangBundleTest.Peer customer = new DaXiangBundleTest.Peer();
        // The first image arrives through receive, which returns the chat's info. The second is
        // sent by the same customer into that chat with the fixed uuid m-second, which is checked
        // below.
        UIChatlistInfo chat = ChatFragmentTest.receive(service, storeUid, customer, "customer", (short) 1001, 4, image);
        ChatFragmentTest.send(customer, chat.chatId, "customer", storeUid, (short) 1001, "m-second", 4, image);
        // If the chat opened before both messages were stored, the list could hold a single row
        // and row 1 would not exist. The wait polls a page of up to 10 messages until it holds 2.
        await(() -> IMClient.getInstance().getMessagesSync(SessionId.createWithoutSid(chat.chatId, chat.peerUid, chat.category,
                chat.peerAppId, chat.channel), 10).size() == 2);
        SessionOrientationActivity page = DaXiangBundleTest.openChat(chat);

        ListView list = findView(page.getWindow().getDecorView(), ListView.class);
        // Row 1 is the later message, m-second. Building it from the adapter and clicking its
        // content view stands in for the user's tap.
        list.getAdapter().getView(1, null, list).findViewById(R.id.xm_sdk_msg_content).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager, rather than reading a component, checks that the
        // manifest maps the intent to PreviewActivity even when the intent names no class.
        assertEquals(PreviewActivity.class.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        assertEquals("m-second", started.getStringExtra(PreviewActivity.EXTRA_UUID));

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
        // Idling the main looper lets work the activity posted to the main thread run before the
        // pager is inspected.
        ShadowLooper.idleMainLooper();
        ViewPager pager = preview.findViewById(R.id.img_pre_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 out of 2 means the previewer placed m-second as the second image of the chat.
        assertEquals(1, pager.getCurrentItem());
        View shown = findView(preview.getWindow().getDecorView(), ImagePreView.class);
        assertNotNull(shown);
        assertTrue(preview.getSupportFragmentManager().getFragments().get(0) instanceof PreviewImgFragment);
        shown.performClick();
        assertTrue("a tap closes the previewer", preview.isFinishing());
    }
}
