/*
 * Checks that shareMiniProgramToWXWork reports refusals through OnShareListener. An empty image
 * URL gives ERROR_CODE_INVALID_PARAMS. With every field filled in, it gives
 * ERROR_CODE_WX_WORK_NOT_INSTALLED, because the Robolectric device has no WeChat Work installed.
 * The outcomes are collected as strings, so a single assertion checks both that the listener fired
 * exactly once and which code it reported.
 */
package com.sankuai.saas.foundation.share;

import android.app.Application;

import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The share bundle: a mini-program share is refused before anything is fetched when a field is
 * missing, or when WeChat Work is not on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareServiceTest {

    @Test
    public void shareIsRefusedForMissingFieldsAndMissingApp() {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        ShareBundleActivator activator = new ShareBundleActivator();
        // Starting the activator registers ShareService, which the getService call below depends
        // on.
        activator.startBundle(null);
        try {
            ShareService service = BundlePlatform.getService(ShareService.class);
            List<String> outcomes = new ArrayList<>();
            // Each callback appends one entry. Keeping a list instead of a flag lets the assertion
            // catch a listener that is called twice or not at all.
            OnShareListener listener = new OnShareListener() {
                @Override
                public void onShareSuccess() {
                    outcomes.add("success");
                }

                @Override
                public void onShareFailed(int code, String message) {
                    outcomes.add(String.valueOf(code));
                }
            };

            // Only the image URL is empty and every other field is filled, so this refusal can
            // come only from that one missing field.
            service.shareMiniProgramToWXWork("wwschema", "1000", "corp", "gh_user", "pages/index", "title", "", listener);
            assertEquals("[" + ErrorCode.ERROR_CODE_INVALID_PARAMS + "]", outcomes.toString());

            // This is checked before the second share, so that its refusal is known to come from
            // the missing app and not from some other condition.
            assertFalse(service.isWXWorkAppInstalled());
            // Clearing the list leaves only the second call's outcome for the next assertion.
            outcomes.clear();
            service.shareMiniProgramToWXWork("wwschema", "1000", "corp", "gh_user", "pages/index", "title",
                    "https://example.com/a.png", listener);
            assertEquals("[" + ErrorCode.ERROR_CODE_WX_WORK_NOT_INSTALLED + "]", outcomes.toString());
        } finally {
            activator.stopBundle();
        }
    }
}
