/*
 * Gives the app context and the bundle platform the same scheme, empties the shared list of
 * extension JS handler modules, and starts the KNB activator with a null extra. It then checks
 * that the service is found and that the names and handler classes it added match, in order.
 */
package com.sankuai.saas.extension.knb;

import android.app.Application;

import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.knb.KNBService;
import com.sankuai.saas.foundation.knb.module.JsHandlerModule;
import com.sankuai.saas.foundation.knb.util.Constants;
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
import static org.junit.Assert.assertNotNull;

/**
 * The KNB bundle the app loads ("saas_knb"): starting it registers the KNB service and the app's
 * own JS handlers, in their order, for the web pages to call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KNBExtensionTest {

    @Test
    public void startRegistersTheServiceAndTheAppsJsHandlers() {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app).setScheme("shuguopai"));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        // The module list is static, so entries from an earlier start in the same JVM would stay
        // and break the exact match below.
        Constants.EXTENSION_JS_HANDLER_MODULES.clear();
        new KNBActivator().startBundle(null);
        assertNotNull(BundlePlatform.getService(KNBService.class));
        List<String> names = new ArrayList<>();
        for (JsHandlerModule module : Constants.EXTENSION_JS_HANDLER_MODULES) {
            // Each entry is rendered as "name SimpleClassName", for example "empower.getStoreInfo
            // GetStoreInfoJsHandler"; the list's toString then gives the bracketed,
            // comma-separated text that is compared below.
            names.add(module.name + " " + module.jsHandlerClazz.getSimpleName());
        }
        assertEquals("[empower.getStoreInfo GetStoreInfoJsHandler, "
                + "empower.registerWXWork RegisterWXWorkJsHandler, "
                + "empower.shareMiniProgramToWXWork ShareMiniProgramToWXWorkJsHandler, "
                + "empower.getOnceLocationInfo GetOnceLocationInfoJsHandler, "
                + "empower.openSystemSetting OpenSystemSettingJsHandler]", names.toString());
    }
}
