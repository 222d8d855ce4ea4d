/*
 * Reads a base scheme, a base URI and a list of JS handler class names from the extra JSON into
 * static fields of the knb Constants class. The list of extension modules is rebuilt from scratch
 * on each call. It also registers a KNBServiceImpl under KNBService with BundlePlatform and
 * removes it again on unregister. It adds a KNB init task to Aurora and names the bundle's config
 * file.
 */
package com.sankuai.saas.foundation.knb;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.reflect.ClzUtils;
import com.sankuai.saas.foundation.knb.module.JsHandlerModule;
import com.sankuai.saas.foundation.knb.util.Constants;
import com.sankuai.saas.foundation.knb.util.Utils;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;

public final class KNBActivator extends BundleActivator {

    @Override
    protected void parseExtra(@NonNull final JSONObject extra) {
        Constants.BASE_SCHEME = extra.getString("baseScheme");
        Constants.BASE_URI = extra.getString("baseUri");
        final JSONArray jsHandlers = extra.getJSONArray("jsHandlers");
        // 清空所有的扩展
        Constants.EXTENSION_JS_HANDLER_MODULES.clear();

        // When the jsHandlers key is absent the count is 0, so the module list stays empty after
        // the clear above.
        for (int idx = 0, count = jsHandlers == null ? 0 : jsHandlers.size(); idx < count; idx++) {
            Class<? extends BaseJsHandler> clz = null;
            // A class that fails to load is logged and leaves clz null, which is still passed to
            // resolveJsHandlerModule; only a non-null module is added.
            try {
                clz = ClzUtils.loadClass(jsHandlers.getString(idx), BaseJsHandler.class);
            } catch (final Exception ex) {
                SaLogger.errorWithThrowable("knb", "fail to load js handler", ex);
            }
            final JsHandlerModule jsHandlerModule = Utils.resolveJsHandlerModule(clz);
            if (jsHandlerModule != null) {
                Constants.EXTENSION_JS_HANDLER_MODULES.add(jsHandlerModule);
            }
        }
    }

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(KNBService.class, new KNBServiceImpl());
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(KNBService.class);
    }

    @Override
    protected void registerInitTask(final Aurora aurora) {
        aurora.addTask(new KNBInitTask("KNB_INIT_TASK_NAME"), -1);
    }

    @Override
    protected String bundleFileName() {
        return "bundle_knb_config.json";
    }
}
