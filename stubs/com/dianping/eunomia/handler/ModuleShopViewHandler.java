// Stand-in for the module-config SDK's frame callback.
package com.dianping.eunomia.handler;

public interface ModuleShopViewHandler {
    void handleFrame(int frame);
}
