/*
 * Startup task that brings up the KNB web container and then registers JavaScript bridge handlers.
 * When Aurora runs execute, initKNB hands KNBWebManager this package's whitelist, settings, JS
 * bridge performer and environment objects, together with the app id and key, and installs
 * KNBSharkModule as the Shark network module. initJSHandler then registers every handler module
 * listed in the two Constants arrays. The constructors only forward the task id and priority to
 * AuroraAsyncTask.
 */
package com.sankuai.saas.foundation.knb;

import android.app.Application;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.shark.SharkManager;
import com.meituan.android.aurora.AuroraAsyncTask;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.knb.internal.KNBEnvironmentImpl;
import com.sankuai.saas.foundation.knb.internal.KNBJSBPerformer;
import com.sankuai.saas.foundation.knb.internal.KNBSettingImpl;
import com.sankuai.saas.foundation.knb.internal.KNBSharkModule;
import com.sankuai.saas.foundation.knb.internal.KNBWhiteSetImpl;
import com.sankuai.saas.foundation.knb.module.JsHandlerModule;
import com.sankuai.saas.foundation.knb.util.Constants;

public class KNBInitTask extends AuroraAsyncTask {
    public KNBInitTask(String id) {
        super(id);
    }

    public KNBInitTask(String id, int priority) {
        super(id, priority);
    }

    /**
     * Internal modules are registered first, then extension modules, each by its name, signature
     * and handler class.
     */
    private void initJSHandler() {
        for (JsHandlerModule jsHandlerModule : Constants.INTERNAL_JS_HANDLER_MODULES) {
            JsHandlerFactory.registerJsHandler(jsHandlerModule.name, jsHandlerModule.signature, jsHandlerModule.jsHandlerClazz);
        }
        for (JsHandlerModule jsHandlerModule : Constants.EXTENSION_JS_HANDLER_MODULES) {
            JsHandlerFactory.registerJsHandler(jsHandlerModule.name, jsHandlerModule.signature, jsHandlerModule.jsHandlerClazz);
        }
    }

    private void initKNB() {
        // Whatever SaContext.isDebugMode() returns here also drives enableDebugMode, showDebugUrl and
        // KNBSettingImpl.isDebug.
        KNBWebManager.init(SaContext.getContext(), new KNBWhiteSetImpl(), new KNBSettingImpl(), new KNBJSBPerformer(), SaContext.getAppId(), SaContext.getAppKey(), new KNBEnvironmentImpl());
        KNBWebManager.enableDebugMode(SaContext.isDebugMode());
        KNBWebManager.showDebugUrl(SaContext.isDebugMode());
        SharkManager.setSharkModule(new KNBSharkModule());
    }

    @Override
    public void execute(Application application) {
        // Container setup runs before handler registration, so KNBWebManager is initialised by the
        // time any handler is registered.
        initKNB();
        initJSHandler();
    }
}
