package com.sankuai.xm.base.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A module's table of services: each service interface with the fetcher that builds its
 * implementation. ServiceManager asks the fetcher on each lookup; a fetcher that is not available
 * (say, before the IM client is initialized) hands out nothing.
 */
public abstract class AbstractServiceRegistry {
    private final Map<Class<?>, ServiceFetcher<?>> fetchers = new LinkedHashMap<>();

    protected abstract void registerServices();

    protected void register(Class<?> serviceClass, ServiceFetcher<?> fetcher) {
        fetchers.put(serviceClass, fetcher);
    }

    protected void registerService(Class<?> serviceClass, ServiceFetcher<?> fetcher) {
        register(serviceClass, fetcher);
    }

    /** The module's services by interface, filled on the first call. */
    Map<Class<?>, ServiceFetcher<?>> getFetchers() {
        if (fetchers.isEmpty()) {
            registerServices();
        }
        return fetchers;
    }

    public interface ServiceFetcher<T> {
        /** The service, or null while it is not available. */
        T getService();
    }

    /**
     * Builds its service once, on the first lookup while it is available, and initializes it;
     * a service whose init fails is dropped and built again at the next lookup.
     */
    public abstract static class CommonServiceFetcher<T extends IService> implements ServiceFetcher<T> {
        private T service;

        public boolean isAvailable() {
            return true;
        }

        public abstract T createService();

        @Override
        public synchronized T getService() {
            if (!isAvailable()) {
                return null;
            }
            if (service == null) {
                T created = createService();
                if (created.init() != 0) {
                    return null;
                }
                service = created;
            }
            return service;
        }
    }

    /** A common fetcher whose service is built and initialized at its first available lookup. */
    public abstract static class AutoInitializeCommonServiceFetcher<T extends IService> extends CommonServiceFetcher<T> {
    }
}
