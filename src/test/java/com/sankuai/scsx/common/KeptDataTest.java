package com.sankuai.scsx.common;

import android.app.QueuedWork;

import com.sankuai.saas.biz.account.trantor.ui.LoginActivity;
import com.sankuai.saas.foundation.boot.SplashActivity;
import com.sankuai.saas.foundation.boot.agreement.AgreementActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Two starts of the app on one kept data dir, as with -Dstart.keep: the first accepts the
 * agreement; the second, from a link, finds it accepted and opens the linked login page. Each
 * start runs in a sandbox of its own (the graphics modes differ), so the second sees only what
 * the first left on disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeptDataTest.ShadowKeptDataDir.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeptDataTest {

    /** One data dir for both starts of this JVM. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowKeptDataDir extends ShadowDeviceFilesDir {
        @Override
        protected File dataDir() {
            return new File("kept-data-" + ProcessHandle.current().pid()).getAbsoluteFile();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void start1AcceptsTheAgreement() {
        List<AppHost.Screen> screens = new AppHost(new File("screens-kept")).run(null, Collections.singletonList("同意"), 4);
        assertEquals(AgreementActivity.class, screens.get(0).activity.getClass());
        assertEquals(SplashActivity.class, screens.get(screens.size() - 1).activity.getClass());
        QueuedWork.waitToFinish();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start2FindsItAcceptedAndFollowsTheLink() {
        List<AppHost.Screen> screens = new AppHost(new File("screens-kept")).run("shuguopai://account/login", Collections.emptyList(), 4);
        assertEquals(SplashActivity.class, screens.get(0).activity.getClass());
        assertEquals(LoginActivity.class, screens.get(screens.size() - 1).activity.getClass());
    }
}
