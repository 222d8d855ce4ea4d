package com.sankuai.scsx.common;

import com.sankuai.saas.foundation.boot.SplashActivity;
import com.sankuai.saas.foundation.boot.agreement.AgreementActivity;
import com.sankuai.saas.foundation.mrn.ui.MRNActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app starts as the start command starts it: a fresh install opens on the agreement, and
 * accepting it goes on through the splash to the page the splash routes to, the login page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class StartTest {

    @Test
    public void freshInstallShowsTheAgreementThenRoutesToLogin() {
        List<AppHost.Screen> screens = new AppHost(new File("screens-test"))
                .run(null, Arrays.asList("同意", "忽略"), 8);
        AppHost.Screen first = screens.get(0);
        assertEquals(AgreementActivity.class, first.activity.getClass());
        assertTrue(first.texts.toString(), first.texts.contains("同意"));

        assertTrue(screens.stream().anyMatch(screen -> screen.activity instanceof SplashActivity));
        AppHost.Screen last = screens.get(screens.size() - 1);
        assertEquals(MRNActivity.class, last.activity.getClass());
        assertTrue(last.texts.toString(), last.texts.contains("rn_supermarket_shuguopaiAccount"));
    }
}
