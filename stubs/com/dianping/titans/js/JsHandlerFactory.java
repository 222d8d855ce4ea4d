// Stand-in for the web container's bridge registry: maps bridge method names to handler classes; published events are kept for pages (none run here).
package com.dianping.titans.js;

import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JsHandlerFactory {

    private static final Map<String, Class<? extends BaseJsHandler>> HANDLERS = new ConcurrentHashMap<>();

    private static final Map<String, String> SIGNATURES = new ConcurrentHashMap<>();

    private static final List<JSONObject> PUBLISHED = Collections.synchronizedList(new ArrayList<>());

    static {
        // The container's own handlers that the app carries; a class missing from the build is left out.
        registerBuiltIn("getContactList", "com.dianping.titans.js.jshandler.GetContactListJsHandler");
        registerBuiltIn("stopScanData", "com.dianping.titans.js.jshandler.ble.StopScanDataJsHandler");
        registerBuiltIn("ready", "com.sankuai.titans.jsbridges.base.Interactions.ReadyJsHandler");
        registerBuiltIn("closeWindow", "com.sankuai.titans.jsbridges.base.Interactions.CloseWindowJsHandler");
        registerBuiltIn("publish", "com.sankuai.titans.jsbridges.base.Interactions.PublishJsHandler");
        registerBuiltIn("subscribe", "com.sankuai.titans.jsbridges.base.Interactions.SubscribeJsHandler");
        registerBuiltIn("unsubscribe", "com.sankuai.titans.jsbridges.base.Interactions.UnsubscribeJsHandler");
        registerBuiltIn("getAppInfo", "com.sankuai.titans.jsbridges.base.device.GetAppInfoJsHandler");
        registerBuiltIn("getWifiInfo", "com.sankuai.titans.jsbridges.base.device.GetWifiInfoJsHandler");
        registerBuiltIn("store", "com.dianping.titans.js.jshandler.StoreJsHandler");
    }

    private JsHandlerFactory() {
    }

    private static void registerBuiltIn(String method, String className) {
        try {
            registerJsHandler(method, null, Class.forName(className).asSubclass(BaseJsHandler.class));
        } catch (ClassNotFoundException e) {
            // not in this build
        }
    }

    public static void registerJsHandler(String method, String signature, Class<? extends BaseJsHandler> handlerClass) {
        HANDLERS.put(method, handlerClass);
        if (signature != null) {
            SIGNATURES.put(method, signature);
        }
    }

    public static Class<? extends BaseJsHandler> getJsHandlerClass(String method) {
        return HANDLERS.get(method);
    }

    /**
     * Sends an event to every open page; with no page open it is only kept.
     */
    public static void publish(JSONObject event) {
        PUBLISHED.add(event);
    }
}
