/*
 * Opens an out-link URI with mrn_backRoute=true, taps 同意, presses key 4 (Android's back key) and
 * taps 忽略, with up to 10 screens. The run must have shown both the out-link page and the splash
 * start. The last screen must be an MRNActivity whose texts include
 * rn_supermarket_shuguopaiAccount.
 */
package com.sankuai.scsx.common;

import com.meituan.android.mrn.container.MRNOutLinkActivity;
import com.sankuai.saas.foundation.boot.SplashActivity;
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

/** Back from an out-link page with its back route goes to the page the manifest names, which launches the app's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class OutLinkBackTest {

    @Test
    public void backFromAnOutLinkLandsOnTheAppsStartPage() {
        List<AppHost.Screen> screens = new AppHost(new File("screens-test")).run(
                "imeituan://www.meituan.com/mrn_outlink?mrn_biz=supermarket&mrn_entry=shuguopaiAccount&mrn_component=login&mrn_backRoute=true",
                Arrays.asList("同意", "KEY:4", "忽略"), 10);
        // anyMatch checks only that these screens appeared at some point, not their order.
        assertTrue(screens.stream().anyMatch(screen -> screen.activity instanceof MRNOutLinkActivity));
        assertTrue(screens.stream().anyMatch(screen -> screen.activity instanceof SplashActivity));
        AppHost.Screen last = screens.get(screens.size() - 1);
        assertEquals(MRNActivity.class, last.activity.getClass());
        // The last screen's texts are the failure message, so a miss shows what was on screen.
        assertTrue(last.texts.toString(), last.texts.contains("rn_supermarket_shuguopaiAccount"));
    }
}
