/*
 * Holds a JS bridge handler's name, signature and handler class.
 */
package com.sankuai.saas.foundation.knb.module;

import com.dianping.titans.js.jshandler.BaseJsHandler;

public class JsHandlerModule {
    public String name;
    public String signature;
    public Class<? extends BaseJsHandler> jsHandlerClazz;
}
