/*
 * Starts the app and connects the store, then opens the previewer twice by its action, each time
 * with a message uuid and a chat activity id. With an id that has no cached images, the activity
 * is already finishing right after setup. With one cached image whose url can't be fetched, each
 * poll idles the main looper for up to a second until the progress bar is gone. The test then
 * checks that no local path was set and that the page stays open.
 */
package com.sankuai.xm.integration.mediapreviewer;

import android.content.Intent;
import android.view.View;

import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.store.biz.daxiang.ChatFragmentTest;
import com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.PreviewRepo;
import com.sankuai.xm.integration.mediapreviewer.preview.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.sankuai.saas.store.biz.daxiang.DaXiangBundleTest.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The previewer's error paths: a chat with no images to page through, and an image that can't be
 * fetched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PreviewActivityRulesTest {

    @Test
    public void thePreviewerClosesWithoutImagesAndShowsAFailedDownload() throws Exception {
        DaXiangService service = DaXiangBundleTest.startApp();
        ChatFragmentTest.connectStore(service);
        // The action string names the previewer class; EXTRA_CHAT_ACTIVITY_ID picks which cached
        // image list the previewer pages through.
        Intent open = new Intent("com.sankuai.xm.integration.mediapreviewer.preview.PreviewActivity")
                .putExtra(PreviewActivity.EXTRA_UUID, "m-1").putExtra(PreviewActivity.EXTRA_CHAT_ACTIVITY_ID, "no-images");
        assertTrue(Robolectric.buildActivity(PreviewActivity.class, open).setup().get().isFinishing());

        ImageMessage gone = new ImageMessage();
        gone.setMsgUuid("m-gone");
        // A loopback address that the fetch can't reach.
        gone.setImageUrl("http://127.0.0.1:9/gone.png");
        // The image list is cached under the same id the intent names, before the previewer opens.
        PreviewRepo.getInstance().cacheImages("unreachable", Collections.singletonList(gone));
        open.putExtra(PreviewActivity.EXTRA_UUID, "m-gone").putExtra(PreviewActivity.EXTRA_CHAT_ACTIVITY_ID, "unreachable");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        View progress = preview.findViewById(R.id.progress_bar);
        await(() -> {
            // Each poll idles the main looper for up to one second, so the failure handling posted
            // to it gets to run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return progress.getVisibility() == View.GONE;
        });
        assertNull("nothing was fetched", gone.getPath());
        assertFalse(preview.isFinishing());
    }
}
