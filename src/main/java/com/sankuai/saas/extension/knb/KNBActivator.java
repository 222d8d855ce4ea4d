/*
 * Sets up the bundle. At start, and in the main process only, it resolves five handler classes
 * into JsHandlerModule objects and adds each resolved one to the shared
 * Constants.EXTENSION_JS_HANDLER_MODULES collection. It also registers a KNBServiceImpl under
 * KNBService with BundlePlatform and removes it again on unregister. Finally, it schedules a
 * KNBInitTask with Aurora and names the config file for the bundle.
 */
package com.sankuai.saas.extension.knb;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.extension.knb.jshandler.GetOnceLocationInfoJsHandler;
import com.sankuai.saas.extension.knb.jshandler.GetStoreInfoJsHandler;
import com.sankuai.saas.extension.knb.jshandler.OpenSystemSettingJsHandler;
import com.sankuai.saas.extension.knb.jshandler.RegisterWXWorkJsHandler;
import com.sankuai.saas.extension.knb.jshandler.ShareMiniProgramToWXWorkJsHandler;
import com.sankuai.saas.foundation.knb.KNBInitTask;
import com.sankuai.saas.foundation.knb.KNBService;
import com.sankuai.saas.foundation.knb.KNBServiceImpl;
import com.sankuai.saas.foundation.knb.module.JsHandlerModule;
import com.sankuai.saas.foundation.knb.util.Constants;
import com.sankuai.saas.foundation.knb.util.Utils;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.framework.utils.CommonUtils;

/**
 * KNB bundle activator
 */
public final class KNBActivator extends BundleActivator {

    @Override
    protected void onStart() {
        // Other processes skip the handler setup entirely, so no modules are added there.
        if (CommonUtils.isMainProcess()) {
            Class[] moduleClasses = new Class[] {
                    GetStoreInfoJsHandler.class,
                    RegisterWXWorkJsHandler.class,
                    ShareMiniProgramToWXWorkJsHandler.class,
                    GetOnceLocationInfoJsHandler.class,
                    OpenSystemSettingJsHandler.class
            };
            for (Class moduleClass : moduleClasses) {
                // A null result is skipped below, so a class that yields no module does not stop
                // the rest from being added.
                JsHandlerModule module = Utils.resolveJsHandlerModule(moduleClass);
                if (module != null) {
                    // Adds to a static collection held by Constants rather than to state of this
                    // activator.
                    Constants.EXTENSION_JS_HANDLER_MODULES.add(module);
                }
            }
        }
    }

    @Override
    protected void registerBundleService() {
        // Register KNB service
        BundlePlatform.registerService(KNBService.class, new KNBServiceImpl());
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        aurora.addTask(new KNBInitTask("KNB_INIT_TASK_NAME"), -1);
    }

    /**
     * The KNB routes and actions (web pages, debug white list) live in this config file.
     */
    @Override
    protected String bundleFileName() {
        return "bundle_knb_config.json";
    }

    @Override
    protected void unRegisterBundleService() {
        // Remove KNB service
        BundlePlatform.removeService(KNBService.class);
    }

}
