/*
 * Holds the web container's URL scheme and base URI, a log scene name, and two lists of handler
 * modules. The internal list is filled once at class load from two annotated handler classes.
 */
package com.sankuai.saas.foundation.knb.util;

import com.sankuai.saas.foundation.knb.module.JsHandlerModule;
import com.sankuai.saas.foundation.knb.module.jshandler.ReportCodeLogJsHandler;
import com.sankuai.saas.foundation.knb.module.jshandler.ReportMetricMonitorJsHandler;

import java.util.LinkedList;
import java.util.List;

public class Constants {

    public static String BASE_SCHEME = "shuguopai";

    /**
     * This value is computed once at class initialization, so assigning BASE_SCHEME later leaves
     * it unchanged.
     */
    public static String BASE_URI = BASE_SCHEME + "://outside/knb";

    public static final String LOG_SCENE = "knb";

    public static final List<JsHandlerModule> INTERNAL_JS_HANDLER_MODULES = new LinkedList<>();

    public static final List<JsHandlerModule> EXTENSION_JS_HANDLER_MODULES = new LinkedList<>();

    static {
        INTERNAL_JS_HANDLER_MODULES.add(Utils.resolveJsHandlerModule(ReportCodeLogJsHandler.class));
        INTERNAL_JS_HANDLER_MODULES.add(Utils.resolveJsHandlerModule(ReportMetricMonitorJsHandler.class));
    }
}
