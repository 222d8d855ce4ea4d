/*
 * Queues two privacy permission requests through the platform's AppEventService after a first run
 * of the start, then opens the link the queue starts in a second AppHost whose clicks answer the
 * permission page's prompts. It checks that each requester's callback hears its own outcome in
 * queue order and that the page shows the first request's reason and ends finishing.
 */
package com.sankuai.scsx.common;

import android.content.Intent;

import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermission;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionActivity;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionBean;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Privacy permission requests wait in the app's queue until its permission page, opened by the link
 * the queue starts, asks the system for each in turn (its prompt answered as the user would), and
 * each requester hears its own outcome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PrivacyPermissionPageTest {

    @Test
    public void thePageAsksForEachQueuedPermissionInTurnThenFinishes() {
        new AppHost(new File("screens-test")).run(null, Arrays.asList("同意", "忽略"), 8);
        AppEventService service = BundlePlatform.getService(AppEventService.class);
        List<String> heard = new ArrayList<>();
        service.requestPrivacyPermission(PrivacyPermissionBean.create("Camera",
                PrivacyPermission.PERMISSION_CAMERA_TOKEN, "扫码需要相机权限"), granted -> heard.add("Camera " + granted));
        service.requestPrivacyPermission(PrivacyPermissionBean.create("Microphone",
                PrivacyPermission.PERMISSION_RECORD_AUDIO_TOKEN, "语音输入需要麦克风权限"), granted -> heard.add("Microphone " + granted));
        // Lets the queue act on the two requests; the next activity the application started is
        // expected to be the permission page's link.
        AppHost.settle();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // A fresh AppHost opens that link, and its clicks 允许 then 拒绝 answer the prompts in the
        // order the requests were queued. This is why Camera hears true and Microphone false.
        List<AppHost.Screen> screens = new AppHost(new File("screens-test"))
                .run(link.getDataString(), Arrays.asList("允许", "拒绝"), 6);

        assertEquals(Arrays.asList("Camera true", "Microphone false"), heard);
        // The first screen of this run is the permission page itself, which is finishing once both
        // prompts are answered.
        AppHost.Screen page = screens.get(0);
        assertEquals(PrivacyPermissionActivity.class, page.activity.getClass());
        assertTrue(page.texts.toString(), page.texts.contains("扫码需要相机权限"));
        assertTrue(page.activity.isFinishing());
    }
}
