// Stand-in for the module-config SDK's debugger: a debug config response a tester sets, read before the stored one.
package com.dianping.eunomia.debug;

import com.dianping.eunomia.ModuleStore;
import com.dianping.eunomia.model.models.ModuleConfigResponse;

public class ModuleDebugger {

    private static ModuleConfigResponse debugResponse;

    public static void setDebugConfigResponse(ModuleConfigResponse response) {
        debugResponse = response;
    }

    public static ModuleConfigResponse getDebugConfigResponse() {
        return debugResponse;
    }

    public static ModuleConfigResponse getConfigResponse() {
        return debugResponse != null ? debugResponse : ModuleStore.INSTANCE.getResponse();
    }
}
