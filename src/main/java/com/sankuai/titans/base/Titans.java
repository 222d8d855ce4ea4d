package com.sankuai.titans.base;

import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.titans.protocol.services.IServiceManager;

import java.util.List;

/**
 * The web container's entry: the service manager the host app registers for it in the ServiceLoader
 * table, loaded once on first use.
 */
public final class Titans {

    private static volatile IServiceManager serviceManager;

    private Titans() {
    }

    public static IServiceManager getServiceManager() {
        if (serviceManager == null) {
            List<IServiceManager> managers = ServiceLoader.loadServices(IServiceManager.class, null);
            if (managers != null && !managers.isEmpty()) {
                serviceManager = managers.get(0);
            }
        }
        return serviceManager;
    }
}
