package com.sankuai.saas.foundation.appupdate;

import android.app.Application;

import com.sankuai.saas.foundation.appupdate.model.UpdateInfo;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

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
}
