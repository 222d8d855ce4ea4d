/*
 * Process-wide singleton that forwards resource and property-service lookups to whatever container
 * is held in resourceContainer. Each lookup reads the field into a local once and throws a
 * RuntimeException if it is null. A container must therefore be assigned before any call.
 */
package com.meituan.android.mmpaas;

public final class MMPaaS implements IResourceContainer {

    public static final MMPaaS INSTANCE = new MMPaaS();

    public static final String APP_CREATE = "appCreate";
    public static final String APP_ATTACH = "appAttach";

    public static final String HOME_CACHE_LOADED = "homeCacheLoaded";
    public static final String HOME_LOADED = "homeLoaded";

    public static final String HOME_DELAY = "homeDelay";
    public static final String HOME_IDLE = "homeIdle";

    public static final String SECOND_PAGE = "secondPage";

    /**
     * This field is package-private and not synchronized. Reading it once into a local keeps the
     * null check and the forwarded call on the same instance.
     */
    IResourceContainer resourceContainer;

    @Override
    public <T> T getResource(ResourceId resourceId) {
        IResourceContainer container = resourceContainer;
        if (container == null) {
            throw new RuntimeException("MMPaaS not init");
        }
        return container.getResource(resourceId);
    }

    @Override
    public IPropService getPropService(String name) {
        IResourceContainer container = resourceContainer;
        if (container == null) {
            throw new RuntimeException("MMPaaS not init");
        }
        return container.getPropService(name);
    }

    private MMPaaS() {
    }
}
