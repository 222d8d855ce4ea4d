// Stand-in for the IM SDK's service manager: services registered by their interface and handed out on request; the base listener service is there from the start.
package com.sankuai.xm.base.service;

import com.sankuai.xm.base.service.impl.ListenerServiceImpl;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {

    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(ListenerService.class, new ListenerServiceImpl());
    }

    /** The service registered for serviceClass, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) SERVICES.get(serviceClass);
    }
}
