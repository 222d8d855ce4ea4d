package com.sankuai.saas.extension.mrn;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.saas.extension.knb.inject.ExMRNWebViewInjectHandler;
import com.sankuai.saas.extension.mrn.utils.Constants;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MRN extension bundle is in the app's bundle table, so the start runs it with the others; a
 * bundle extra naming a web-view inject handler puts that handler in place for the extension's
 * web views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class ExMRNActivatorTest {

    @Test
    public void theStartRunsTheBundleAndItsExtraNamesTheInjectHandler() {
        Application app = RuntimeEnvironment.getApplication();
        InitManager.getInstance().init((CommonApplication) app);
        shadowOf(Looper.getMainLooper()).idle();

        BundleActivator activator = null;
        for (BundleActivator each : ServiceLoader.loadServices(BundleActivator.class, "")) {
            if (each instanceof ExMRNActivator) {
                activator = each;
            }
        }
        assertTrue("the MRN extension bundle is not in the bundle table", activator != null);

        Constants.webViewInjectHandler = null;
        JSONObject extra = new JSONObject();
        extra.put("webViewInjectHandler", ExMRNWebViewInjectHandler.class.getName());
        activator.startBundle(extra);
        assertTrue(Constants.webViewInjectHandler instanceof ExMRNWebViewInjectHandler);

        // a class that is no handler is not put in place
        extra.put("webViewInjectHandler", "com.sankuai.saas.extension.mrn.NoSuchHandler");
        activator.startBundle(extra);
        assertNull(Constants.webViewInjectHandler);
    }
}
