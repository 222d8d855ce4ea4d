/*
 * Starts the app's init tasks and MRN, waits for MRN's launch, installs a bundle version and opens
 * the standard container on a link naming that version. The debug kit the container starts must
 * then have locked that version in BundleDebugInfoStore.
 */
package com.meituan.android.mrn.engine;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.debug.BundleDebugInfoStore;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.mrn.inittask.MRNInitTask;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's MRN start launches the container, which starts the debug kit: a link that names a
 * bundle version then locks that version before its page loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNLauncherDebugKitTest {

    @Test
    public void theMrnStartStartsTheDebugKitSoALinksVersionIsLocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        MRNInitTask.initMRN();
        // The launch is polled every 20 ms for at most 10 s. After that, the main looper runs
        // whatever the launch queued on it.
        long end = System.currentTimeMillis() + 10000;
        while (!MRNLauncher.isLaunched() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        MRNBundleEnvironment.setEnvironment(app, MRNBundleEnvironment.testEnvironment);

        MRNBundle bundle = new MRNBundle("rn_shop_stock", "3.1.0");
        // The installed version gets a real directory under the app's files dir as its path.
        File dir = new File(app.getFilesDir(), "rn_shop_stock_3.1.0");
        dir.mkdirs();
        bundle.bundlePath = dir.getAbsolutePath();
        bundle.bundleType = 1;
        MRNBundleManager.sharedInstance().installBundle(bundle);

        // The link names biz shop, entry stock and version 3.1.0, matching the bundle installed
        // above; setup() runs the container's start.
        Robolectric.buildActivity(MRNStandardActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=stock&mrn_component=list&mrn_version=3.1.0")))
                .setup();
        // The lock is read back for the same name and version the link named.
        assertTrue(BundleDebugInfoStore.instance.getInfo("rn_shop_stock", "3.1.0").getEnabled());
    }
}
