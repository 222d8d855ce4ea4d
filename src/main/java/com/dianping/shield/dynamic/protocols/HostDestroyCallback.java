package com.dianping.shield.dynamic.protocols;

/**
 * Told once when a dynamic host is destroyed.
 */
public interface HostDestroyCallback {

    void onHostDestroy(DynamicHostInterface dynamicHost);
}
