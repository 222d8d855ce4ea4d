package com.sankuai.saas.foundation.appupdate;

import android.app.Activity;
import android.app.Application;

import com.meituan.android.uptodate.model.VersionInfo;
import com.sankuai.saas.foundation.appupdate.internal.AppUpdateStateChangeHandler;

import com.sankuai.saas.foundation.appupdate.model.UpdateInfo;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The update check as the app's update service runs it: when the update server has no newer
 * build, the caller is still answered, once, with "no update", and no update is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class AppUpdateTest {

    @Test
    public void checkWithoutNewerBuildAnswersNoUpdateOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // as after the agreement is accepted
        InitManager.getInstance().init((CommonApplication) app);

        AppUpdateService service = BundlePlatform.getService(AppUpdateService.class);
        List<UpdateInfo> answers = new ArrayList<>();
        service.checkUpdate(0L, -1L, true, answers::add);

        assertEquals(1, answers.size());
        assertFalse(answers.get(0).hasUpdated);
        assertFalse(service.hasUpdate());
    }

    /** The app starts once per sandbox, so this start gets one of its own (another graphics mode). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void updateOfferForAClosedPageStillAnswersTheCaller() {
        Application app = RuntimeEnvironment.getApplication();
        // as after the agreement is accepted
        InitManager.getInstance().init((CommonApplication) app);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        page.finish();

        AtomicBoolean answered = new AtomicBoolean();
        VersionInfo info = new VersionInfo();
        info.isUpdated = true;
        new AppUpdateStateChangeHandler(page, () -> answered.set(true)).onViewStateChange(3, info, null);

        assertTrue(answered.get());
    }
}
